package com.jalvetec.tea.ui.device

// ConnectStateRunnable's owner: the fragment's BLE reply handler (DeviceFragmentInitViewModel2).
abstract class DeviceFragmentInitViewModelCallback(val fragment: DeviceFragment)
