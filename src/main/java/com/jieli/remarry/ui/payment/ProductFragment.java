/*
 * Shows membership products, privileges and the account's nickname and avatar, filled by a
 * PaymentPresenter through the PaymentView callbacks. The pay button passes the selected product
 * and the request source to a ProductPayHelper and opens it. Payment outcomes arrive as EventBus
 * FlagMessage events. Success shows a dialog, sends a broadcast and reloads the products after a
 * second. Failure shows a dialog whose confirm reopens the pay helper. EventBus registration
 * follows onAttach and onDetach, and activity results go to the helper.
 */
package com.jieli.remarry.ui.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.ActivityStack;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.base.widget.AtMostListView;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundButton;
import com.jieli.remarry.event.AccountUpdatedEvent;
import com.jieli.remarry.event.FlagMessage;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.pay.OrderFailDialog;
import com.jieli.remarry.pay.OrderSuccessDialog;
import com.jieli.remarry.ui.payment.adapter.PrivilegeAdapter;
import com.jieli.remarry.ui.payment.adapter.ProductAdapter;
import com.jieli.remarry.ui.payment.entity.PrivilegeEntity;
import com.jieli.remarry.ui.payment.entity.ProductEntity;
import com.jieli.remarry.ui.payment.presenter.PaymentPresenter;
import com.jieli.remarry.ui.payment.view.PaymentView;
import com.jieli.remarry.util.ImageUrlUtil;
import com.jieli.remarry.util.LogReporter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductFragment extends BaseFragment implements View.OnClickListener,
        ProductAdapter.OnProductSelectListener, PaymentView {

    /**
     * serverDateView shows the intro text from showIntro; emptyView serves both as the loading
     * placeholder and as the tap-to-reload target.
     */
    private TextView emptyView, serverDateView;
    private View scrollView;//会员特权列表区域
    private AtMostListView productList;
    private AtMostListView privilegeList;
    private CommonBackgroundButton payButton;//支付按钮

    private ImageView avatarView;//头像
    private TextView nickNameView;//昵称

    private PaymentPresenter presenter;
    /**
     * Kept across list reloads so showProducts can reselect it by productId. It stays null until
     * the user picks a product, and while it is null the pay button does nothing.
     */
    private ProductEntity selectedProduct;//选择的商品

    private ProductPayHelper payHelper;
    private OrderSuccessDialog loadingDialog;
    private OrderFailDialog payDialog;

    //购买来源
    private int requestFrom = 1006;
    //是否需要刷新
    private boolean needsRefresh = false;

    /**
     * Bound to the looper of the thread that creates the fragment; it only runs the delayed
     * refresh after a successful purchase.
     */
    private Handler handler = new Handler();

    private void loadAvatar() {
        ZAAccount account = AccountManager.getInstance().getAccount();
        // Gender 0 gets the male default and any other value the female one; otherwise the image
        // loads from a URL that ImageUrlUtil builds from the avatar.
        if (TextUtils.isEmpty(account.avatar)) {
            int resId = account.gender == 0 ? R.mipmap.icon_def_avatar_man : R.mipmap.icon_def_avatar_woman;
            avatarView.setImageResource(resId);
        } else {
            ImageLoader.getInstance().load(this, ImageUrlUtil.buildImageUrl(
                    account.avatar, 4),
                    avatarView, R.drawable.bg_me_avatar_gradient);
        }
    }

    private void showPayHelper() {
        payHelper.show();
    }

    /**
     * 显示购买成功
     */
    private void showBuySuccess() {
        // Built once, reused, and shown only when not already up, so repeated success events do
        // not stack dialogs; the broadcast still goes out on every call.
        if (loadingDialog == null) {
            loadingDialog = new OrderSuccessDialog(getActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        activity.sendBroadcast(new Intent("buy_remarriage_vip_success"));
    }

    /**
     * 显示支付
     */
    private void showPayDialog() {
        if (payDialog == null) {
            payDialog = new OrderFailDialog(getActivity());
            // The callback is set only when the dialog is first built: cancel does nothing, and
            // confirm opens the pay helper again.
            payDialog.setCallback(new BaseDialog.Callback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    showPayHelper();

                }
            });
        }
        if (!payDialog.isShowing()) {
            payDialog.show();
        }
    }

    public void refreshData() {
        presenter.loadProducts();
    }

    /**
     * 设置选择了的订单
     */
    @Override
    public void onProductSelected(ProductEntity product) {
        selectedProduct = product;
    }

    /**
     * 显示会员状态
     */
    @Override
    public void showIntro(String intro, boolean isVip) {
        serverDateView.setText(intro);
        // Once the intro reports VIP, a pending refresh flag is dropped, so the next onLazyLoad
        // does not reload the products.
        if (isVip) {
            if (needsRefresh) {
                needsRefresh = false;
            }
        }
    }

    @Override
    public void showPrivileges(List<PrivilegeEntity> privileges) {
        PrivilegeAdapter adapter = new PrivilegeAdapter(activity, privileges);
        privilegeList.setAdapter(adapter);
    }

    /**
     * 设置加载的时候的状态
     */
    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            // While loading, emptyView replaces the list area; tapping that same view reloads the
            // products.
            emptyView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求完成
     */
    @Override
    public void onRequestFinished() {
        dismissLoadingDialog();
    }

    /**
     * 显示所有产品
     */
    @Override
    public void showProducts(List<ProductEntity> products) {
        // Each load replaces the old adapter with a new one, and the earlier choice is reapplied
        // by productId so it survives a refresh.
        ProductAdapter adapter = new ProductAdapter(activity, products, this);
        productList.setAdapter(adapter);
        if (selectedProduct != null) {
            adapter.setSelectedProductId(selectedProduct.productId);
        }
    }

    @Override
    public void initViews() {
        if (getArguments() != null) {
            // Same key and default 1006 as the hosting activity.
            requestFrom = getArguments().getInt("pay_request_from", 1006);
        }
    }

    @Override
    public void initData() {
        serverDateView = (TextView) findView(R.id.tv_server_date);
        avatarView = (ImageView) findView(R.id.avatar_view);
        payButton = (CommonBackgroundButton) findView(R.id.btn_pay);
        nickNameView = (TextView) findView(R.id.nick_name_view);
        scrollView = findView(R.id.scroll_view);
        emptyView = (TextView) findView(R.id.tv_data_null);
        productList = (AtMostListView) findView(R.id.list_product);
        privilegeList = (AtMostListView) findView(R.id.list_privilege);
    }

    @Override
    public void initListeners() {
        // The presenter is created before onLazyLoad because onLazyLoad may call refreshData.
        // onLazyLoad also writes to views bound in initData, so initData must already have run.
        presenter = new PaymentPresenter(activity, this);
        onLazyLoad();
        payHelper = new ProductPayHelper(activity);
        // A source of 1006 skips the loading dialog; any other source shows it before the product
        // request.
        if (requestFrom != 1006) {
            showDefaultLoading();
        }
        presenter.loadProducts();
    }

    @Override
    public void initOthers() {
        payButton.setOnClickListener(this);
        emptyView.setOnClickListener(this);
    }


    /**
     * 懒加载
     */
    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        ZAAccount account = AccountManager.getInstance().getAccount();
        // Without an account, nothing on screen changes. Here gender 1 picks the female default
        // and any other value the male one.
        if (account != null) {
            if (!TextUtils.isEmpty(account.nickName)) {
                nickNameView.setText(account.nickName);
            }
            if (!TextUtils.isEmpty(account.avatar)) {
                ImageLoader.getInstance().load(getActivity(), account.avatar, avatarView);
            } else {
                int resId = AccountManager.getInstance().getAccount().gender == 1 ?
                        R.mipmap.icon_def_avatar_woman : R.mipmap.icon_def_avatar_man;
                avatarView.setImageResource(resId);
            }
        }
        if (needsRefresh) {
            refreshData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (payHelper != null) {
            // payHelper is null after onDetach, so results that arrive later are ignored.
            payHelper.handleResult(data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // EventBus rejects a second registration of the same subscriber, so this check keeps a
        // repeated attach from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_data_null:
                refreshData();
                break;
            case R.id.btn_pay:
                // Without a selection the tap does nothing. Otherwise a view event is logged, then
                // the product's id goes to setProductType and requestFrom to setProductId before
                // the helper opens.
                if (selectedProduct != null) {
                    LogReporter.sendViewLog(activity, 7002);
                    payHelper.setProductType(selectedProduct.productId);
                    payHelper.setProductId(requestFrom);
                    showPayHelper();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with no parent means the layout root's own layout_ attributes are not applied
        // from the container.
        return LayoutInflater.from(activity).inflate(R.layout.fragment_product_layout, null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering pairs with onAttach; dismissing and clearing payHelper makes later
        // onActivityResult calls skip it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (payHelper != null) {
            payHelper.dismiss();
            payHelper = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountUpdatedEvent msg) {
        if (null != msg) {
            loadAvatar();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(FlagMessage msg) {
        // The flag is set before the top-activity check, so a result that arrives while another
        // screen is in front still causes a reload on the next onLazyLoad.
        needsRefresh = true;
        // Dialogs appear only when this fragment's activity is on top of ActivityStack. true means
        // success and reloads the products after 1000 ms; false opens the pay dialog again.
        if (ActivityStack.getInstance().getTopActivity() == getActivity()) {
            if (null != msg) {
                if (msg.getFlag()) {
                    showBuySuccess();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                        }
                    }, 1000);
                } else {
                    showPayDialog();
                }
            }
        }
    }
}
