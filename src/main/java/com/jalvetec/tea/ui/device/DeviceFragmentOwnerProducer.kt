/*
 * Function object that returns the fragment it was constructed with.
 */
package com.jalvetec.tea.ui.device

import androidx.fragment.app.Fragment

internal class DeviceFragmentOwnerProducer(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
