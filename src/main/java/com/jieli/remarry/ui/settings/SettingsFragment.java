/*
 * Shows the account settings screen. Each row opens another screen or a confirm dialog, and the
 * cache row also shows the current cache size in megabytes. Clearing the cache runs in two phases.
 * Confirming clears the in-memory image cache on the main thread, then starts a background thread
 * that clears the voice and disk image caches and posts a private event over EventBus. The
 * fragment registers for that event in initViews and unregisters in onDestroy. The subscriber runs
 * on the main thread, where it hides the loading dialog, recomputes the size and shows a toast.
 */
package com.jieli.remarry.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.base.util.FileUtils;
import com.jieli.remarry.base.util.NameValidator;
import com.jieli.remarry.base.widget.commonbackground.BackgroundStateBuilder;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundFactory;
import com.jieli.remarry.dialog.CommonDialog;
import com.jieli.remarry.recorder.VoiceManager;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.util.LogoutHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends BaseFragment implements View.OnClickListener{

    private TextView modifyPhoneItem;
    private TextView modifyPasswordItem;
    private TextView pushSettingsItem;
    private TextView aboutItem;
    private TextView logoutItem;
    private LinearLayout clearCacheItem;
    private TextView cacheSizeText;

    /**
     * Both dialogs are built on first use and then kept and reused, so their callbacks are
     * attached only once.
     */
    private CommonDialog clearCacheDialog;
    private CommonDialog logoutDialog;

    /**
     * Guards against showing the same dialog twice when the row is tapped again while the dialog
     * is still open.
     */
    private void showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = new CommonDialog(activity, getString(R.string.logout),
                    getString(R.string.logout_tips));
            logoutDialog.setCallback(new BaseDialog.Callback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    // Only the confirm button logs out; cancel closes the dialog and does nothing
                    // else.
                    LogoutHelper.logout(activity);
                }
            });

        }
        if (!logoutDialog.isShowing()) {
            logoutDialog.show();
        }
    }

    private void showClearCacheDialog() {
        if (clearCacheDialog == null) {
            clearCacheDialog = new CommonDialog(activity, getString(R.string.clear_cache),
                    getString(R.string.confirm_clear_cache_tip));
            clearCacheDialog.setCallback(new BaseDialog.Callback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    // The loading dialog shown here is dismissed only by onEventMainThread, so the
                    // clear must always end by posting ClearCacheEvent.
                    showLoadingDialog(activity.getString(R.string.handling));
                    // The memory cache is cleared on the calling main thread, while the voice
                    // cache and disk image cache are cleared off it in the thread below.
                    ImageLoader.getInstance().clearMemoryCache(activity);
                    final Thread thread = new Thread() {
                        @Override
                        public void run() {
                            VoiceManager.getInstance().clearCache();
                            ImageLoader.getInstance().clearDiskCache(activity);
                            // Posted from the worker thread, but the subscriber asks for
                            // ThreadMode.MAIN, so its UI updates still run on the main thread.
                            EventBus.getDefault().post(new ClearCacheEvent());
                        }
                    };
                    thread.start();
                }
            });

        }
        if (!clearCacheDialog.isShowing()) {
            clearCacheDialog.show();
        }
    }

    /**
     * Adds the image disk-cache bytes to the voice cache bytes and divides by 1024 twice. For
     * example, 3,145,728 + 1,048,576 = 4,194,304 bytes gives 4.0, which is formatted and followed
     * by the megabyte unit string.
     */
    private CharSequence buildCacheSizeText() {
        final long imageCacheSize = FileUtils.getFileSize(ImageLoader.getInstance().getCacheDir(activity));
        final long voiceCacheSize = VoiceManager.getInstance().getCacheSize();
        // size in megabytes, two decimals
        return TextUtils.concat(
                NameValidator.formatNumber((imageCacheSize + voiceCacheSize) / 1024.0 / 1024.0, 2),
                activity.getString(R.string.M));
    }

    @Override
    public void initViews() {
        activity.setTitle(R.string.settings);
        // Must be paired with the unregister in onDestroy, or the fragment keeps receiving events
        // after it is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        // Fills the view fields that initListeners and initOthers use, so it must run before them
        // or they hit null fields.
        modifyPhoneItem = (TextView) findView(R.id.item_modify_phone);
        modifyPasswordItem = (TextView) findView(R.id.item_modify_password);
        clearCacheItem = (LinearLayout) findView(R.id.item_clear_cache);
        pushSettingsItem = (TextView) findView(R.id.item_push_settings);
        aboutItem = (TextView) findView(R.id.item_about_remarry);
        cacheSizeText = (TextView) findView(R.id.tv_cache_size);
        logoutItem = (TextView) findView(R.id.item_logout);
    }

    @Override
    public void initListeners() {
        // Gives the clear-cache row a white background that turns grey while pressed, with square
        // corners.
        final BackgroundStateBuilder builder = CommonBackgroundFactory.newStateBuilder();
        builder.commonState().setCornerRadius(0).setShapeType(1);
        builder.normalState().setSolidColor(getResources().getColor(R.color.white));
        builder.pressedState().setSolidColor(getResources().getColor(R.color.color_dedede));
        builder.applyTo(clearCacheItem);
        // Shows the size once at setup; it is refreshed only after a clear finishes.
        cacheSizeText.setText(buildCacheSizeText());
    }

    @Override
    public void initOthers() {
        modifyPhoneItem.setOnClickListener(this);
        modifyPasswordItem.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);
        pushSettingsItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        logoutItem.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Passes every click to the analytics agent before the click is handled.
        VdsAgent.onClick(this, v);
        // Each row's id picks its action. The modify-phone, modify-password and push-settings rows
        // also send a view log with their own fixed code. Back removes this fragment, and unknown
        // ids are ignored.
        switch (v.getId()) {
            case R.id.item_modify_phone:
                replaceFragment(ModifyPhoneStep1Fragment.class, null);
                LogReporter.sendViewLog(activity, 6001);
                break;
            case R.id.item_modify_password:
                replaceFragment(ModifyPasswordStep1Fragment.class, null);
                LogReporter.sendViewLog(activity, 6003);
                break;
            case R.id.item_clear_cache:
                showClearCacheDialog();
                break;
            case R.id.item_push_settings:
                openActivity(PushSettingsActivity.class, null);
                LogReporter.sendViewLog(activity, 6005);
                break;
            case R.id.item_about_remarry:
                openActivity(AboutActivity.class, null);
                break;
            case R.id.item_logout:
                showLogoutDialog();
                break;
            case R.id.rl_back:
                removeFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only the first time and then returns the same rootView, so the view
        // tree and its state survive the view being created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_settings_layout, container, false);

        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs once the background clear has finished. It removes the loading dialog from onConfirm
     * and shows the new, smaller cache size.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClearCacheEvent event) {
        dismissLoadingDialog();
        cacheSizeText.setText(buildCacheSizeText());
        showShortToast(R.string.clear_cache_done);
    }

    /**
     * A marker event with no fields; being private, it can only be posted and received inside this
     * fragment.
     */
    private static class ClearCacheEvent {

    }
}
