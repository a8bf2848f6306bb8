/*
 * Payment-screen view contract that adds the pay-method list and loading show and hide calls to
 * BaseView; PayPresenter drives it.
 */
package com.jieli.remarry.pay.view;

import com.jieli.remarry.pay.entity.PayTypeEntity;

import java.util.List;

public interface PayView extends BaseView{
    /**
     * 渲染支付方式列表
     * @param payMethods
     */
    void showPayTypes(List<PayTypeEntity.PayMethodEntity> payMethods);

    void hideLoading();

    void showLoading();
}
