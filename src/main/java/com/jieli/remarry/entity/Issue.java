/*
 * Entity with question text and its id; uniqueKey returns null, so it gives no key.
 */
package com.jieli.remarry.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class Issue extends BaseEntity {

    public String content;

    public Integer questionId;

    @Override
    public String[] uniqueKey() {
        return null;
    }
}
