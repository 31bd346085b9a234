/*
 * Callback contract that hands an integer id back to whoever registered it.
 */
package com.jalvetec.tea.utils

interface BannerReturn {
    fun onReturn(id: Int)
}
