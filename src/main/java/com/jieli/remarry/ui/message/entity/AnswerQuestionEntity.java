/*
 * Declaration subtype that adds no fields; uniqueKey returns an empty array.
 */
package com.jieli.remarry.ui.message.entity;

import com.jieli.remarry.ui.recommend.entity.DeclareEntity;

public class AnswerQuestionEntity extends DeclareEntity {

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
