/*
 * Immutable event carrying one int code, fixed by the constructor.
 */
package com.jieli.remarry.event;

/**
 * 状态码持有者
 */
public class CodeHolder {
    private int code;

    public CodeHolder(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
