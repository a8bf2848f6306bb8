/*
 * Holds a bucket, token and signature as strings; uniqueKey returns an empty array.
 */
package com.jieli.remarry.ui.identify.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class AuthSignEntity extends BaseEntity {

    public String bucket;
    public String token;
    public String sign;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
