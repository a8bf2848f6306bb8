/*
 * Data holder extending BaseEntity with public divorce-reason fields; uniqueKey returns an empty
 * array, so it offers no identifying key.
 */
package com.jieli.remarry.ui.my.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.ArrayList;

public class MyDivorceReason extends BaseEntity {
    private static final long serialVersionUID = -2169842179711921799L;
    public int pass;
    public String oldDetail;
    public String cause;
    /**
     * Boxed Integer labels; the field stays null until something assigns it.
     */
    public ArrayList<Integer> oldLabel;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
