/*
 * Entity for one user authentication item with id, name, icon and content text; uniqueKey returns
 * null.
 */
package com.jieli.remarry.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class UserAuth extends BaseEntity {

    public int authId;
    public String name;
    public String icon;
    public String content;

    @Override
    public String[] uniqueKey() {
        return null;
    }
}
