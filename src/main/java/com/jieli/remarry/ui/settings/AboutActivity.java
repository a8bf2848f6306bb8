/*
 * Shows the about screen: current version, a check-for-upgrade row, rating, bad-info reporting,
 * terms and contact entries. Views are found in initListeners, styled and filled in initViews, and
 * wired to the single onClick handler in initOthers, so initListeners must run before the other
 * two. Tapping check-version shows a loading dialog and asks UpgradePresenter. Its answer comes
 * back through onUpgradeLoaded or onFailed, which dismiss that dialog and either store the
 * new-version flag and open an UpgradeDialog or show a toast. The dialog is kept in a field so
 * onDestroy can dismiss it.
 */
package com.jieli.remarry.ui.settings;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.util.VersionUtil;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.base.widget.commonbackground.BackgroundStateBuilder;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundFactory;
import com.jieli.remarry.dialog.UpgradeDialog;
import com.jieli.remarry.entity.UpgradeInfoEntity;
import com.jieli.remarry.settings.notify.UpgradePrefs;
import com.jieli.remarry.ui.my.callback.UpgradeCallback;
import com.jieli.remarry.ui.my.presenter.UpgradePresenter;
import com.jieli.remarry.ui.register_login.HtmlActivity;
import com.jieli.remarry.util.LogReporter;

/**
 * @desc   : 关于
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener, UpgradeCallback {

    private LinearLayout contentLayout4;
    private View copyrightView, copyrightHideView;
    private TextView gradeItem;
    private TextView currentVersionText, badInfoReportItem;
    private LinearLayout checkVersionItem;
    private ImageView newVersionRedDot;
    private TextView contactText, serviceHideText, serviceText;

    private UpgradePresenter upgradePresenter;
    /**
     * Kept so onDestroy can dismiss an upgrade dialog that is still showing, instead of leaving it
     * attached to a finished activity.
     */
    private UpgradeDialog upgradeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_layout);
    }

    @Override
    public void initData() {
        setTitle(R.string.about_remarry);
        setBackIcon(R.mipmap.icon_back, this);

        // This activity is both the Context and the UpgradeCallback, so results return to
        // onUpgradeLoaded and onFailed.
        upgradePresenter = new UpgradePresenter(this, this);
    }


    @Override
    public void onUpgradeLoaded(UpgradeInfoEntity entity) {
        // Saved before the UI changes, so the red dot set from UpgradePrefs in initViews matches
        // on the next visit.
        UpgradePrefs.getInstance().setHasNewVersion(entity.hasNewVersion);
        dismissLoadingDialog();
        if (entity.hasNewVersion) {
            newVersionRedDot.setVisibility(View.VISIBLE);
            // A new dialog is built for each check and replaces the field; onDestroy only
            // dismisses the latest one.
            upgradeDialog = new UpgradeDialog(this,entity);
            upgradeDialog.show();
        } else {
            newVersionRedDot.setVisibility(View.GONE);
            showLongToastRes(R.string.already_newest_version);
        }
    }

    @Override
    public void onFailed(String message) {
        // Closes the loading dialog opened in onClick before the check began.
        dismissLoadingDialog();
        showLongToastMessage(message);
    }

    @Override
    public void initListeners() {
        contentLayout4 = (LinearLayout) findView(R.id.ll_content);
        copyrightView = findView(R.id.copyright_view);
        copyrightHideView = findView(R.id.copyright_hide_view);

        gradeItem = (TextView) findView(R.id.item_goto_grade);
        currentVersionText = (TextView) findView(R.id.tv_cur_version);
        badInfoReportItem = (TextView) findView(R.id.item_bad_info_report);

        checkVersionItem = (LinearLayout) findView(R.id.item_check_new_version);
        newVersionRedDot = (ImageView) findView(R.id.iv_new_version_red_dot);


        contactText = (TextView) findView(R.id.contact_tv);
        serviceText = (TextView) findView(R.id.service_tv);
        serviceHideText = (TextView) findView(R.id.service_hide_tv);
    }

    @Override
    public void initViews() {
        // Pressed-state background for the check-version row: white normally, color_dedede while
        // touched, no border.
        BackgroundStateBuilder stateBuilder = CommonBackgroundFactory.newStateBuilder();
        stateBuilder.common().borderWidth(0).shapeType(1);
        stateBuilder.normal().backgroundColor(getResources().getColor(R.color.white));
        stateBuilder.pressed().backgroundColor(getResources().getColor(R.color.color_dedede));
        stateBuilder.into(checkVersionItem);

        // The red dot reflects the flag saved by the last check, before any new check runs.
        newVersionRedDot.setVisibility(UpgradePrefs.getInstance().hasNewVersion() ? View.VISIBLE : View.GONE);
        currentVersionText.setText(VersionUtil.getVersionName(this));
        // Posted to the decor view so it runs after layout, when getBottom and getTop hold real
        // positions; read directly during initViews they could still be zero.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (contentLayout4.getBottom() > copyrightView.getTop()) {
                    copyrightView.setVisibility(View.GONE);
                    copyrightHideView.setVisibility(View.VISIBLE);
                } else {
                    copyrightView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void initOthers() {
        gradeItem.setOnClickListener(this);
        badInfoReportItem.setOnClickListener(this);
        checkVersionItem.setOnClickListener(this);

        contactText.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        serviceHideText.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.item_goto_grade:
                LogReporter.sendViewLog(this, 6007);
                openMarket();
                break;
            case R.id.contact_tv:
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText("");
                ToastUtil.showToast(this,"已复制微信号");
                break;
            case R.id.item_bad_info_report:
                startActivity(new Intent(this, BadInfoReportActivity.class));
                break;
            case R.id.item_check_new_version:
                // The loading dialog shown here is dismissed in onUpgradeLoaded or onFailed.
                showDefaultLoading();
                upgradePresenter.checkUpgrade();
                break;
            case R.id.service_tv:
            // Both terms links, the visible one and the alternate one, open the same page.
            case R.id.service_hide_tv:
                openTerms();
                break;
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 打开应用市场
     */
    private void openMarket() {
        try {
            // Opens this app's own store page through the market: scheme, found by package name.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // startActivity throws when no app handles market: URIs; the catch below swallows it,
            // so the tap does nothing rather than crash.
            startActivity(marketIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * 打开使用条款
     */
    private void openTerms() {
        Intent intent = new Intent(this, HtmlActivity.class);
        intent.putExtra("title", "");
        // The terms page comes from the bundled assets as a file URL, so it loads without a
        // network; HtmlActivity gets it through the url extra.
        intent.putExtra("url", "file:///android_asset/terms.html");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where no check has found a new version, so no dialog was
        // ever built.
        if((null != upgradeDialog) && upgradeDialog.isShowing()){
            upgradeDialog.dismiss();
        }
    }
}
