/*
 * Banner item in the product response, holding an image, an integer action, a link and an empty
 * unique key.
 */
package com.jieli.remarry.ui.payment.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class BannerEntity extends BaseEntity  {
    public String img;
    public int action;
    public String link;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
