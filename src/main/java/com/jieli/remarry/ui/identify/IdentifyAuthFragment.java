/*
 * Collects a real name and ID number, checks them locally, then chooses the next identity step
 * from the stored account's face-check counters. Two text watchers enable the auth button only
 * when both trimmed fields are non-empty. A click validates the input and either asks
 * AuthStatusPresenter for fresh status or goes straight to manual review. showAuthStatus then
 * routes to a purchase screen, a guide, the video check or manual review. A FaceAuthEvent from the
 * video check either closes the activity or routes to a retry or manual screen. The name and
 * idCard fields carry the last typed values into these later callbacks.
 */
package com.jieli.remarry.ui.identify;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.base.util.NameValidator;
import com.jieli.remarry.base.util.PermissionUtil;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundButton;
import com.jieli.remarry.event.FaceAuthEvent;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.identify.auth.AuthStatusPresenter;
import com.jieli.remarry.ui.identify.callback.AuthStatusView;
import com.jieli.remarry.ui.identify.entity.AuthStatusEntity;
import com.jieli.remarry.widget.material_edittext.MaterialEditText;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IdentifyAuthFragment extends BaseFragment implements View.OnClickListener, AuthStatusView {
    private MaterialEditText nameEdit;
    private MaterialEditText idEdit;
    private CommonBackgroundButton authButton;

    /**
     * Filled from the edit boxes by updateButtonState and onClick, and read later by
     * showAuthStatus and onMainEvent, which run after the user has left the input.
     */
    private String name;
    private String idCard;
    private View contentLayout;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment, so work
     * posted through it runs there.
     */
    private Handler uiHandler = new Handler();
    private AuthStatusPresenter presenter;
    private boolean oldUserFirstAuth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_identify_layout, container, false);
    }

    /**
     * Requests camera, microphone and storage together; the video check starts only if onGranted
     * is called, and a denial only shows a toast.
     */
    private void startVideoAuth(final String name, final String idCard) {
        permissionHelper.requestPermissions(getString(R.string.record_permission), new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted(String... permissions) {
                Log.e("=====", "doAfterGrand");
                Intent intent = new Intent(activity, VideoAuthActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("id_card", idCard);
                startActivity(intent);
            }

            @Override
            public void onDenied(String... permissions) {
                Log.e("=====", "doAfterDenied");
                // The toast is posted through uiHandler, so it is shown on that handler's thread
                // whichever thread delivers the denial.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(activity, R.string.video_permission_forbidden);
                    }
                });
            }
        }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Called after every edit in either box; spaces alone count as empty, so "  " keeps the button
     * disabled.
     */
    private void updateButtonState() {
        name = nameEdit.getText().toString().trim();
        idCard = idEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            authButton.setEnabled(false);
        } else {
            authButton.setEnabled(true);
        }
    }

    /**
     * Passes the typed values so ManualAuthFragment can send them with the photos.
     */
    private void navigateToManualAuth(String name, String idCard) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("id_card", idCard);
        replaceFragment(ManualAuthFragment.class, bundle);
    }

    @Override
    public void initViews() {
        getActivity().setTitle(R.string.auth_identify);
        Bundle bundle = getArguments();
        if (bundle != null) {
            oldUserFirstAuth = bundle.getBoolean("oldUserFirstAuth");
        }
        presenter = new AuthStatusPresenter(activity, this);
    }

    @Override
    public void initData() {
        contentLayout = findView(R.id.layout_content);
        nameEdit = (MaterialEditText) findView(R.id.et_name);
        idEdit = (MaterialEditText) findView(R.id.et_identify);
        authButton = (CommonBackgroundButton) findView(R.id.btn_auth);
    }

    @Override
    public void initListeners() {

    }

    /**
     * Uses contentLayout, authButton and both edit fields, so initData must have set them before
     * this runs.
     */
    @Override
    public void initOthers() {
        contentLayout.setOnClickListener(this);
        authButton.setOnClickListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateButtonState();
            }
        });
        idEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateButtonState();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // EventBus throws if the same subscriber registers twice, so the check guards against
        // repeated attach calls.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            // Tapping the background only closes the keyboard.
            case R.id.layout_content:
                activity.hideSoftInput();
                break;
            case R.id.btn_auth:
                name = nameEdit.getText().toString().trim();
                idCard = idEdit.getText().toString().trim();
                // Requires at least two characters, so a one-character name such as "A" is
                // rejected before the Chinese-name check runs.
                if (TextUtils.isEmpty(name) || name.length() < 2) {
                    ToastUtil.showToast(activity, R.string.input_name_error);
                    return;
                }
                if (!NameValidator.isValidChineseName(name)) {
                    ToastUtil.showToast(activity, R.string.input_name_chinese_error);
                    return;
                }
                // Accepts 15 digits, or 17 digits plus a final digit or X/x; "12345678901234567X"
                // passes, while 16 digits or a trailing "Y" fail.
                if (!Pattern.matches("(^\\d{15}$)|(^\\d{17}([0-9]|X|x)$)", idCard)) {
                    ToastUtil.showToast(activity, R.string.input_identify_error);
                    return;
                }
                ZAAccount account = AccountManager.getInstance().getAccount();
                if (account != null) {
                    AuthStatusEntity authStatus = account.identify;
                    if (authStatus != null) {
                        // Only status 0 asks for fresh status; a missing account, a missing
                        // identify record or any other status goes to manual review below.
                        if (authStatus.status == 0) {
                            // Loads status when attempts remain, or when the count is 0 and
                            // nothing was bought; a count of 0 with isFaceDetectBought true, or a
                            // negative count, goes to manual review instead.
                            if (authStatus.remindFaceDetectCount > 0 || (authStatus.remindFaceDetectCount == 0 && !authStatus.isFaceDetectBought)) {
                                showLoadingDialog(getString(R.string.dealing));
                                presenter.loadAuthStatus();
                            } else {
                                navigateToManualAuth(name, idCard);
                            }
                            return;
                        }
                    }
                }
                navigateToManualAuth(name, idCard);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread. A success closes the activity. A failure stores the remaining
     * attempt count in the account and picks the next screen from it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(FaceAuthEvent faceAuthEvent) {
        if (faceAuthEvent == null) return;
        if (faceAuthEvent.isSuccess()) {
            activity.finish();
        } else {
            String msg = faceAuthEvent.getMessage();
            // An empty message from the event is replaced with the local face_auth_failed text.
            if (TextUtils.isEmpty(msg)) msg = getString(R.string.face_auth_failed);
            ZAAccount account = AccountManager.getInstance().getAccount();
            AuthStatusEntity identify = account.identify;
            identify.remindFaceDetectCount = faceAuthEvent.getRemindCount();
            AccountManager.getInstance().setAccount(account);
            // With attempts left, the form is hidden while AuthFailedFragment replaces it, then
            // shown again 500 ms later. With none left, manual review opens with the failure text
            // as its reason.
            if (identify.remindFaceDetectCount > 0) {
                contentLayout.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putString("error_msg", msg);
                bundle.putString("error_code", faceAuthEvent.getErrorCode());
                bundle.putString("name", name);
                bundle.putString("id_card", idCard);
                replaceFragment(AuthFailedFragment.class, bundle);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }, 500);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("manual_auth_reason", msg);
                openFragment(ManualAuthFragment.class, bundle, true);
            }
        }
    }

    /**
     * The presenter's stop-loading callback; it only closes the dialog opened in onClick.
     */
    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    /**
     * Saves the new status in the account before routing, so later clicks and events read the
     * fresh counters.
     */
    @Override
    public void showAuthStatus(AuthStatusEntity identify) {
        dismissLoadingDialog();

        ZAAccount account = AccountManager.getInstance().getAccount();
        if (account != null) {
            account.identify = identify;
            AccountManager.getInstance().setAccount(account);
        }

        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("id_card", idCard);
        // For example, count 0 and not bought goes to AuthFragment. Count 2 on the first tip goes
        // to AuthGuideFragment, and count 2 afterwards starts the video check. Count 0 with a
        // purchase goes to manual review.
        if (identify.remindFaceDetectCount == 0 && !identify.isFaceDetectBought) {
            replaceFragment(AuthFragment.class, bundle);
        } else if (identify.remindFaceDetectCount > 0 && UserDataPrefs.getInstance().isFirstTipAuth()) {
            replaceFragment(AuthGuideFragment.class, bundle);
        } else if (identify.remindFaceDetectCount > 0) {
            startVideoAuth(name, idCard);
        } else {
            replaceFragment(ManualAuthFragment.class, bundle);
        }
        activity.hideSoftInput();
    }

}
