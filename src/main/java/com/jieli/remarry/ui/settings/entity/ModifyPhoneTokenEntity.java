/*
 * Response entity holding a single token string; uniqueKey returns an empty array.
 */
package com.jieli.remarry.ui.settings.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class ModifyPhoneTokenEntity extends BaseEntity {
    public String token;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
