/*
 * Manual auth info for display: a status, a title, a list of tip strings, and the idCardPicUrl and
 * handIdCardPicUrl image URLs.
 */
package com.jieli.remarry.ui.identify.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.List;

public class ManualAuthInfoEntity extends BaseEntity {
    public int status;
    public String title;
    public List<String> tips;
    public String idCardPicUrl;
    public String handIdCardPicUrl;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
