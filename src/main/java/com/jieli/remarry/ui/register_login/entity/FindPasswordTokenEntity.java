/*
 * Holds the token and smsCheckToken strings from a password-recovery check; uniqueKey returns an
 * empty array.
 */
package com.jieli.remarry.ui.register_login.entity;

import com.jieli.remarry.network.entities.BaseEntity;

/**
 * <p>校验token参数</p>
 *
 */
public class FindPasswordTokenEntity extends BaseEntity {
    public String token;
    public String smsCheckToken;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
