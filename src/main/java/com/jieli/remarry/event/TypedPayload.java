package com.jieli.remarry.event;

/**
 * 通用载荷与类型持有者
 */
public class TypedPayload {
    /**
     * This class declares no constructor or setter, so here these stay null and 0.
     */
    private Object payload;
    private int type;

    public Object getPayload() {
        return payload;
    }

    public int getType() {
        return type;
    }
}
