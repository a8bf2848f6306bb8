/*
 * One question with its qId, qContent text and list of QaAnswer options; ChatDetailInitData holds
 * these questions in QAs.
 */
package com.jieli.remarry.ui.message.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.ArrayList;

public class QaQuestion extends BaseEntity{
    public String qId;
    public String qContent;
    public ArrayList<QaAnswer> answers;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
