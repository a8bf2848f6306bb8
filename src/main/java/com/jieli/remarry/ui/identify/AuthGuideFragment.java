/*
 * Shows the video check guide and hands over to the video screen. initViews reads name and ID
 * card, closes the page when either is empty, clears the first-tip flag and sends view log 7213;
 * the button asks for camera, audio and storage permissions and starts VideoAuthActivity with both
 * values once granted.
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

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.base.util.PermissionUtil;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundButton;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.util.LogReporter;

/**
 * 视频认证引导页
 */
public class AuthGuideFragment extends BaseFragment implements View.OnClickListener {
    private CommonBackgroundButton authButton;
    private String idCard, name;
    /**
     * Handler bound to the creating thread's looper; the denial toast is posted through it.
     */
    private Handler uiHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_guide_layout, container, false);
    }

    private void requestVideoAuth() {
        /*升级到android M以上的手机，动态权限控制*/
        permissionHelper.requestPermissions(getString(R.string.record_permission), new PermissionUtil.PermissionCallback() {

            @Override
            public void doAfterGranted(String... permissions) {
                Log.e("=====", "doAfterGrand");
                Intent intent = new Intent(activity, VideoAuthActivity.class);
                // The extras use the keys "name" and "id_card", the same keys AuthFailedFragment
                // and AuthFragment pass.
                intent.putExtra("name", name);
                intent.putExtra("id_card", idCard);
                startActivity(intent);
                removeFragment();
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
                // Runs right after posting, so the page is removed without waiting for the toast
                // to show.
                removeFragment();
            }
        }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void initViews() {
        getActivity().setTitle(R.string.face_recognition);

        Bundle bundle = getArguments();
        if (bundle != null) {
            name = bundle.getString("name");
            idCard = bundle.getString("id_card");
        }
        // Both values go into the video screen's extras; the lines below still run after
        // removeFragment.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard))
            removeFragment();

        // Cleared as soon as the guide opens, so AuthFragment.showStatus afterwards skips the
        // guide and requests the video check directly.
        UserDataPrefs.getInstance().setFirstTipAuth(false);
        LogReporter.sendViewLog(activity, 7213);
    }

    @Override
    public void initData() {
        authButton = (CommonBackgroundButton) findView(R.id.btn_auth);
    }

    /**
     * Nothing to set here; the click listener is attached in initOthers, after initData has found
     * the button.
     */
    @Override
    public void initListeners() {

    }

    @Override
    public void initOthers() {
        authButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_auth:
                // The page closes once the permission request is answered. VideoAuthActivity
                // opens from the callback once access is granted.
                requestVideoAuth();

                break;
        }
    }

}
