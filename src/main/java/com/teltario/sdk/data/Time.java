/*
 * Holds one long value, current, with a getter and setter.
 */
package com.teltario.sdk.data;

public class Time {
    private long current;

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }
}
