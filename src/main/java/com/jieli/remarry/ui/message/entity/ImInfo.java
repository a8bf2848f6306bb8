/*
 * Holds an accId and token pair with a fixed serialVersionUID so serialized instances stay
 * compatible; uniqueKey returns an empty array.
 */
package com.jieli.remarry.ui.message.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class ImInfo extends BaseEntity {
    private static final long serialVersionUID = 7794736301071657632L;
    public String accId;
    public String token;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
