/*
 * Mutable event with public count and enabled fields, defaulting to 0 and false.
 */
package com.jieli.remarry.event;

/**
 * 计数标志值持有者
 */
public class CountFlag {
    public int count;
    public boolean enabled;
}
