/*
 * One privilege row for PrivilegeAdapter, holding icon, title and content, with a fixed
 * serialVersionUID and an empty unique key.
 */
package com.jieli.remarry.ui.payment.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class PrivilegeEntity extends BaseEntity  {
    private static final long serialVersionUID = 7564739423563473087L;

    public String icon;
    public String title;
    public String content;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
