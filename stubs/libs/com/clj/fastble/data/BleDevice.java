// Stands in for FastBle's scanned device (com.clj.fastble.data.BleDevice): name and MAC, equal by MAC.
package com.clj.fastble.data;

public class BleDevice {
    private final String name;
    private final String mac;

    public BleDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BleDevice && mac.equalsIgnoreCase(((BleDevice) o).mac);
    }

    @Override
    public int hashCode() {
        return mac.toUpperCase().hashCode();
    }
}
