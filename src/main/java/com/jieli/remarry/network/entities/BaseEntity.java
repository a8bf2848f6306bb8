/*
 * Gives serializable entities equality and hashing based on the strings from uniqueKey, falling
 * back to Object identity when a subclass supplies no usable key.
 */
package com.jieli.remarry.network.entities;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * @Desc 抽象解析类使用
 *
 */
public abstract class BaseEntity implements Serializable {
    abstract public String[] uniqueKey();

    @Override
    public boolean equals(Object o) {
        String[] thisKey = uniqueKey();
        if (null == thisKey || thisKey.length <= 0) {
            return super.equals(o);
        } else {

            if (!(o instanceof BaseEntity)) {
                return false;
            }
            String[] key = ((BaseEntity) o).uniqueKey();
            for (int i = 0; i < thisKey.length; i++) {
                String k1 = thisKey[i];
                // An empty key entry on this side, or any mismatch, drops back to identity
                // comparison rather than returning false.
                if (TextUtils.isEmpty(k1) || !k1.equals(key[i])) {
                    return super.equals(o);
                }
            }
            return true;
        }
    }

    /**
     * 计算hashCode
     *
     */
    @Override
    public int hashCode() {
        String[] thisKey = uniqueKey();
        if (null == thisKey || thisKey.length <= 0) {
            return super.hashCode();
        } else {
            int hash = 0;
            for (String k : thisKey) {
                if (!TextUtils.isEmpty(k)) {
                    hash = hash * 31 + k.hashCode();
                }
            }
            // Non-empty entries are folded with the usual multiply-by-31 scheme, so keys {"a"}
            // give 97. Empty entries are skipped, and a zero total falls back to the identity
            // hash.
            return hash == 0 ? super.hashCode() : hash;
        }
    }
}
