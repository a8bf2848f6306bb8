/*
 * Response entity holding the password check token; uniqueKey returns null rather than an array.
 */
package com.jieli.remarry.ui.settings.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class ModifyPasswordTokenEntity extends BaseEntity {
    public String pwdCheckToken;

    @Override
    public String[] uniqueKey() {
        return null;
    }
}
