/*
 * Hosts the extra-profile steps in one fragment container. initData sets up the header and starts
 * HasHouseCarFragment with the intent's extras. The back icon pops one step at a time, and save
 * sends the collected profile to the server. On success, save clears the account's fill-in flag,
 * posts UserInfoFilledEvent and closes the activity.
 */
package com.jieli.remarry.ui.profile.extra;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.BaseFragmentActivity;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.event.UserInfoFilledEvent;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.UserService;
import com.jieli.remarry.ui.profile.entity.ExtraProfileEntity;

import org.greenrobot.eventbus.EventBus;

/**
 * Host for the extra-profile steps, which start at HasHouseCarFragment and end with
 * UploadAvatarFragment, whose upload hands the collected answers to save().
 */
public class ExtraProfileActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // Passing this makes onClick below handle the back icon.
        setBackIcon(R.mipmap.icon_back, this);
        setHeaderBackgroundColor(R.color.white);
        hideOperation();
        // The intent's extras are passed on to the first step.
        startFragment(HasHouseCarFragment.class, getIntent().getExtras());
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initOthers() {

    }

    @Override
    protected int getContainerId() {
        // Steps started with startFragment are placed in this container.
        return R.id.fragment_container;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The GrowingIO agent is told of the click before it is handled.
        VdsAgent.onClick(this, v);
        // The back icon pops only the current step, not the whole activity.
        if (v.getId() == R.id.rl_back) {
            popFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
    }

    /**
     * 提交完善的资料 (/user/fillUserInfo.do)。Arrays and the child list go as JSON.
     */
    public void save(ExtraProfileEntity profile) {
        // Only questionId, childDetail and divorceReasonLabel are sent as JSON text; a null one
        // goes as the string "null", since Gson writes null that way.
        Gson gson = new Gson();
        RequestExecutor.execute(RetrofitClient.create2(this, UserService.class).fillUserInfo(
                profile.childCondition, profile.birthplace, profile.wantHouse,
                gson.toJson(profile.questionId), gson.toJson(profile.childDetail),
                profile.remarriagePlan, profile.wantChild, profile.divorceYears,
                profile.hasCar, profile.hasHouse, gson.toJson(profile.divorceReasonLabel),
                profile.divorceReasonDetail, profile.photos),
                new ResponseSubscriber<ZAResponse<Void>>(new NetworkErrorHandler<ZAResponse<Void>>() {
                    @Override
                    public void onStart() {
                        // A loading dialog covers the request from start to finish.
                        showDefaultLoading();
                    }

                    @Override
                    public void onFinish() {
                        dismissLoadingDialog();
                    }

                    // Failures are not overridden here, so the base handler deals with them and
                    // the activity stays open.
                    @Override
                    public void onSuccess(ZAResponse<Void> response) {
                        // Only the in-memory account is changed, and only when one exists.
                        ZAAccount account = AccountManager.getInstance().getAccount();
                        if (account != null) {
                            account.needFillUserInfo = false;
                        }
                        // Subscribers to UserInfoFilledEvent learn of it before the activity
                        // closes.
                        EventBus.getDefault().post(new UserInfoFilledEvent());
                        finish();
                    }
                }));
    }
}
