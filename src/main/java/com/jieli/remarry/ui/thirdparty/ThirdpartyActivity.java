/*
 * Shows one user's profile, picked by the uid extra, as a card, with photo upload and a menu for
 * report or edit. onCreate rejects a missing uid with a toast and finish, skipping the layout. If
 * the logged-in account still needs to fill its info, a gender-specific banner and a fill button
 * are shown instead of loading anything. Otherwise the presenter loads the profile and the edit
 * info, answering through showProfile, showEditInfo and bindViews. EventBus events for photo
 * changes, uploads and filled info reload the data, so the activity registers in initData and
 * unregisters in onDestroy.
 */
package com.jieli.remarry.ui.thirdparty;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.activity.PhotoUploadActivity;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.dialog.AlbumSelectDialog;
import com.jieli.remarry.event.PhotoChangedEvent;
import com.jieli.remarry.event.PhotoUploadedEvent;
import com.jieli.remarry.event.UserInfoFilledEvent;
import com.jieli.remarry.recorder.VoiceManager;
import com.jieli.remarry.ui.info_modify.UserInfoModifyActivity;
import com.jieli.remarry.ui.info_modify.entity.UserExtraInfoEntity;
import com.jieli.remarry.ui.profile.extra.ExtraProfileActivity;
import com.jieli.remarry.ui.recommend.entity.VisibleData;
import com.jieli.remarry.ui.recommend.widget.RecommendCard;
import com.jieli.remarry.ui.thirdparty.presenter.ThirdpartyPresenter;
import com.jieli.remarry.ui.thirdparty.view.ThirdpartyView;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.widget.ReportPopup;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * 第三方用户信息界面
 */
public class ThirdpartyActivity extends PhotoUploadActivity implements View.OnClickListener,
        ThirdpartyView {

    private ThirdpartyPresenter presenter;
    /**
     * 0 means missing; the extra's default is 0, so an absent uid is rejected in onCreate.
     */
    private int uid;//传递过来的用户id
    private VisibleData userData;//用户信息数据
    private RecommendCard recommendCard;//卡片
    private AlbumSelectDialog uploadDialog;//相册选择弹窗
    /**
     * Stays -1 until showEditInfo gets a picture list; while the count is unknown, the 30-photo
     * limit check lets uploads through.
     */
    private int pictureCount = -1;//图片数量
    private LinearLayout thirdpartyLayout;//布局
    private LinearLayout emptyLayout;//空数据布局
    private ImageView emptyBanner;
    private Button fillButton;
    /**
     * Raw entry source from the intent; it is also handed to the card.
     */
    private String fromSource;//从哪个入口进来的
    /**
     * Short tag sent with profile loads: opinion, msg or like for the three known sources, and the
     * empty string otherwise.
     */
    private String fromPage = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getIntExtra("uid", 0);//获取userid
        fromSource = getIntent().getStringExtra("third_party_from");//获取入口来源
        if (uid == 0) {//如果没有找到用户，进行提示，结束该页面
            ToastUtil.show(getActivity(), "用户账号不存在");
            finish();
        } else {//绑定布局
            setContentView(R.layout.activity_third_party_layout);
        }

    }

    @Override
    protected int getContainerId() {
        return 0;
    }

    @Override
    public boolean shouldSavePicNames() {
        return true;
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);//注册EventBus
        setBackIcon(R.mipmap.icon_back);//设置返回图标
        presenter = new ThirdpartyPresenter(this, this);//初始化presenter
        // The visit is recorded for every opened profile, before the fill check below.
        presenter.recordVisit(uid);//记录访问用户数据
        if (AccountManager.getInstance().getAccount().needFillUserInfo) {//如果用户需要填充数据
            LogReporter.sendViewLog(this, 1055);
        }
        // A missing or unknown source leaves fromPage as the empty string.
        if (fromSource != null && "third_party_from_opinion".equals(fromSource)) {
            fromPage = "opinion";
        } else if (fromSource != null && "third_party_from_msg".equals(fromSource)) {
            fromPage = "msg";//消息点
        } else if (fromSource != null && "third_party_from_my_like".equals(fromSource)) {
            fromPage = "like";//喜欢点
        }
    }

    @Override
    public void initListeners() {
        thirdpartyLayout = (LinearLayout) findView(R.id.layout_third_party);
        emptyLayout = (LinearLayout) findView(R.id.ll_empty);
        emptyBanner = (ImageView) findView(R.id.iv_empty_banner);
        fillButton = (Button) findView(R.id.btn_fill_immediately);
    }

    @Override
    public void initViews() {
        // Gender 0 picks the man banner and any other value the woman banner; no profile is loaded
        // in this state.
        if (AccountManager.getInstance().getAccount().needFillUserInfo)
        {
            emptyLayout.setVisibility(View.VISIBLE);//显示手动编辑信息按钮
            emptyBanner.setImageResource(AccountManager.getInstance().getAccount().gender == 0 ?
                    R.mipmap.banner_fill_user_info_man : R.mipmap.banner_fill_user_info_woman);
        } else {//加载用户资料
            showDefaultLoading();
            presenter.loadUserProfile(uid, fromPage);
            presenter.loadEditInfo();
        }
    }

    @Override
    public void initOthers() {
        // The fill button only gets a listener in the same state that shows it.
        if (AccountManager.getInstance().getAccount().needFillUserInfo) {
            fillButton.setOnClickListener(this);
        }
    }

    @Override
    public void showEditInfo(UserExtraInfoEntity entity) {
        // A null entity or picture list leaves the previous count, which is -1 at first.
        if (entity != null && entity.pictures != null) {
            pictureCount = entity.pictures.size();//得到用户照片数量
        }
    }

    /**
     * Presenter callback that ends loading by dismissing the dialog.
     */
    @Override
    public void bindViews() {
        dismissLoadingDialog();//隐藏加载框
    }

    /**
     * 显示用户资料
     */
    @Override
    public void showProfile(VisibleData user) {
        // A null user is ignored, keeping whatever is already shown.
        if (user != null) {
            userData = user;
            setTitleText(user.nickname + "");
            // Comparing with the logged-in uid picks the top-right action: the more icon for
            // others and edit text for oneself; onClick repeats the same test.
            if (uid != AccountManager.getInstance().getAccount().uid) {//如果不是登录的本人账号，右上角显示更多图标
                setOperationIcon(R.mipmap.btn_more, this);
            } else {
                setOperationText(R.string.edit, this);//编辑状态信息文字
                setOperationTextColor(R.color.app_base_color);
            }
            // Created once and added to the layout; later reloads from events reuse it, so cards
            // do not stack.
            if (recommendCard == null) {
                recommendCard = new RecommendCard(this, null);//获取用户名片
                recommendCard.setGravity(Gravity.CENTER);
                thirdpartyLayout.addView(recommendCard);//添加到布局中
            }
            recommendCard.setFrom(fromSource);//设置用户名片
            recommendCard.setUserVo(userData);
            recommendCard.setMyThirdpartyUploadAvatarListener(this);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_avatar_upload_again:
            case R.id.btn_upload_avatar://相片：设置照片，并上传
                // The limit is 30: at 29 the picker opens, and at 30 or more a toast is shown.
                if (pictureCount >= 30) //照片最大数量为30张
                {
                    showLongToastRes(R.string.max_photo_count_is_30);
                } else {
                    // The dialog and its listener are built once and reused; the isShowing check
                    // avoids showing it twice.
                    if (uploadDialog == null) {
                        uploadDialog = new AlbumSelectDialog(this);
                        uploadDialog.setListener(new AlbumSelectDialog.AlbumSelectListener() {
                            @Override
                            public void onTakePhoto() {//拍照
                                // The file name is the current time in milliseconds plus .jpeg,
                                // giving a fresh name per capture.
                                captureWithCrop(System.currentTimeMillis() + ".jpeg");
                            }

                            @Override
                            public void onFromAlbum() {//相册
                                pickFromDocuments();
                            }
                        });
                    }
                    if (!uploadDialog.isShowing()) {
                        uploadDialog.show();//弹出相册选择弹窗
                    }
                }
                break;
            case R.id.btn_fill_immediately://设置界面
                intent = new Intent(this, ExtraProfileActivity.class);
                startActivity(intent);
                break;
            // Same own-uid test as in showProfile: one's own profile opens the editor, and another
            // user's opens the report menu.
            case R.id.rl_operation:
                if (uid == AccountManager.getInstance().getAccount().uid) {
                    LogReporter.sendViewLog(this, 4010);
                    intent = new Intent(ThirdpartyActivity.this, UserInfoModifyActivity.class);//如果自己账号：编辑界面
                    startActivity(intent);
                } else {//举报
                    LogReporter.sendViewLog(this, 3004);
                    ReportPopup reportPopup = new ReportPopup(getActivity());
                    // In this branch the uid differs from one's own, so the first item is always
                    // the report label; the second cancels.
                    reportPopup.showReportMenu(v, new String[]{uid != AccountManager.getInstance().getAccount().uid ?
                            "举报" : "编辑", "取消"});
                    reportPopup.setOnItemClickListener(new ReportPopup.OnReportItemListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // Only item 0 reports; picking cancel does nothing.
                            if (position == 0) {
                                presenter.reportUser(uid);//举报
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * 上传头像EventBus
     */
    @SuppressWarnings("unused")
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhotoChangedEvent event) {
        // A changed photo needs only the profile reloaded.
        presenter.loadUserProfile(uid, fromPage);
    }

    /**
     * 上传照片EventBus
     */
    @SuppressWarnings("unused")
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhotoUploadedEvent event) {
        // An upload changes the picture count too, so the edit info is reloaded along with the
        // profile.
        presenter.loadUserProfile(uid, fromPage);
        presenter.loadEditInfo();
    }

    /**
     * 填写个人信息EventBus
     */
    @SuppressWarnings("unused")
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoFilledEvent event) {
        // Hides the fill prompt and loads the profile that initViews skipped while info was
        // missing.
        emptyLayout.setVisibility(View.GONE);
        presenter.loadUserProfile(uid, fromPage);//加载用户资料
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops voice playback when the screen is paused, so audio does not keep playing.
        if (VoiceManager.getInstance().isPlaying()) {
            VoiceManager.getInstance().stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
    }
}
