/*
 * Shows why an identity check failed and offers another video attempt. initViews reads the error
 * code, message, name and ID card from the arguments and loads two parallel string arrays;
 * initListeners looks the code up there and shows either a single tip or a grid of the tip's
 * pipe-separated items. Tapping the button requests camera, audio and storage permissions and
 * starts VideoAuthActivity, except for two codes, and the page removes itself either way.
 */
package com.jieli.remarry.ui.identify;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.util.PermissionUtil;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundButton;
import com.jieli.remarry.ui.identify.error.ErrorListAdapter;

/**
 * 认证失败界面
 */
public class AuthFailedFragment extends BaseFragment implements View.OnClickListener {
    /* UI */
    private CommonBackgroundButton authAgainButton;
    private ViewGroup carefulLayout;
    private TextView contentText,
            tipText;
    private GridView carefulGrid;
    /**
     * Parallel arrays from resources: the tip at index i belongs to the code at index i.
     */
    private String[] errorCodes, errorTips;
    /**
     * Stays empty when no code matches, which later yields a one-item split and the plain tip
     * layout.
     */
    private String matchedTip = "";
    /* error code to auth again */
    private String errorCode;
    /**
     * Together with the next field, the two error codes for which the button starts no new video
     * attempt.
     */
    private final String errorCodeNoRetry = "-7";
    private final String errorCodeNoRetryAlt = "-8";
    /* args */
    private String idCard, name, errorMsg;
    /**
     * Handler bound to the looper of the thread that builds the fragment; the denial toast is
     * posted through it.
     */
    private Handler uiHandler = new Handler();

    private void requestVideoAuth() {
        /*升级到android M以上的手机，动态权限控制*/
        permissionHelper.requestPermissions(getString(R.string.record_permission), new PermissionUtil.PermissionCallback() {

            @Override
            public void doAfterGranted(String... permissions) {
                Log.e("=====", "doAfterGrand");
                // The extras use the keys "name" and "id_card", the same keys this fragment reads
                // from its arguments.
                Intent intent = new Intent(activity, VideoAuthActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("id_card", idCard);
                startActivity(intent);
            }

            @Override
            public void doAfterDenied(String... permissions) {
                Log.e("=====", "doAfterDenied");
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_auth_failed_layout, container, false);
    }

    @Override
    public void initViews() {
        getActivity().setTitle(R.string.auth_identify);
        if (getArguments() != null) {
            errorCode = getArguments().getString("error_code");
            errorMsg = getArguments().getString("error_msg");
            idCard = getArguments().getString("id_card");
            name = getArguments().getString("name");
        }
        // Both values are passed on to VideoAuthActivity, so the page closes when either is empty;
        // the lines below still run after removeFragment.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard))
            removeFragment();


        errorCodes = getResources().getStringArray(R.array.auth_error_code);
        errorTips = getResources().getStringArray(R.array.auth_error_tip);

    }

    @Override
    public void initData() {
        carefulLayout = (ViewGroup) findView(R.id.layout_careful);
        contentText = (TextView) findView(R.id.tv_error_content);
        tipText = (TextView) findView(R.id.tv_error_tip);
        contentText = (TextView) findView(R.id.tv_error_content);
        carefulGrid = (GridView) findView(R.id.gv_careful);
        authAgainButton = (CommonBackgroundButton) findView(R.id.btn_auth_again);
    }

    @Override
    public void initListeners() {
        // Relies on errorCodes loaded in initViews and on the views found in initData.
        contentText.setText(errorMsg);
        /* decide to hide careful label or not */
        for (int i = 0; i < errorCodes.length; i++) {
            // equals is called on the array item, so a null errorCode simply matches nothing.
            if (errorCodes[i].equals(errorCode)) {
                matchedTip = errorTips[i];
                break;
            }
        }
        // Example: a tip "a|b|c" splits into three entries shown in the grid; a tip without '|',
        // or the empty default, gives one entry, so the grid section is hidden, the tip view shown
        // and the message pushed down 85 dp.
        final String[] tips = matchedTip.split("\\|");
        if (tips.length == 1) {
            carefulLayout.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
            contentText.setPadding(0, DensityUtils.dp2px(activity, 85.0F), 0, 0);
        } else
            carefulGrid.setAdapter(new ErrorListAdapter(activity, tips));
    }

    @Override
    public void initOthers() {
        authAgainButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_auth_again:
                // For the two no-retry codes nothing is requested.
                if (errorCodeNoRetry.equals(errorCode) || errorCodeNoRetryAlt.equals(errorCode))
                    ;
                else
                    requestVideoAuth();//进入视频认证页面
                // Runs right after the request is issued, without waiting for the permission
                // answer.
                removeFragment();//进入视频认证页面后要从fragment栈中移除该fragment
                break;
        }
    }
}
