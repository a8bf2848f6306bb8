/*
 * Callbacks that PaymentPresenter uses to drive the payment screen: the loading state, the end of
 * the request, and the intro, products and privileges to display.
 */
package com.jieli.remarry.ui.payment.view;

import com.jieli.remarry.ui.payment.entity.PrivilegeEntity;
import com.jieli.remarry.ui.payment.entity.ProductEntity;

import java.util.List;

public interface PaymentView {
    void setLoading(boolean loading);

    void onRequestFinished();

    void showProducts(List<ProductEntity> products);

    void showPrivileges(List<PrivilegeEntity> privileges);

    void showIntro(String intro, boolean isVIP);
}
