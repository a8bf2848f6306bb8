/*
 * Question-and-answer message payload made of a title plus a list of MsgQa pairs; uniqueKey
 * returns an empty array.
 */
package com.jieli.remarry.ui.message.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class MsgQaContent extends BaseEntity {

    private static final long serialVersionUID = 1750413763095938508L;
    public String title;
    public ArrayList<MsgQa> qAs;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }

    /**
     * Serializable pair holding one question string q and its answer a.
     */
    public static class MsgQa implements Serializable {
        public String q;
        public String a;
    }
}
