/*
 * Hosts the five bottom-tab screens and keeps their shared parts in step: the tab bar's red dots,
 * the header and title, and the cached account. initData builds the fragment list and the
 * presenters. initViews attaches the fragments, starts the first loads and registers a broadcast
 * receiver. Each tab change detaches the old fragment, attaches the new one and triggers its lazy
 * load. Presenter callbacks, broadcasts and EventBus events all lead back to refreshing the dots
 * or reloading my info, and onDestroy undoes the registrations and resets several process-wide
 * helpers.
 */
package com.jieli.remarry;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.activity.PhotoUploadActivity;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.ActivityStack;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.base.util.PermissionUtil;
import com.jieli.remarry.base.util.PrefUtil;
import com.jieli.remarry.base.util.TimeFormatUtils;
import com.jieli.remarry.dialog.UpgradeDialog;
import com.jieli.remarry.entity.UpgradeInfoEntity;
import com.jieli.remarry.event.AccountUpdatedEvent;
import com.jieli.remarry.event.EnabledHolder;
import com.jieli.remarry.event.UserInfoFilledEvent;
import com.jieli.remarry.event.PhotoUploadedEvent;
import com.jieli.remarry.event.PhotoChangedEvent;
import com.jieli.remarry.im.ImManager;
import com.jieli.remarry.im.custom.ChatNotifyHelper;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.settings.notify.CommonPrefs;
import com.jieli.remarry.settings.notify.UpgradePrefs;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.identify.AuthenticationActivity;
import com.jieli.remarry.ui.message.MessageFragment;
import com.jieli.remarry.ui.message.qachat.QaMessageHelper;
import com.jieli.remarry.ui.my.MyFragment;
import com.jieli.remarry.ui.my.callback.MyInfoCallback;
import com.jieli.remarry.ui.my.callback.UpgradeCallback;
import com.jieli.remarry.ui.my.entity.MyInfo;
import com.jieli.remarry.ui.my.presenter.MyInfoPresenter;
import com.jieli.remarry.ui.my.presenter.UpgradePresenter;
import com.jieli.remarry.ui.opinion.OpinionFragment;
import com.jieli.remarry.ui.payment.ProductFragment;
import com.jieli.remarry.ui.recommend.RecommendFragment;
import com.jieli.remarry.ui.settings.presenter.PushSettingsPresenter;
import com.jieli.remarry.util.DictionaryManager;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.util.SensitiveWords;
import com.jieli.remarry.util.download.DownloadService;
import com.jieli.remarry.widget.BottomTabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面
 */
public class MainActivity extends PhotoUploadActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ChatNotifyHelper.ChatNotifyListener, MyInfoCallback,
        UpgradeCallback {

    private BottomTabLayout tabLayout;

    /**
     * Window in milliseconds within which a second back press leaves the app.
     */
    private final long BACK_PRESS_INTERVAL = 2000;

    /**
     * The order is fixed in initData: 0 recommend, 1 opinion, 2 message, 3 product, 4 my. The
     * casts and get(n) calls elsewhere rely on these positions.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    /**
     * selectedIndex is the tab currently attached. lastSelectedIndex is the one onResume re-checks
     * and lazy-loads, and it can also be set from outside through setLastSelectedIndex.
     */
    private int selectedIndex = 0;
    private int lastSelectedIndex = 0;

    /**
     * Negative until the first back press, so that first press always shows the exit hint.
     */
    private long lastBackPressTime = -1;

    private UpgradePresenter myHeaderPresenter;
    private MyInfoPresenter myPresenter;

    /**
     * Routes the actions registered in initViews: a message-count refresh, a my-info reload after
     * a profile edit or a VIP purchase, and the opinion red dot. Any other action is ignored.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("DIVORCE_MSG_COUNT_FRESH".equals(intent.getAction())) {
                refreshMessageCount();
            } else if ("DIVORCE_MODIFY_USER_INFO".equals(intent.getAction()) ||
                    "buy_remarriage_vip_success".equals(intent.getAction())) {
                myPresenter.loadMyInfo();
            } else if ("DIVORCE_OPINION_PRAISE_DOT_FRESH".equals(intent.getAction())) {
                refreshOpinionDot();
            }
        }
    };

    /**
     * Kept only so onDestroy can dismiss the dialog if it is still showing.
     */
    private UpgradeDialog upgradeDialog;

    private PushSettingsPresenter settingsHelper;

    /**
     * The message tab shows chats and visitors as one number; for example, 3 unread chats plus 2
     * new visitors gives a dot of 5.
     */
    private void refreshMessageCount() {
        int msgCount = ImManager.getUnreadCount();
        int visitorCount = CommonPrefs.getInstance().getVisitorCount();
        tabLayout.setRedDotCount(BottomTabLayout.TabType.MESSAGE, msgCount + visitorCount);
    }

    /**
     * The flag is set in onPraiseChanged. This method only reads it, so the dot stays until the
     * preference is cleared somewhere else.
     */
    private void refreshOpinionDot() {
        if (PrefUtil.getBoolean(this, "OPINION_PRAISE_RED_DOT", false)) {
            tabLayout.showRedDot(BottomTabLayout.TabType.OPINION);
        } else {
            tabLayout.hideRedDot(BottomTabLayout.TabType.OPINION);
        }
    }

    /**
     * Runs for the launching intent in onCreate and again for each new intent in onNewIntent, with
     * this activity passed as the listener.
     */
    private void handleNotifyIntent(Intent intent) {
        final String notifyData = intent.getStringExtra("notify_data");
        ChatNotifyHelper.handleNotifyData(this, notifyData, this);
    }

    private boolean reasonUnpassPending; // 我的tab小红点是否待清除
    private boolean isTabBarHidden; //隐藏TabBar

    @Override
    public void initData() {
        setTitle(R.string.app_name);
        // The order of these adds fixes the tab indexes. The presenters created below are used by
        // initViews, so this method must run before it.
        this.fragments.add(new RecommendFragment());

        this.fragments.add(new OpinionFragment());
        this.fragments.add(new MessageFragment());
        this.fragments.add(new ProductFragment());

        this.fragments.add(new MyFragment());

        // Paired with the unregister in onDestroy, and needed for the @Subscribe methods below.
        EventBus.getDefault().register(this);

        myHeaderPresenter = new UpgradePresenter(this, this);
        myPresenter = new MyInfoPresenter(this, this);

        settingsHelper = new PushSettingsPresenter(this);
    }

    @Override
    public void setLastSelectedIndex(int lastSelectedIndex) {
        this.lastSelectedIndex = lastSelectedIndex;
    }

    @Override
    public void onPraiseChanged(int count, boolean newPraise) {
        // The count is stored before broadcasting because refreshMessageCount reads it back from
        // CommonPrefs. A false newPraise leaves an earlier true flag in place.
        CommonPrefs.getInstance().setVisitorCount(count);
        // 存入红点标识, 消息界面显示小红点
        sendBroadcast(new Intent("DIVORCE_MSG_COUNT_FRESH"));

        if (newPraise) {
            PrefUtil.put(this, "OPINION_PRAISE_RED_DOT", newPraise);
        }

        // 通知观点界面更新点赞
        sendBroadcast(new Intent("DIVORCE_OPINION_PRAISE_DOT_FRESH"));
    }

    //这个方法，是用来解决输入法造成的内存泄漏问题
    public void fixInputMethodLeak(Context context) {
        // 目标要处理的几个View
        // 发现当InputMethodManager 被 finish的activity引用时，判断一下，对应activity中哪个view的mContext是它，将这个view进行clear
        if (context == null) {
            return;
        }

        // Walks three hidden fields of the input method manager by reflection. A field holding a
        // view of the given context is set to null, but the first field holding a view of another
        // context ends the whole loop, so later fields are not checked. A reflection failure on
        // one field is printed and the loop moves to the next field.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodManager == null) {
            return;
        }

        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = inputMethodManager.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }// 反射
                obj_get = f.get(inputMethodManager);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == context) {
                        // 将引用该context的view置空
                        f.set(inputMethodManager, null);
                    } else {
                        // 不是已经被销毁的activity的view，则跳过处理
                        return;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    // 升级回调
    @Override
    public void onUpgradeLoaded(UpgradeInfoEntity upgrade) {
        // The flag is stored whatever the answer. When no dialog is shown, the user-info check
        // follows, unless the launch came from registration.
        UpgradePrefs.getInstance().setHasNewVersion(upgrade.hasNewVersion);
        if (upgrade.hasNewVersion) {
            // 弹出升级对话框
            upgradeDialog = new UpgradeDialog(this, upgrade);
            upgradeDialog.show();
        } else {
            if (!getIntent().getBooleanExtra("is_from_register", false)) {
                myPresenter.checkUserInfo();
            }
        }
    }

    //更新个人信息
    @Override
    public void onInfoLoaded(MyInfo info) {
        // A main screen destroyed meanwhile (say by a log-out) drops its late answer, which would
        // otherwise write the old session's avatar, nickname and VIP flag into the current account.
        if (info != null && !isDestroyed()) {
            // The size check and the instanceof guard keep a shorter or reordered list from
            // throwing; position 4 is the my tab.
            if (fragments.size() > 4) {
                Fragment fragment = fragments.get(4);
                if (fragment instanceof MyFragment) {
                    ((MyFragment) fragment).updateInfo(info);
                }
            }

            ZAAccount account = AccountManager.getInstance().getAccount();
            if (account != null) {
                account.avatar = info.avatar;
                // VIP only moves from false to true here. An account already marked VIP keeps that
                // mark even if the answer's flag is false.
                if (!account.isVip) {
                    account.isVip = info.isDivorceVip;
                }
                account.nickName = info.nickname;
                // Writes the account back through the manager, then posts AccountUpdatedEvent so
                // subscribers re-read it.
                AccountManager.getInstance().setAccount(account);
                EventBus.getDefault().post(new AccountUpdatedEvent());
            }
        }

        // Sent even when info is null or the activity is gone, so the message dot still refreshes.
        sendBroadcast(new Intent("DIVORCE_MSG_COUNT_FRESH"));
    }

    @Override
    public void onFailed(String msg) {
        // Same fallback as a no-upgrade answer: after the error toast, the user-info check still
        // runs unless the launch came from registration.
        showShortToast(msg);

        if (!getIntent().getBooleanExtra("is_from_register", false)) {
            myPresenter.checkUserInfo();
        }
    }

    /**
     * Showing the bar always restarts the current recommend card first. Hiding it only stores the
     * flag and shows the back-to-top button. onCheckedChanged calls this with false on every tab
     * change.
     */
    public void setTabBarHidden(boolean h) {
        // 没有隐藏的话就先startCurrentCard到推荐列表
        if (!h) {
            ((RecommendFragment) fragments.get(0)).startCurrentCard();
        }

        isTabBarHidden = h;
        tabLayout.setBackTopVisible(h);
    }

    @Override
    public void initListeners() {
        tabLayout = (BottomTabLayout) findView(R.id.bottom_tab);
    }

    @Override
    public void initViews() {
        for (BaseFragment fragment : this.fragments) {
            // Only the recommend fragment passes true as the second argument.
            addFragment(fragment, fragment instanceof RecommendFragment, false);
        }

        // Relies on the presenters from initData and on the fragments added above.
        myPresenter.loadMyInfo();
        myPresenter.loadRedDots();
        // 检查升级
        myHeaderPresenter.checkUpgrade();

        // 如果需要的话，请求敏感词词典
        ZAAccount account = AccountManager.getInstance().getAccount();
        // The dictionary is fetched only when the account's version says a filter is needed.
        if (account != null && SensitiveWords.needsFilter(account.sensitiveVersion)) {
            myPresenter.loadSensitiveWords(account.sensitiveVersion);
        }

        //注册广播，未读消息数量
        IntentFilter pushFilter = new IntentFilter();
        pushFilter.addAction("DIVORCE_MSG_COUNT_FRESH");
        pushFilter.addAction("DIVORCE_OPINION_PRAISE_DOT_FRESH");
        pushFilter.addAction("DIVORCE_MODIFY_USER_INFO");
        // 支付成功后刷新个人信息状态
        pushFilter.addAction("buy_remarriage_vip_success");
        // Unregistered in onDestroy, which also nulls the field.
        registerReceiver(messageReceiver, pushFilter);

        LogReporter.sendViewLog(this, 2001);

        settingsHelper.loadSettings();

        // 用支付宝的getLaunchIntentForPackage方法判断app是否安装
        PackageManager pak = this.getPackageManager();
        // Logs 1 when the package has a launch intent, meaning it is installed, and 0 otherwise.
        LogReporter.sendViewLogWithType(this, 6008,
                pak.getLaunchIntentForPackage("com.eg.android.AlipayGphone") == null ? 0 : 1);
    }

    @Override
    public void initOthers() {
        tabLayout.setOnCheckedChangeListener(this);
        tabLayout.setOnClickListener(this);
    }

    @Override
    public void bindViews() {
        // Waits 500 ms after binding, then opens the authentication screen only if the guide flag
        // is set in the user prefs.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UserDataPrefs.getInstance().isGuideAuth()) {
                    Intent intent = new Intent(MainActivity.this, AuthenticationActivity.class);
                    // 是否是老用户引导认证
                    intent.putExtra("oldUserFirstAuth", true);
                    startActivity(intent);
                }
            }
        }, 500);
    }

    @Override
    protected int getContainerId() {
        return R.id.layout_content;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public void onBackPressed() {
        // 在下载，后退
        if (DownloadService.isDownloading) {
            // While a download runs, back finishes nothing; the task just moves to the background.
            moveTaskToBack(false);
        }
        // 正常后退逻辑
        else {
            long now = System.currentTimeMillis();

            // Example: a press at 10000 ms is stored and shows the hint. A press at 11500 (1500 <
            // 2000) finishes all activities. A press at 12500 instead (2500 ≥ 2000) would show the
            // hint again and restart the window.
            if (lastBackPressTime < 0 || (now - lastBackPressTime) >= BACK_PRESS_INTERVAL) {
                lastBackPressTime = now;
                showShortToast(R.string.click_back_again_to_exit);
            } else {
                ActivityStack.getInstance()
                        .finishAll(false);
            }
        }
    }

    @Override
    @Instrumented
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        VdsAgent.onCheckedChanged(this, group, checkedId);
        // The outgoing tab is detached before the switch. An id outside the five cases leaves
        // selectedIndex unchanged, so the same fragment is attached again below.
        if (selectedIndex != -1) {
            detachFragment(fragments.get(selectedIndex));
        }
        setTabBarHidden(false);
        switch (checkedId) {
            case R.id.tab_recommend_rb:
                hideHeader();
                selectedIndex = 0;
                // 主界面推荐页
                LogReporter.sendViewLog(this, 2002);
                break;
            case R.id.tab_opinion_rb:
                showHeader();
                setTitle(R.string.remarriage_tab_opinion);
                selectedIndex = 1;
                break;
            case R.id.tab_message_rb:
                showHeader();
                setTitle(R.string.remarriage_tab_message);
                selectedIndex = 2;
                LogReporter.sendViewLog(this, 3001);
                break;
            case R.id.tab_vip_rb:
                showHeader();
                setTitle(R.string.title_member);
                selectedIndex = 3;
                LogReporter.sendViewLog(this, 7001);
                break;
            case R.id.tab_my_rb:
                hideHeader();
                selectedIndex = 4;
                // Opening the my tab clears its pending red dot once and records in prefs the time
                // it was cleared.
                if (reasonUnpassPending) {
                    tabLayout.hideRedDot(BottomTabLayout.TabType.MY);
                    PrefUtil.put(
                            this,
                            "DIVORCE_REASON_UNPASS_TIME",
                            TimeFormatUtils.getCurrentTime()
                    );
                    reasonUnpassPending = false;
                }
                LogReporter.sendViewLog(this, 4001);
                break;
        }
        if (selectedIndex != -1) {
            lastSelectedIndex = selectedIndex;
            // The tab's view must exist before its lazy load, so the attach runs first and at once.
            attachFragment(fragments.get(selectedIndex));
            getSupportFragmentManager().executePendingTransactions();
            fragments.get(selectedIndex).onLazyLoad();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_back_top:
                // Restores the bar if it was hidden, then checks the recommend tab.
                if (isTabBarHidden) {
                    setTabBarHidden(false);
                }
                tabLayout.setBtnCheck(BottomTabLayout.TabType.RECOMMEND);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The notification payload is handled before the base onCreate runs.
        handleNotifyIntent(getIntent());

        if (savedInstanceState != null) {
            // A saved index takes priority; without one, selectedIndex falls back to
            // lastSelectedIndex.
            selectedIndex = savedInstanceState.getInt("PRV_SEL_INDEX", lastSelectedIndex);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_layout);

        LogReporter.sendViewLog(this, 1030);

        // Tells other EventBus subscribers that an EnabledHolder is on.
        EventBus.getDefault().post(new EnabledHolder(true));

        // 动态申请写权限
        permissionHelper.request(getString(R.string.sdcard_permission), new PermissionUtil.PermissionCallback() {

                    // Both outcomes only log; nothing in this class waits on the storage
                    // permission.
                    @Override
                    public void onGranted(String... permissions) {
                        Log.e("=====", "doAfterGrand");
                    }

                    @Override
                    public void onDenied(String... permissions) {
                        Log.e("=====", "doAfterDenied");
                    }
                },
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The UnionPay screen answers this activity, so its result is handed to the product tab.
        // Requests a fragment made itself carry its index in the upper bits and reach it through super.
        if ((requestCode & 0xffff0000) == 0) {
            // Example: a request code of 100 has zero upper bits and reaches the product tab,
            // while 0x10064 has upper bits set and is left to the base class.
            fragments.get(3).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a still-visible upgrade dialog so it does not outlive the window.
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
        // Releases ImManager and clears the Q&A cache, the dictionaries, the Retrofit client and
        // this context's image requests and cache.
        ImManager.release();
        QaMessageHelper.clearCache();
        DictionaryManager.getInstance().clear();

        RetrofitClient.reset();

        ImageLoader.getInstance().cancelRequests(this);
        ImageLoader.getInstance().clearCache(this);

        EventBus.getDefault().unregister(this);
        // The field is nulled after unregistering, so this path unregisters the receiver at most
        // once.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }

        // Runs last, once everything else is released, against this activity's own context.
        fixInputMethodLeak(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFillExtraProfileEvent(UserInfoFilledEvent event) {
        ((RecommendFragment) fragments.get(0)).pauseCards();
        fragments.get(1).onLazyLoad();
        fragments.get(2).onLazyLoad();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadAvatarEvent(PhotoUploadedEvent event) {
        // Expects a logged-in account; it is marked as able to view photos before the cards
        // resume.
        AccountManager.getInstance().getAccount().canLookPhotos = true;
        ((RecommendFragment) fragments.get(0)).resumeCards();

        //更新下原来的资料吧
        myPresenter.loadMyInfo();
    }

    /** Photos or the avatar changed in profile editing: reloads my info, as DIVORCE_MODIFY_USER_INFO does. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoChangedEvent(PhotoChangedEvent event) {
        myPresenter.loadMyInfo();
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        handleNotifyIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only tabs 0, 1 and 2 get header or check handling here; tabs 3 and 4 are only
        // lazy-loaded again.
        if (lastSelectedIndex == 0) {
            hideHeader();
        } else if (lastSelectedIndex == 2) {
            tabLayout.setBtnCheck(BottomTabLayout.TabType.MESSAGE);
        } else if (lastSelectedIndex == 1) {
            tabLayout.setBtnCheck(BottomTabLayout.TabType.OPINION);
        }

        fragments.get(lastSelectedIndex)
                .onLazyLoad();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate under the same key.
        outState.putInt("PRV_SEL_INDEX", selectedIndex);
    }
}
