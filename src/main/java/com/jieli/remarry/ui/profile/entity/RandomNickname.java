/*
 * Response body of the random nickname request; nicknames is the list handed to onNicknamesLoaded.
 */
package com.jieli.remarry.ui.profile.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.ArrayList;

public class RandomNickname extends BaseEntity {
    public ArrayList<String> nicknames;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
