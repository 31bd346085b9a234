/*
 * No-op callback object; invoking it does nothing and returns Unit.
 */
package com.jalvetec.tea.ui.device

internal object CommonPopupEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
