/*
 * Runs the paid identity check screen. initViews reads name and ID card and builds the presenter;
 * initListeners takes the cached auth status from the account and asks for the product, and
 * results come back through the AuthProductStatusView callbacks implemented here, which redraw the
 * screen. The auth button then retries, opens the payment dialog or starts a video or manual
 * check, depending on authState. A true FlagMessage, treated as payment success, reloads the
 * status, and showStatus routes to the guide page or the video screen and closes this page.
 */
package com.jieli.remarry.ui.identify;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.ActivityStack;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.base.util.PermissionUtil;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundButton;
import com.jieli.remarry.event.FlagMessage;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.identify.auth.AuthProductPresenter;
import com.jieli.remarry.ui.identify.callback.AuthProductStatusView;
import com.jieli.remarry.ui.identify.entity.AuthProductEntity;
import com.jieli.remarry.ui.identify.entity.AuthStatusEntity;
import com.jieli.remarry.ui.payment.ProductPayHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthFragment extends BaseFragment
        implements View.OnClickListener, AuthProductStatusView {

    private TextView tipText,
            originalPriceText,
            currentPriceText,
            priceTipText,
            whyAuthTipText,
            whyAuthText;
    private CommonBackgroundButton authButton;
    private ViewGroup contentLayout, priceLayout;
    private ImageView triangleImage;
    private boolean tipExpanded = false;
    private String idCard;
    private String name;
    /**
     * Screen state: 0 means ready to authenticate, 1 means payment is needed and 2 means a load
     * failed and the button retries.
     */
    private int authState;
    /**
     * Set by showStatusError; on retry 0 reloads the product, 1 reloads the status and any other
     * value does nothing.
     */
    private int errorCode;
    /**
     * Handler bound to the creating thread's looper; it carries the denial toast and the delayed
     * status reload.
     */
    private Handler uiHandler = new Handler();
    private ProductPayHelper paymentDialog;
    private AuthProductPresenter presenter;
    private AuthProductEntity productEntity;
    /**
     * Copy of the account's auth status, first taken in initListeners and replaced in showStatus;
     * showProduct and the auth button read its remaining count and bought flag.
     */
    private AuthStatusEntity authStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_layout, container, false);
    }

    /**
     * State 0 matches neither branch, so the content and the enabled button keep whatever the
     * layout or an earlier state left.
     */
    private void showAuthState() {
        contentLayout.setVisibility(View.VISIBLE);
        authButton.setEnabled(true);
        if (authState == 1) {
            originalPriceText.setVisibility(View.VISIBLE);
            currentPriceText.setVisibility(View.VISIBLE);
            priceTipText.setVisibility(View.VISIBLE);
            whyAuthText.setVisibility(View.VISIBLE);
            tipText.setText(R.string.auth_money);
            // Both prices go through the R.string.yuan format, and the original one is drawn
            // struck through.
            String originalPrice = productEntity.originalPrice;
            String priceText = getResources().getString((R.string.yuan), originalPrice);
            originalPriceText.setText(priceText);
            originalPriceText.getPaint().setAntiAlias(true);//抗锯齿
            originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            currentPriceText.setText(getString((R.string.yuan), productEntity.realPrice));
            authButton.setText(R.string.auth_immediately);
        } else if (authState == 2) {
            // Only the labels change here; the retry action itself is chosen in onClick from
            // errorCode.
            tipText.setText(R.string.network_error_click_btn);
            originalPriceText.setVisibility(View.GONE);
            currentPriceText.setVisibility(View.GONE);
            priceTipText.setVisibility(View.GONE);
            whyAuthText.setVisibility(View.GONE);
            authButton.setText(R.string.retry);
        }
    }

    private void showPaymentDialog() {
        paymentDialog.show();
    }

    /**
     * The video screen is started with request code 1, so its result comes back through
     * onActivityResult.
     */
    private void requestVideoAuth() {
        /*升级到android M以上的手机，动态权限控制*/
        permissionHelper.requestPermissions(getString(R.string.record_permission), new PermissionUtil.PermissionCallback() {

            @Override
            public void doAfterGranted(String... permissions) {
                Log.e("=====", "doAfterGrand");
                Intent intent = new Intent(activity, VideoAuthActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("id_card", idCard);
                startActivityForResult(intent, 1);
            }

            @Override
            public void doAfterDenied(String... permissions) {
                Log.e("=====", "doAfterDenied");
                // The denial toast is posted to uiHandler so it runs on that handler's thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(activity, R.string.video_permission_forbidden);
                    }
                });
            }
        }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void initViews() {

        /*inits for payment*/
        paymentDialog = new ProductPayHelper(activity);

        getActivity().setTitle(R.string.identify_auth);

        Bundle bundle = getArguments();
        if (bundle != null) {
            name = bundle.getString("name");
            idCard = bundle.getString("id_card");
        }

        // Both values are later handed to the video screen or the guide page, so the page closes
        // when either is empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard))
            removeFragment();

        presenter = new AuthProductPresenter(activity, this);
    }

    @Override
    public void initData() {

        contentLayout = (ViewGroup) findView(R.id.layout_content);
        priceLayout = (ViewGroup) findView(R.id.layout_price);
        tipText = (TextView) findView(R.id.tv_tip);
        originalPriceText = (TextView) findView(R.id.tv_init_price);
        currentPriceText = (TextView) findView(R.id.tv_now_price);
        priceTipText = (TextView) findView(R.id.tv_price_tip);
        authButton = (CommonBackgroundButton) findView(R.id.btn_auth);
        whyAuthTipText = (TextView) findView(R.id.tv_why_auth_tip);
        triangleImage = (ImageView) findView(R.id.iv_triangle);
        whyAuthText = (TextView) findView(R.id.tv_why_auth);
    }

    @Override
    public void initListeners() {
        ZAAccount account = AccountManager.getInstance().getAccount();
        // A null identify closes the page, so authStatus is set before the product request starts.
        if (account.identify != null) {
            authStatus = account.identify;
            // The loading dialog stays up until one of the view callbacks dismisses it.
            showDefaultLoading();
            presenter.loadAuthProduct();
        } else
            removeFragment();
    }

    @Override
    public void initOthers() {
        whyAuthText.setOnClickListener(this);
        authButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_auth:
                if (authState == 2) {
                    if (errorCode == 0) {
                        showDefaultLoading();
                        presenter.loadAuthProduct();
                    } else if (errorCode == 1) {
                        showDefaultLoading();
                        presenter.loadAuthStatus();
                    }
                } else if (authState == 1) {
                    // The loaded product's id is passed as the product type, while the product id
                    // is fixed at 2001.
                    paymentDialog.setProductType(productEntity.productId);
                    paymentDialog.setProductId(2001);
                    showPaymentDialog();
                } else {//认证
                    // With attempts left the video check starts; a count of zero or below opens
                    // the manual check page.
                    if (authStatus.remindFaceDetectCount > 0) {
                        requestVideoAuth(); //去认证
                    } else {
                        Bundle bundle = null;
                        openFragment(ManualAuthFragment.class, bundle, true);
                    }
                }
                break;
            case R.id.tv_why_auth:
                // Each tap flips between the price block and the explanation with its triangle
                // marker.
                tipExpanded = !tipExpanded;
                if (tipExpanded) {
                    priceLayout.setVisibility(View.GONE);
                    whyAuthTipText.setVisibility(View.VISIBLE);
                    triangleImage.setVisibility(View.VISIBLE);
                } else {
                    priceLayout.setVisibility(View.VISIBLE);
                    whyAuthTipText.setVisibility(View.GONE);
                    triangleImage.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the payment helper, whatever the request code; the null check
        // covers results arriving after onDetach.
        if (paymentDialog != null)
            paymentDialog.handleResult(data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // EventBus rejects registering the same subscriber twice, so the check keeps a repeated
        // attach from failing.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so views and toasts can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(FlagMessage flagMessage) {
        // Only the screen whose activity is on top reacts, and only to a true flag; the status is
        // reloaded 1000 ms later and arrives in showStatus.
        if (ActivityStack.getInstance().getTopActivity() == getActivity() && flagMessage != null && flagMessage.getFlag()) {//支付成功的回调
            ToastUtil.show(activity, R.string.pay_success);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.loadAuthStatus();
                }
            }, 1000);
        }
    }


    /**
     * Payment is required only when nothing was bought and no attempts remain; otherwise authState
     * returns to 0. The product is stored before showAuthState reads its prices.
     */
    @Override
    public void showProduct(AuthProductEntity product) {

        // 未购买且无剩余次数时需要支付
        if (!authStatus.isFaceDetectBought && authStatus.remindFaceDetectCount == 0) {
            authState = 1;//支付
        } else {
            authState = 0;
        }
        dismissLoadingDialog();
        productEntity = product;
        showAuthState();
    }

    @Override
    public void showStatus(AuthStatusEntity status) {
        dismissLoadingDialog();
        // The fresh status is written back to the account so pages such as AuthenticationActivity
        // start from it.
        authStatus = status;

        ZAAccount account = AccountManager.getInstance().getAccount();
        if (account != null) {
            account.identify = authStatus;
            AccountManager.getInstance().setAccount(account);
        }

        // While the first-tip flag is set, available attempts open the guide page in place of this
        // one; afterwards the video check is requested directly, and with no attempts left nothing
        // is opened.
        if (status.remindFaceDetectCount > 0 && UserDataPrefs.getInstance().isFirstTipAuth()) {
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putString("id_card", idCard);
            replaceFragment(AuthGuideFragment.class, bundle);
        } else if (status.remindFaceDetectCount > 0) {
            requestVideoAuth(); //视频认证
        }
        // Runs on every path, right after the guide is opened or the permission request is issued.
        removeFragment();
    }

    @Override
    public void showStatusError(int code) {
        // Any load failure ends in state 2 with its code kept for the retry tap.
        dismissLoadingDialog();
        errorCode = code;
        authState = 2;
        showAuthState();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters from EventBus and drops the payment dialog, so payment messages stop
        // reaching this fragment.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (paymentDialog != null) {
            paymentDialog.dismiss();
            paymentDialog = null;
        }
    }

}
