/*
 * Contract for screens covering UI setup, permission requests with grant and deny callbacks, and
 * showing or hiding loading.
 */
package com.jalvetec.lib.base

interface UI {
    fun initUI()

    fun getPermission(permissions: Array<String>, onGrant: () -> Unit, onDeny: () -> Unit)

    fun showLoading()

    fun hideLoading()
}
