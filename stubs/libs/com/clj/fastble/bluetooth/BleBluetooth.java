// Stands in for FastBle's per-device connection type (com.clj.fastble.bluetooth.BleBluetooth); the app names it only as a type argument.
package com.clj.fastble.bluetooth;

public class BleBluetooth {
}
