/*
 * A do-nothing callback object usable wherever a () -> Unit is required.
 */
package com.jalvetec.tea.ui.device

object OnClickEmptyAction : () -> Unit{

    override fun invoke() {

    }
}
