/*
 * Response entity with a start time and an end time as strings, plus an integer status; uniqueKey
 * is empty.
 */
package com.jieli.remarry.ui.settings.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class PushEntity extends BaseEntity {
    public String startTime;
    public String endTime;
    public int status;
    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
