// Stands in for FastBle's failure report (com.clj.fastble.exception.BleException).
package com.clj.fastble.exception;

/**
 * Unlike FastBle's exception, this holds no error code.
 */
public class BleException {
    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException { description='" + description + "' }";
    }
}
