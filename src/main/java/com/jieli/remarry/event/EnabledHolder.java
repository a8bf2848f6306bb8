/*
 * Immutable event carrying a single enabled state, fixed at construction and read back through
 * getEnabled.
 */
package com.jieli.remarry.event;

/**
 * 启用状态持有者
 */
public class EnabledHolder {
    private boolean enabled;

    public EnabledHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
