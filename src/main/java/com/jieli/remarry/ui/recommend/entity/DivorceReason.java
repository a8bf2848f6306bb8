/*
 * Carries a list of label strings and a free-text detail. Both fields are public and stay null
 * until assigned.
 */
package com.jieli.remarry.ui.recommend.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.ArrayList;

public class DivorceReason extends BaseEntity {

    private static final long serialVersionUID = 4131351889724502512L;

    public ArrayList<String> label;

    public String detail;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
