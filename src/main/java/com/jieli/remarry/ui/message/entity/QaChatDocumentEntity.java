/*
 * Holds content text with integer folder and sendType values; uniqueKey returns null.
 */
package com.jieli.remarry.ui.message.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class QaChatDocumentEntity extends BaseEntity {
    public String content;
    public int folder;
    public int sendType;

    @Override
    public String[] uniqueKey() {
        return null;
    }
}
