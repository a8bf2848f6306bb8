/*
 * Shows the signed-in user's profile card and identity-verification banner, and routes taps to the
 * profile, edit, liked-users, settings and verification screens. Until updateInfo supplies a
 * MyInfo, refreshProfile falls back to fillAccountInfo, which uses only the AccountManager
 * account. Once it is set, refreshProfile fills nickname, age and city, VIP icon, avatar with its
 * audit label and the banner, then sends user attributes to GrowingIO. The banner is also driven
 * by EventBus CodeHolder events and by results arriving in onStatusChanged, both through
 * showVerifyStatus. Views are found in initData, styled in initListeners and wired in initOthers,
 * and later methods use the fields set there.
 */
package com.jieli.remarry.ui.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.collection.GrowingIO;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.widget.commonbackground.BackgroundStateBuilder;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundFactory;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundImageView;
import com.jieli.remarry.entity.Picture;
import com.jieli.remarry.event.CodeHolder;
import com.jieli.remarry.network.channel.ApkChannel;
import com.jieli.remarry.ui.identify.AuthenticationActivity;
import com.jieli.remarry.ui.info_modify.UserInfoModifyActivity;
import com.jieli.remarry.ui.info_modify.UserInfoModifyGuideActivity;
import com.jieli.remarry.ui.my.callback.UserActionCallback;
import com.jieli.remarry.ui.my.entity.MyInfo;
import com.jieli.remarry.ui.my.presenter.AuthStatusPresenter;
import com.jieli.remarry.ui.settings.SettingsActivity;
import com.jieli.remarry.ui.thirdparty.ThirdpartyActivity;
import com.jieli.remarry.util.ImageUrlUtil;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.util.ProfileLabels;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的页面
 */
public class MyFragment extends BaseFragment implements View.OnClickListener, UserActionCallback{

    private View verifyStatusLayout;
    private TextView verifyStatusTipsText;
    private TextView verifyStatusButton;
    private AuthStatusPresenter presenter;

    //个人信息控件
    private ImageView avatarBgView;
    private ImageView vipIconView;
    private CommonBackgroundImageView avatarView;
    private TextView nicknameText;
    private TextView workCityText;
    private TextView auditingText;
    private LinearLayout editProfileLayout;
    private LinearLayout wantKnowLayout;
    private LinearLayout settingsLayout;
    /**
     * Null until updateInfo is called; refreshProfile picks its branch on it.
     */
    private MyInfo myInfo;
    /**
     * Set from the account gender in initListeners; reportGrowingIO also reads the gender back
     * from it.
     */
    private int defaultAvatarRes;
    /**
     * Radius passed with the background image in refreshProfile.
     */
    private final int radius = 10;

    public MyFragment() {
        // Required empty public constructor
    }

    /**
     * The inflated view is kept in rootView, so later calls return the same view tree instead of
     * inflating a new one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_my_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void initViews() {
        presenter = new AuthStatusPresenter(getContext(),this);
    }

    @Override
    public void initData() {
        //头像
        avatarBgView = findView(R.id.iv_avatar_bg);
        avatarView = findView(R.id.iv_avatar);
        vipIconView = findView(R.id.iv_vip_icon);
        auditingText = findView(R.id.tv_avatar_auditing);
        editProfileLayout = findView(R.id.ll_edit_profile);
        nicknameText = findView(R.id.tv_nickname);
        workCityText = findView(R.id.tv_workcity);
        wantKnowLayout = findView(R.id.item_people_i_want_know);
        settingsLayout = findView(R.id.item_settings);
        verifyStatusLayout = findView(R.id.verify_status_layout);
        verifyStatusTipsText = findView(R.id.verify_status_tips_view);
        verifyStatusButton = findView(R.id.verify_status_btn);
    }

    @Override
    public void initListeners() {
        ZAAccount zaAccount = AccountManager.getInstance().getAccount();
        // Gender 0 selects the man avatar; any other value selects the woman avatar.
        defaultAvatarRes = zaAccount.gender == 0 ? R.mipmap.icon_def_avatar_man : R.mipmap.icon_def_avatar_woman;
        //个人信息
        CommonBackgroundFactory.newDrawable()
                .shape(1)
                .strokeWidth(1)
                .strokeColor(Color.parseColor("#BBFFFFFF"))
                .cornerRadius(DensityUtils.dp2px(activity, 2))
                .into(editProfileLayout);

        // One state builder gives both list items the same background: color white normally and
        // color_dedede while pressed.
        BackgroundStateBuilder builder = CommonBackgroundFactory.newStateBuilder();
        builder.newBatch().shapeType(0).borderWidth(1);
        builder.getNormal().solidColor(activity.getResources().getColor(R.color.white));
        builder.getPressed().solidColor(activity.getResources().getColor(R.color.color_dedede));
        builder.apply(wantKnowLayout);
        builder.apply(settingsLayout);

        // With no myInfo loaded yet this shows only the account's nickname and default avatar.
        refreshProfile();
    }

    @Override
    public void initOthers() {
        avatarBgView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        auditingText.setOnClickListener(this);
        editProfileLayout.setOnClickListener(this);
        wantKnowLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        verifyStatusButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The avatar, its background and the audit label all open the user's own profile page.
        switch (v.getId()){
            case R.id.iv_avatar:
            case R.id.tv_avatar_auditing:
            case R.id.iv_avatar_bg:
                Intent intent = new Intent(getActivity(), ThirdpartyActivity.class);
                intent.putExtra("uid", AccountManager.getInstance().getAccount().uid);
                startActivity(intent);
                LogReporter.sendViewLog(activity, 4002);
                break;
            case R.id.ll_edit_profile:// 编辑个人信息
                // Accounts flagged needFillUserInfo get the guided editor, others the full editor.
                if(AccountManager.getInstance().getAccount().needFillUserInfo){
                    LogReporter.sendViewLog(activity, 1055);
                    openActivity(UserInfoModifyGuideActivity.class, null);
                }else{
                    openActivity(UserInfoModifyActivity.class, null);
                }
                break;
            case R.id.verify_status_btn:
                startActivity(new Intent(getActivity(), AuthenticationActivity.class));
                break;
            case R.id.item_people_i_want_know:
                openActivity(MyLikeActivity.class, null);
                LogReporter.sendViewLog(activity, 4003);
                break;
            case R.id.item_settings:// 设置
                openActivity(SettingsActivity.class, null);
                LogReporter.sendViewLog(activity, 4004);
                break;
        }
    }

    private void refreshProfile(){
        if(myInfo == null){// 更新用户信息
            fillAccountInfo();
        }else{
            nicknameText.setText(myInfo.nickname);
            // The last element of the region path follows the age: age 35 with a path of P then C
            // gives "35岁 C". An unknown or empty path shows the age alone.
            String[] path = ProfileLabels.findRegionPath(myInfo.workCity);
            if (path != null && path.length > 0) {
                CharSequence workCityDesc = TextUtils.concat(String.valueOf(myInfo.age), "岁 ", path[path.length - 1]);
                workCityText.setText(workCityDesc);
            } else {
                CharSequence workCityDesc = TextUtils.concat(String.valueOf(myInfo.age), "岁");
                workCityText.setText(workCityDesc);
            }
            vipIconView.setVisibility(myInfo.isDivorceVip ? View.VISIBLE : View.GONE);

            // Only the first picture is considered for the avatar.
            Picture avatar = myInfo.pictures != null && !myInfo.pictures.isEmpty() ? myInfo.pictures.get(0) : null;
            // Falls back to the default avatar when there is no picture, or when the first one has
            // auditStatus 1 but is not marked isAvatar. The audit label is not touched in this
            // branch.
            if(avatar == null || (avatar.auditStatus == 1 && !avatar.isAvatar)){
                avatarView.setImageResource(defaultAvatarRes);
            }else{
                // The same picture URL is built with 8 for the background, which also gets the
                // gradient placeholder and radius, and with 6 for the avatar.
                ImageLoader.getInstance().display(this,ImageUrlUtil.buildImageUrl(avatar.pictureUrl, 8),avatarBgView, R.drawable.bg_me_avatar_gradient,radius);
                ImageLoader.getInstance().display(this,ImageUrlUtil.buildImageUrl(avatar.pictureUrl, 6),avatarView, defaultAvatarRes);
                // auditStatus 0 and -1 each get their own label; any other value hides it.
                if(avatar.auditStatus == 0){
                    auditingText.setVisibility(View.VISIBLE);
                    auditingText.setText(R.string.auditing);
                }else if(avatar.auditStatus == -1){
                    auditingText.setVisibility(View.VISIBLE);
                    auditingText.setText(R.string.audit_failed2);
                }else{
                    auditingText.setVisibility(View.GONE);
                }
            }
            ZAAccount account = AccountManager.getInstance().getAccount();
            // Without identify data the banner is hidden directly instead of going through
            // showVerifyStatus.
            if(account.identify != null ) {
                showVerifyStatus(account.identify.status);
            } else {
                verifyStatusLayout.setVisibility(View.GONE);
            }
            // Reached only when myInfo is set, which reportGrowingIO depends on.
            reportGrowingIO();
        }

    }

    /**
     * Fallback used while myInfo is null: the account nickname, the VIP image only for VIP
     * accounts, and the default avatar. City, audit label and banner are left as they are.
     */
    private void fillAccountInfo(){
        ZAAccount account = AccountManager.getInstance().getAccount();
        nicknameText.setText(account.nickName);
        if (account.isVip) {
            vipIconView.setImageResource(R.mipmap.divorce_vip);
        }

        avatarView.setImageResource(defaultAvatarRes);
    }

    @Override
    public void onStatusChanged(int result) {
        showVerifyStatus(result);
    }

    /**
     * Sends ten custom user attributes to GrowingIO. myInfo must be non-null, so this is called
     * only from refreshProfile's loaded branch.
     */
    private void reportGrowingIO(){
        ZAAccount account = AccountManager.getInstance().getAccount();
        GrowingIO growingIO = GrowingIO.getInstance();
        growingIO.setCS1("memberId",String.valueOf(myInfo.uid));
        // Gender is taken from the default avatar chosen in initListeners, not from myInfo.
        growingIO.setCS2("gender", defaultAvatarRes == R.mipmap.icon_def_avatar_man ? "男" : "女");
        growingIO.setCS3("age",String.valueOf(myInfo.age));
        String[] paths = ProfileLabels.findRegionPath(myInfo.workCity);
        // Sends the second entry of the region path; with fewer than two entries the raw workCity
        // value is sent instead.
        if (paths != null && paths.length > 1) {
            growingIO.setCS4("workcity",paths[1]);
        } else {
            growingIO.setCS4("workcity",String.valueOf(myInfo.workCity));
        }
        growingIO.setCS5("salary",ProfileLabels.getSalaryText(myInfo.salary));
        // hasPhoto becomes true once any picture has auditStatus 1, whatever its position.
        boolean hasPhoto = false;
        if(myInfo.pictures != null && !myInfo.pictures.isEmpty()){
            for (Picture picture : myInfo.pictures){
                if(picture.auditStatus == 1){
                    hasPhoto = true;
                    break;
                }
            }
        }
        growingIO.setCS6("isPhoto",String.valueOf(hasPhoto));
        // Reported as verified only for identify status 1 or 3.
        growingIO.setCS7("authentication",String.valueOf(account.identify != null && (account.identify.status == 1 ||account.identify.status == 3)));
        growingIO.setCS8("children",myInfo.children == null ? "0" : String.valueOf(myInfo.children.size()));
        growingIO.setCS9("isJieliVip",String.valueOf(myInfo.isDivorceVip));
        growingIO.setCS10("RegisterChannel",ApkChannel.getChannel(activity));
    }

    /**
     * Status 2 and -3 show the banner, each with its own tip and button text; every other value
     * hides it.
     */
    private void showVerifyStatus(int result) {
        if(result == 2){
            verifyStatusLayout.setVisibility(View.VISIBLE);
            verifyStatusTipsText.setText(getString(R.string.my_info_auth_is_submit));
            verifyStatusButton.setText(getString(R.string.my_info_auth_is_submit_btn_text));
        }else if(result == -3){
            verifyStatusLayout.setVisibility(View.VISIBLE);
            verifyStatusTipsText.setText(getString(R.string.my_info_auth_is_fail));
            verifyStatusButton.setText(getString(R.string.my_info_auth_is_fail_btn_text));
        }else{
            verifyStatusLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CodeHolder event) {
        if (event != null) {
            showVerifyStatus(event.getCode());
            presenter.loadAuthStatus();
        }
    }

    public void updateInfo(MyInfo info){
        this.myInfo = info;
        // Before the tab is first shown its views are not found yet; initListeners shows the info then.
        if (nicknameText != null) refreshProfile();
    }
}
