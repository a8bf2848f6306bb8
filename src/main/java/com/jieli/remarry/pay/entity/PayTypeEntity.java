/*
 * Response payload of the pay-type request: a list of pay methods, each holding a type code,
 * title, description and a chosen flag.
 */
package com.jieli.remarry.pay.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.List;

public class PayTypeEntity extends BaseEntity {
    public List<PayMethodEntity> payTypes;

    @Override
    public String[] uniqueKey() {
        // Both classes return an empty array from uniqueKey.
        return new String[0];
    }

    public static class PayMethodEntity extends BaseEntity {
        public int payType;
        public String title;
        public String desc;
        public boolean choose; // 是否选中

        @Override
        public String[] uniqueKey() {
            return new String[0];
        }
    }
}
