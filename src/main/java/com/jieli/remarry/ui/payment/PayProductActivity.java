/*
 * Hosts a ProductFragment in product_container, passes on the caller's "pay_request_from" value as
 * the fragment's argument, and relays activity results to that fragment.
 */
package com.jieli.remarry.ui.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseFragmentActivity;

public class PayProductActivity extends BaseFragmentActivity {

    @Override
    public void initViews() {
        setTitleText(getString(R.string.pay_title));
        setBackIcon(R.mipmap.icon_back);
    }

    @Override
    public void initData() {
        // Falls back to 1006 when the extra is absent, the same default the fragment uses.
        int requestFrom = getIntent().getIntExtra("pay_request_from", 1006);

        Bundle bundle = new Bundle();
        bundle.putInt("pay_request_from", requestFrom);
        ProductFragment productFragment = new ProductFragment();
        productFragment.setArguments(bundle);
        addFragment(productFragment);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initOthers() {

    }

    @Override
    protected int getContainerId() {
        return R.id.product_container;
    }

    // 银联支付由本页发起(UPPayAssistEx)，其结果交给商品页的支付助手
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is looked up by its simple class name; if no fragment has that tag, the
        // result is dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ProductFragment.class.getSimpleName());
        if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_product_layout);
    }
}
