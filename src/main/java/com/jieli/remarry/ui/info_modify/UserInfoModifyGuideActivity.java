/*
 * Prompts the user to fill in profile details: it shows a banner chosen by the account's gender,
 * and the fill button opens ExtraProfileActivity. One onClick handles both the back icon, wired in
 * initData, and the fill button, wired in initOthers after initListeners has found it. The banner
 * view also comes from initListeners, so it must run before initViews.
 */
package com.jieli.remarry.ui.info_modify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.ui.profile.extra.ExtraProfileActivity;
import com.jieli.remarry.util.LogReporter;

public class UserInfoModifyGuideActivity extends BaseActivity implements View.OnClickListener {
    private ImageView banner;
    private Button fillButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_modify_guide_layout);
    }

    @Override
    public void initData() {
        setBackIcon(R.mipmap.icon_back, this);
    }

    @Override
    public void initListeners() {
        banner = (ImageView) findView(R.id.iv_empty_banner);
        fillButton = (Button) findView(R.id.btn_fill_immediately);
    }

    @Override
    public void initViews() {
        // Gender 0 gets the man banner; any other value gets the woman banner.
        if (AccountManager.getInstance().getAccount().gender == 0) {
            banner.setImageResource(R.mipmap.banner_fill_user_info_man);
        } else {
            banner.setImageResource(R.mipmap.banner_fill_user_info_woman);
        }
    }

    @Override
    public void initOthers() {
        fillButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_fill_immediately:
                // Logs the tap, then opens ExtraProfileActivity with is_from_me_edit_btn set to
                // true. This screen is not finished, so it stays in the back stack.
                LogReporter.sendViewLog(this, 1057);
                Intent extraProfileIntent = new Intent(this, ExtraProfileActivity.class);
                extraProfileIntent.putExtra("is_from_me_edit_btn", true);
                startActivityWithAnim(extraProfileIntent);
                break;
        }
    }
}
