/*
 * Runnable that hands its stored connection-state string to outer's fragment via setConnectState.
 */
package com.jalvetec.tea.ui.device

internal class ConnectStateRunnable(
    private val outer: DeviceFragmentInitViewModelCallback,
    private val result: String
) : Runnable {
    override fun run() = outer.fragment.setConnectState(result)
}
