/*
 * Immutable event carrying one int index, fixed by the constructor.
 */
package com.jieli.remarry.event;

/**
 * 索引值持有者
 */
public class IndexHolder {
    private int index;

    public IndexHolder(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
