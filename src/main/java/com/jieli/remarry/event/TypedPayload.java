/*
 * Event pairing an int type code with an untyped Object payload; readers must check the type
 * before casting.
 */
package com.jieli.remarry.event;

/**
 * 通用载荷与类型持有者
 */
public class TypedPayload {
    private Object payload;
    private int type;

    public TypedPayload(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    public int getType() {
        return type;
    }
}
