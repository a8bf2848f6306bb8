/*
 * A PayDialog for the product page; its constructor and both overrides only hand on to PayDialog,
 * so all behaviour is inherited.
 */
package com.jieli.remarry.ui.payment;

import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.pay.PayDialog;

public class ProductPayHelper extends PayDialog {

    public ProductPayHelper(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }
}
