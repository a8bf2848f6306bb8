package com.jieli.remarry.pay.entity;

import com.jieli.remarry.network.entities.BaseEntity;

/**
 * Body of /payment/create.do: the order and what each pay type's handler needs to start paying.
 */
public class PayOrder extends BaseEntity {
    public String orderId;
    public String signData; // 支付宝订单信息
    public String sign;
    public String htmlText; // H5支付页面

    @Override
    public String[] uniqueKey() {
        return new String[]{orderId};
    }
}
