/*
 * A do-nothing action passed to the status SurePopup built in DeviceReplyObserver.
 */
package com.jalvetec.tea.ui.device

object StatusPopupEmptyAction : () -> Unit {

    override fun invoke() {

    }

}
