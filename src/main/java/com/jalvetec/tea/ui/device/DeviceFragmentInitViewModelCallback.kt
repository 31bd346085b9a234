package com.jalvetec.tea.ui.device

// ConnectStateRunnable's owner: the fragment's BLE reply handler (DeviceReplyObserver).
abstract class DeviceFragmentInitViewModelCallback(val fragment: DeviceFragment)
