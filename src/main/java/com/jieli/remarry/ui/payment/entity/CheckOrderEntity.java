/*
 * Result of an order check, holding only a success flag and an empty unique key.
 */
package com.jieli.remarry.ui.payment.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class CheckOrderEntity extends BaseEntity {

    public boolean success;
    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
