/*
 * Payload of the product request: PaymentPresenter shows intro, products and tags (the privileges)
 * and copies isVip into the stored account.
 */
package com.jieli.remarry.ui.payment.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.List;

public class ProductWrapEntity extends BaseEntity  {
    public List<ProductEntity> products;
    public List<PrivilegeEntity> tags;
    public List<BannerEntity> banners;
    public String intro;
    public boolean isVip;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
