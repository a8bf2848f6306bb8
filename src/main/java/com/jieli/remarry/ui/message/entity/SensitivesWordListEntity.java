/*
 * Holds a list of sensitive word strings; uniqueKey returns an empty array.
 */
package com.jieli.remarry.ui.message.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.List;

public class SensitivesWordListEntity extends BaseEntity {
   public List<String> wordList;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
