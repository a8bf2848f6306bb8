/*
 * One purchasable product: ProductAdapter selects by productId and builds display text from the
 * string fields month and realPrice.
 */
package com.jieli.remarry.ui.payment.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class ProductEntity extends BaseEntity  {
    public int productId;
    public String month;
    public String realPrice;
    public String discount;
    public String initPriceStr;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
