/*
 * One answer option with an aId and its aContent text; uniqueKey returns an empty array.
 */
package com.jieli.remarry.ui.message.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class QaAnswer extends BaseEntity {
    public String aId;
    public String aContent;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
