/*
 * Immutable event carrying one int value, fixed by the constructor.
 */
package com.jieli.remarry.event;

/**
 * 整型值持有者
 */
public class ValueHolder {
    private int value;

    public ValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
