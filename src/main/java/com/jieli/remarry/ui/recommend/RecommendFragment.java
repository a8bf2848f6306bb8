/*
 * Shows the day's recommended users as a horizontally paged stack of cards inside a ScrollLayout.
 * The presenter calls back onDataLoaded with a RecommendData, which rebuilds one RecommendCard per
 * visible entry plus one trailing member or next card; on network failure it calls onRefresh,
 * which shows the error view instead. ScrollLayout callbacks stop voice playback, preload the next
 * card's photos and prompt for profile completion, while a broadcast receiver triggers reloads or
 * card updates. initListeners and initOthers use views found in initData, so they need it to have
 * run first.
 */
package com.jieli.remarry.ui.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jieli.image.loader.ImageLoadCallback;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.dialog.CommonDialog;
import com.jieli.remarry.dialog.FillProfileDialog;
import com.jieli.remarry.recorder.VoiceManager;
import com.jieli.remarry.ui.profile.UploadAvatarActivity;
import com.jieli.remarry.ui.profile.guard.ProfileGuard;
import com.jieli.remarry.ui.recommend.entity.RecommendData;
import com.jieli.remarry.ui.recommend.presenter.RecommendDataPresenter;
import com.jieli.remarry.ui.recommend.listener.RecommendDataListener;
import com.jieli.remarry.ui.recommend.widget.RecommendCard;
import com.jieli.remarry.ui.recommend.widget.RecommendMemberNextCard;
import com.jieli.remarry.ui.recommend.widget.RecommendNextCard;
import com.jieli.remarry.util.ImageUrlUtil;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.widget.ScrollLayout;

import java.util.ArrayList;

/**
 * Serves as the presenter's data listener, the ScrollLayout's scroll listener, the cards' header
 * callback and the click handler for the header, retry and fill buttons.
 */
public class RecommendFragment extends BaseFragment implements View.OnClickListener, RecommendDataListener, RecommendCard.HeaderStateCallback, ScrollLayout.ScrollListener {

    // 全局数据
    private RecommendDataPresenter presenter;
    /**
     * Holds only the per-user cards in screen order; the trailing member or next card is added to
     * scrollLayout but not to this list, so after a non-empty load the layout has cards.size() + 1
     * children.
     */
    private ArrayList<RecommendCard> cards = new ArrayList<>();
    /**
     * Last loaded data, kept across view recreation so initOthers can rebuild the cards from it.
     */
    private RecommendData data;
    /**
     * Index of the selected screen, starting at 0; onScreenSelected ignores a selection equal to
     * it.
     */
    private int currentIndex;
    private ActionReceiver actionReceiver;
    /**
     * Set by the receiver and consumed by onLazyLoad, so the reload waits until the fragment is
     * loaded again.
     */
    private boolean reloadPending = false; // 标记：VIP 购买成功后，下次加载时需要刷新数据

    // 背景图片的 URL
    private String imageUrl;
    // 已加载的背景图片
    private Drawable blurredDrawable;

    /**
     * Mirrors onHiddenChanged; the background callback checks it so an image loaded while hidden
     * is stored but not applied.
     */
    private boolean hidden;

    // view
    private RelativeLayout headerLayout;
    private TextView titleView;
    private ViewGroup operationLayout;
    private TextView operationTitleView;
    private ImageView operationIconView;
    private ImageView backgroundView;
    private ScrollLayout scrollLayout;
    private ViewGroup noMatchLayout;
    private ImageView tipImage;
    private TextView tipText;
    private Button tryButton;
    private Button fillButton;
    private RecommendMemberNextCard memberCard;
    private RecommendNextCard nextCard;
    /**
     * Both dialogs are created on first use and reused afterwards.
     */
    private FillProfileDialog tipDialog;
    private CommonDialog uploadDialog;

    // 立即填写按钮的显示/隐藏动画
    private Animation showAnimation;
    /**
     * Loaded lazily by showFillButton and hideFillButton.
     */
    private Animation hideAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend_layout, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops a pending background request so the handler does not start a load for a view that
        // is gone.
        handler.removeMessages(1);

        if (actionReceiver != null) {
            // Registered in initListeners; nulling it keeps a second onDestroyView from
            // unregistering twice.
            activity.unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }

        if (scrollLayout != null) {
            // Detaches the cards from the layout; the cards list still holds them until the next
            // onDataLoaded clears it.
            scrollLayout.removeAllViews();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Playback is stopped only when the fragment is being hidden, not when it is shown again.
        if (hidden && VoiceManager.getInstance().isPlaying()) {
            VoiceManager.getInstance().stopPlayback();
        }
    }

    @Override
    public void initViews() {
        // The presenter is needed by onLazyLoad, the retry button and the receiver, so it is
        // created before any of them can run.
        presenter = new RecommendDataPresenter(activity, this);
    }

    @Override
    public void initData() {
        headerLayout = findView(R.id.layout_fragment_header);
        titleView = findView(R.id.tv_title);
        operationLayout = findView(R.id.rl_operation);
        operationTitleView = findView(R.id.tv_operation_title);
        operationIconView = findView(R.id.iv_operation_icon);

        backgroundView = findView(R.id.iv_bg);
        scrollLayout = findView(R.id.scroll_content);

        noMatchLayout = findView(R.id.layout_no_match);
        tipImage = findView(R.id.iv_tip);
        tipText = findView(R.id.tv_tip);
        tryButton = findView(R.id.btn_try);
        fillButton = findView(R.id.btn_fill_immediately);
    }

    @Override
    public void initListeners() {
        // 添加各种监听器
        actionReceiver = new ActionReceiver();
        // These three actions are the only ones ActionReceiver handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_data");
        filter.addAction("question_answered");
        filter.addAction("buy_remarriage_vip_success");
        activity.registerReceiver(actionReceiver, filter);

        titleView.setText(R.string.title_day_recommend);

        // 筛选条件
        operationLayout.setVisibility(View.VISIBLE);
        operationIconView.setVisibility(View.GONE);
        operationTitleView.setText(R.string.title_condition);
        operationTitleView.setVisibility(View.VISIBLE);
        // 默认白色
        int whiteColor = getResources().getColor(R.color.white);
        // White is the default; updateHeaderStyle switches to black when there is no data.
        operationTitleView.setTextColor(whiteColor);
        titleView.setTextColor(whiteColor);
    }

    @Override
    public void onScreenSettled(int index) {
        // An index at or past cards.size() is the trailing card, which has no tip; with 5 cards,
        // index 5 does nothing here.
        if (index < cards.size()) {
            // 检查是否需要填写完整资料
            ZAAccount account = AccountManager.getInstance().getAccount();
            // A null account counts as not needing either step.
            boolean needFillProfile = account != null && account.needFillUserInfo;

            // 检查是否需要实名认证（status == 0 或 -3 都需要）
            boolean needRealNameAuth = account != null && account.identify != null
                    && (account.identify.status == 0 || account.identify.status == -3);

            // 如果需要填写资料或实名认证，弹出提示弹窗
            if (needFillProfile || needRealNameAuth) {
                // A null message leaves the dialog with its own default content.
                showTipDialog(null);
            } else {
                cards.get(index).showOperateTip();
            }
        }
    }

    @Override
    public void onScreenSelected(int screenIndex) {
        // Selecting the current screen again skips all of the work below.
        if (currentIndex != screenIndex) {
            // 页面发生了滚动，停止播放录音
            if (VoiceManager.getInstance().isPlaying()) {
                VoiceManager.getInstance().stopPlayback();
            }

            currentIndex = screenIndex;
            // The second-to-last screen is the last user card, so the trailing card is refreshed
            // one step early; with a max screen count of 6 that is index 6 - 2 = 4.
            if (screenIndex == scrollLayout.getMaxScreenCount() - 2) {
                // Only the trailing card matching the account's VIP flag was created, so only that
                // one is refreshed.
                if (memberCard != null && AccountManager.getInstance().getAccount().isVip) {
                    memberCard.refreshAdapter();
                } else if (nextCard != null && !AccountManager.getInstance().getAccount().isVip) {
                    nextCard.updateViewData();
                }
            }
            // Below the last screen the next card's photos are preloaded, unless the next screen
            // is the trailing card, which the size check excludes.
            if (screenIndex < scrollLayout.getMaxScreenCount() - 1) {
                // 预加载下一张卡片的照片
                if (screenIndex + 1 < cards.size()) {
                    // Marking first makes bindPhotos load the photos; onDataLoaded marks only the
                    // first two, so card 2 is marked here when screen 1 is selected.
                    cards.get(screenIndex + 1).markPicturesChanged();
                    cards.get(screenIndex + 1).bindPhotos();
                }
                // 刷新当前卡片的 blur
                cards.get(screenIndex).refreshBlurForPage();
            } else if (screenIndex == scrollLayout.getMaxScreenCount() - 1) {
                // 滑到最后一页（非会员卡片）时通知该卡片
                if (nextCard != null) {
                    // The last screen is the trailing card, so nothing is preloaded.
                    nextCard.notifyPictureClick();
                }
            }
        }
    }

    @Override
    public void onScrolling(int screenIndex) {

    }

    @Override
    public void initOthers() {
        // 添加点击事件监听器
        operationLayout.setOnClickListener(this);
        tryButton.setOnClickListener(this);
        fillButton.setOnClickListener(this);
        // A tab switch detaches this fragment and destroys its view with the cards; the view made
        // again on return shows the day's data already loaded, which onLazyLoad does not reload.
        if (data != null) {
            onDataLoaded(data);
        }
    }

    @Override
    public void onLazyLoad() {
        // 恢复背景
        refreshBackground();
        // Loads when a VIP purchase asked for it, or when nothing is loaded and no empty or error
        // view is shown; after an empty result or an error only the retry button reloads.
        if (reloadPending || (data == null && noMatchLayout.getVisibility() == View.GONE)) {
            showDefaultLoading();
            // The flag is cleared before the request, so a later broadcast can set it again.
            reloadPending = false;
            presenter.loadRecommendData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_try:
                // 重试
                showDefaultLoading();
                // Retry shows the loading state and calls the same presenter load as the first
                // load.
                presenter.loadRecommendData();
                break;
            case R.id.rl_operation:
                // 打开筛选条件页面
                LogReporter.sendViewLog(activity, 2009);
                // Opens the condition screen after sending a view log.
                Intent intent = new Intent(activity, RecommendConditionActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_fill_immediately:
                LogReporter.sendViewLog(activity, 1053);
                // 点击"立即填写"按钮，跳转到填写资料页面
                ProfileGuard.redirectIfIncomplete(activity);
                break;

        }
    }

    @Override
    public void onDataLoaded(RecommendData recommendData) {
        // A presenter callback can arrive after the activity is gone; it is dropped without
        // touching views.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The loading dialog is closed whether the result has users or not.
        dismissLoadingDialog();
        data = recommendData;
        // Null or empty visible data leads to the no-match view.
        if (data.visible != null && !data.visible.isEmpty()) {
            // 显示推荐数据
            updateHeaderStyle(true);
            // The whole stack is rebuilt, and the trailing card references are cleared so
            // onScreenSelected cannot reach a card from an earlier load.
            scrollLayout.removeAllScreens();
            cards.clear();
            memberCard = null;
            nextCard = null;
            scrollLayout.setVisibility(View.VISIBLE);
            noMatchLayout.setVisibility(View.GONE);
            // Set on every load so the scroll callbacks reach this fragment.
            scrollLayout.setOnScrollerListener(this);
            ZAAccount presenterAccount = AccountManager.getInstance().getAccount();
            // 照片解锁点击处理
            RecommendCard.LockedPhotoClickListener photoClickHandler = !presenterAccount.canLookPhotos
                    ? new RecommendCard.LockedPhotoClickListener() {
                        @Override
                        public void onLockedPhotoClick(int cardPosition) {
                            LogReporter.sendViewLog(activity, 1072);
                            showUploadAvatarDialog();
                        }
                    }
                    : null;

            // 资料完善提示：让用户自由浏览，点击操作按钮时提示 + 底部按钮浮现
            boolean needsFillProfile = RemarryApplication.getInstance().needsProfileCompletion();
            // Both handlers exist only while the profile is incomplete and are shared by every
            // card.
            View.OnClickListener lockClickHandler = null;
            RecommendCard.BottomButtonListener btnHandler = null;
            if (needsFillProfile) {
                lockClickHandler = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // Like, dislike and chat show the fill dialog, chat with its own message;
                        // any other locked view redirects straight to the profile page.
                        if (id == R.id.btn_like || id == R.id.btn_not_like || id == R.id.btn_chat) {
                            LogReporter.sendViewLog(activity, 1051);
                            if (id == R.id.btn_chat) {
                                showTipDialog(getString(R.string.fill_extra_profile_dialog_tip2));
                            } else {
                                showTipDialog(null);
                            }
                        } else {
                            LogReporter.sendViewLog(activity, 1052);
                            ProfileGuard.redirectIfIncomplete(activity);
                        }
                    }
                };
                btnHandler = new RecommendCard.BottomButtonListener() {
                    @Override
                    public void show() {
                        // The cards call these to slide the fill button in or out.
                        showFillButton();
                    }

                    @Override
                    public void hide() {
                        hideFillButton();
                    }

                    @Override
                    public boolean isShown() {
                        return fillButton.getVisibility() == View.VISIBLE;
                    }
                };
            }

            // Builds one card per visible user, in list order.
            for (int i = 0, size = data.visible.size(); i < size; i++) {
                RecommendCard card = new RecommendCard(activity, scrollLayout);
                // 前2张卡片标记需要加载照片
                if (i < 2) {
                    // Only cards 0 and 1 load photos up front; later cards are marked when the
                    // screen before them is selected.
                    card.markPicturesChanged();
                }
                // 设置照片点击锁定回调并锁定照片
                if (!presenterAccount.canLookPhotos) {
                    // The handler is non-null on this branch, because both depend on the same
                    // canLookPhotos flag.
                    card.setOnLockedPhotoClickListener(photoClickHandler);
                    card.lockPhotos();
                }
                card.setCallback(this);
                card.setUserVo(data.visible.get(i));
                card.setGravity(Gravity.CENTER);
                card.setOnScrollTriggerListener(new RecommendCard.OnScrollTriggerListener() {
                    @Override
                    public void onScrollTriggered(int position) {
                        // Reports the card's position to the presenter when that card triggers the
                        // scroll event.
                        presenter.recordVisit2(position);
                    }
                });
                // Adding at index i keeps the screen index equal to the list index, which
                // cards.get(screenIndex) relies on.
                scrollLayout.addView(card, i);
                cards.add(card);
                if (needsFillProfile) {
                    card.setOnContentLockClickListener(lockClickHandler);
                    card.setShowBottomButtonListener(btnHandler);
                    // Content stays locked under an overlay with this text until the profile is
                    // complete.
                    card.showLockOverlays(getString(R.string.fill_extra_profile_before_look));
                }
                // 刷新第一张卡片的 blur
                cards.get(0).refreshBlurForPage();
            }
            if (needsFillProfile) {
                // INVISIBLE keeps the button's space; the show animation makes it visible.
                fillButton.setVisibility(View.INVISIBLE);
            }
            // 尾部卡片（会员/非会员）
            if (AccountManager.getInstance().getAccount().isVip) {
                // The member card receives the whole data, while the next card gets only the
                // locked data and remaining seconds.
                memberCard = new RecommendMemberNextCard(activity);
                memberCard.setUserVo(data);
                scrollLayout.addView(memberCard);
            } else {
                nextCard = new RecommendNextCard(activity);
                nextCard.setData(data.locked, data.remainSeconds);
                nextCard.setCallback(this);
                scrollLayout.addView(nextCard);
            }
        } else {
            // 没有数据
            updateHeaderStyle(false);
            // An empty result hides retry, unlike onRefresh, so the user cannot re-request an
            // empty day from this view.
            scrollLayout.setVisibility(View.GONE);
            noMatchLayout.setVisibility(View.VISIBLE);
            tryButton.setVisibility(View.GONE);
            tipImage.setBackgroundResource(R.mipmap.bg_no_match);
            tipText.setText(R.string.tv_remarry_no_match);
            LogReporter.sendViewLog(activity, 2008);
        }
    }

    @Override
    public void onRefresh() {
        // Network failure path: shows the error view with retry and a toast.
        updateHeaderStyle(false);
        dismissLoadingDialog();
        scrollLayout.setVisibility(View.GONE);
        noMatchLayout.setVisibility(View.VISIBLE);
        tryButton.setVisibility(View.VISIBLE);
        tipImage.setBackgroundResource(R.mipmap.bg_network_error);
        tipText.setText(R.string.network_error_tip);
        ToastUtil.show(activity, R.string.network_error_tip);
    }

    @Override
    public void onPictureUrl(String url) {
        // 更新 background
        if (!TextUtils.isEmpty(url)) {
            // Empty URLs are ignored so the previous background stays; the URL is kept so
            // refreshBackground can request it again.
            imageUrl = url;
            // Only the newest URL stays queued; an older message not yet handled is dropped.
            handler.removeMessages(1);
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = url;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onHeaderChanged(boolean visible) {
        // Cards can hide the header while they scroll and show it again.
        headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // 当前卡片滚动到顶部
    public void startCurrentCard() {
        if (currentIndex < cards.size()) {
            // Scrolls the card on the current screen to its top; nothing happens when the current
            // screen is the trailing card.
            cards.get(currentIndex).scrollToTop();
        }
    }

    // 解锁已锁定照片的卡片
    public void resumeCards() {
        for (RecommendCard card : cards) {
            // Only cards that are still locked are unlocked.
            if (card.isPhotoLocked()) {
                card.unlockPhotos();
            }
        }
    }

    // 隐藏立即填写按钮，并重置已显示锁定的卡片
    public void pauseCards() {
        // GONE here, unlike the INVISIBLE used elsewhere; the button slides in again through the
        // show animation.
        fillButton.setVisibility(View.GONE);
        for (RecommendCard card : cards) {
            if (card.isLockShown()) {
                card.resetLocks();
            }
        }
    }

    /**
     * Handles only what 1, posted by onPictureUrl with the URL in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The URL is rebuilt by ImageUrlUtil before being passed to ImageLoader.
                    String url = ImageUrlUtil.buildImageUrl((String) msg.obj, 3);
                    ImageLoader.getInstance().load(activity, url, 20, new ImageLoadCallback() {
                        @Override
                        public void onLoaded(Drawable drawable) {
                            if (drawable != null) {
                                try {
                                    // 保存结果，用于之后恢复背景
                                    blurredDrawable = drawable;
                                    if (!hidden) {
                                        // 当前可见，立即应用
                                        backgroundView.setImageDrawable(drawable);
                                        // The header turns transparent only once a background
                                        // image is shown.
                                        setHeaderBackground(R.color.transparent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Reuses the stored image, or requests imageUrl again; onPictureUrl ignores it while it is
     * still null or empty.
     */
    private void refreshBackground() {
        if (blurredDrawable != null) {
            // 直接恢复上次加载的背景
            backgroundView.setImageDrawable(blurredDrawable);
        } else {
            onPictureUrl(imageUrl);
        }
    }

    private void showUploadAvatarDialog() {
        // 检查是否需要填写完整资料
        ZAAccount account = AccountManager.getInstance().getAccount();
        // Same fill-profile check as onScreenSettled, but without the real-name check.
        boolean needFillProfile = account != null && account.needFillUserInfo;

        if (needFillProfile) {
            // 需要先填写完整资料，弹出"填写资料"提示
            showTipDialog(getString(R.string.fill_extra_profile_dialog_tip3));
        } else {
            // 正常的上传头像提示 - 复用成员变量避免重复创建
            if (uploadDialog == null) {
                // Built once with its confirm callback, then reused on each locked-photo click.
                uploadDialog = new CommonDialog(activity, activity.getString(R.string.dialog_upload_avatar_title),
                        activity.getString(R.string.dialog_upload_avatar_content));
                uploadDialog.setCallback(new BaseDialog.Callback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(activity, UploadAvatarActivity.class);
                        // The extra marks that the upload was started from a recommend card photo.
                        intent.putExtra("is_from_recommend_card_photo", true);
                        startActivity(intent);
                    }
                });
            }
            // Repeated clicks while the dialog is open do not show it again.
            if (!uploadDialog.isShowing()) {
                uploadDialog.show();
            }
        }
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with an empty action are ignored.
            if (!TextUtils.isEmpty(intent.getAction())) {
                if ("refresh_data".equals(intent.getAction())) {
                    // 收到刷新广播后重新加载数据
                    presenter.loadRecommendData();
                } else if ("buy_remarriage_vip_success".equals(intent.getAction())) {
                    // VIP 购买成功后，设置标记，下次加载时刷新
                    reloadPending = true;
                } else if ("question_answered".equals(intent.getAction())) {
                    // 回答问题后，通知对应用户的卡片
                    int answeredUid = intent.getIntExtra("uid", 0);
                    // A missing uid reads as 0; every card whose uid matches is notified.
                    for (RecommendCard card : cards) {
                        if (answeredUid == card.visibleData.uid) {
                            card.onQuestionAnswered();
                        }
                    }
                }
            }
        }
    }

    private void showFillButton() {
        if (showAnimation == null) {
            // Created and given its listener once; later calls reuse it.
            showAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_btn_show_up);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Made visible at the start so the show animation can be seen.
                    fillButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // Starts the animation again even if the button is already shown.
        fillButton.startAnimation(showAnimation);
    }

    private void hideFillButton() {
        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_btn_drop_down);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden only when the drop animation ends, so the motion stays visible.
                    fillButton.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        fillButton.startAnimation(hideAnimation);

    }


    /**
     * 显示资料完善提示弹窗
     * 
     * @param customMsg 提示内容，可为 null
     */
    private void showTipDialog(String customMsg) {
        // The dialog and its callback are created once and reused.
        if (tipDialog == null) {
            tipDialog = new FillProfileDialog(activity);
            tipDialog.setCallback(new BaseDialog.Callback() {
                @Override
                public void onCancel() {
                    // 取消时不做处理
                }

                @Override
                public void onConfirm() {
                    // 确认后跳转到填写资料页面
                    LogReporter.sendViewLog(activity, 1056);
                    ProfileGuard.redirectIfIncomplete(activity);
                }
            });
        }

        // 如果对话框已经显示，直接更新内容
        if (tipDialog.isShowing()) {
            // An open dialog only gets new content; otherwise it is shown first and given content
            // after, in that order.
            tipDialog.setContent(customMsg);
        } else {
            tipDialog.show();
            tipDialog.setContent(customMsg);
        }
    }

    // 根据有无数据，更新 header 样式：有数据时白色样式，无数据时黑色样式
    private void updateHeaderStyle(boolean hasData) {
        // Called with true from onDataLoaded and with false from both the empty and the error
        // paths.
        if (hasData) {
            // 有数据时，使用白色样式
            headerLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
            int whiteColor = ContextCompat.getColor(activity, R.color.white);
            titleView.setTextColor(whiteColor);
            operationTitleView.setTextColor(whiteColor);
            operationIconView.setImageResource(R.drawable.btn_condition_selector);
        } else {
            // 无数据时，使用原来的黑色样式
            headerLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.title_bg));
            int blackColor = ContextCompat.getColor(activity, R.color.black);
            titleView.setTextColor(blackColor);
            operationTitleView.setTextColor(blackColor);
            operationIconView.setImageResource(R.mipmap.icon_condition_sel);
        }
    }

}
