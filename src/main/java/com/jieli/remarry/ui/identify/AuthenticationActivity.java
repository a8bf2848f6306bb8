/*
 * Hosts the identity check pages in one fragment container and picks the first page from the auth
 * status cached on the account. initData adds IdentifyAuthFragment or ManualAuthFragment, sets
 * videoAuthPending and sends a view log, then clears the guide flag and hides the header
 * operation; initViews asks for camera, audio and storage permissions when videoAuthPending is
 * true. Back pops the fragment stack, and onActivityResult forwards results this activity
 * requested itself to the AuthFragment found by tag.
 */
package com.jieli.remarry.ui.identify;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.BaseFragmentActivity;
import com.jieli.remarry.base.util.PermissionUtil;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.identify.entity.AuthStatusEntity;
import com.jieli.remarry.util.LogReporter;

public class AuthenticationActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Set in initData when the first page leads toward a video check; initViews reads it to decide
     * on the permission request.
     */
    private boolean videoAuthPending;

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
    }

    @Override
    public void initViews() {

        if (videoAuthPending) {
            permissionHelper.requestPermissions(getString(R.string.record_permission), new PermissionUtil.PermissionCallback() {

                // Granting needs no action here; denial only shows a toast.
                @Override
                public void doAfterGranted(String... permissions) {
                    Log.e("=====", "doAfterGrand");

                }

                @Override
                public void doAfterDenied(String... permissions) {
                    Log.e("=====", "doAfterDenied");
                    ToastUtil.show(AuthenticationActivity.this, R.string.video_permission_forbidden);
                }
            }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
    }

    @Override
    public void initData() {

        /*back button*/
        setBackIcon(R.mipmap.icon_back, this);

        /*background color*/
        setHeaderBackgroundColor(R.color.white);

        /*get arg*/
        boolean oldUserFirstAuth = getIntent().getBooleanExtra("oldUserFirstAuth", false);

        ZAAccount account = AccountManager.getInstance().getAccount();
        // With no account no page is added.
        if (account != null) {
            AuthStatusEntity authStatus = account.identify;

            //判断是否有视频认证的次数
            if (authStatus != null && authStatus.status == 0) {
                // && binds tighter than ||, so this holds with attempts left, or with none left
                // and none bought; example: 0 left and not bought gives true, 0 left and bought
                // gives false and takes the else.
                if (authStatus.remindFaceDetectCount > 0
                        || authStatus.remindFaceDetectCount == 0 && !authStatus.isFaceDetectBought) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("oldUserFirstAuth", oldUserFirstAuth);
                    //未认证的 先进行视频认证
                    IdentifyAuthFragment identifyAuthFragment = new IdentifyAuthFragment();
                    identifyAuthFragment.setArguments(bundle);
                    addFragment(identifyAuthFragment);
                    videoAuthPending = true;
                    //上报lp
                    if (getIntent().getBooleanExtra("is_from_extra_profile", false))
                        LogReporter.sendViewLogWithType(this, 7211, 2);
                    else
                        LogReporter.sendViewLogWithType(this, 7211, 1);
                } else {
                    // Any other count, such as 0 with the check already bought, adds the same page
                    // without arguments and without the permission request.
                    addFragment(new IdentifyAuthFragment());
                    videoAuthPending = false;
                }
            } else {
                // Here authStatus is null or its status is not 0: null gets IdentifyAuthFragment,
                // a nonzero status ManualAuthFragment.
                if (authStatus == null || authStatus.status == 0)//未认证的
                    addFragment(new IdentifyAuthFragment());
                else //已认证的 直接进行人工认证
                    addFragment(new ManualAuthFragment());
                videoAuthPending = false;
            }
        }

        // Runs whether or not an account was found.
        UserDataPrefs.getInstance().setGuideAuth(false);

        /*to hide top right operation text*/
        hideOperation();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initOthers() {

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_back:
                popFragment();//退出
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The UnionPay screen answers this activity, so its result is handed to the price page.
        // Requests a fragment made itself carry its index in the upper bits and reach it through super.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(AuthFragment.class.getSimpleName());
        // Example: a request this activity started with code 1 masks to 0 and is forwarded; a
        // fragment's request carrying its index in the upper bits, like 0x10001, is skipped.
        // Forwarding also needs a fragment added under the AuthFragment tag.
        if (fragment != null && (requestCode & 0xffff0000) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
