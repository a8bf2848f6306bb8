/*
 * Offers an app upgrade described by an UpgradeInfoEntity and starts DownloadService to fetch it.
 * For an optional upgrade, confirm closes the dialog and the download runs without progress in the
 * dialog, while cancel just closes. For a forced upgrade the dialog stays open, shows progress fed
 * by CountFlag events on the EventBus, offers a retry after a failure, and cancel finishes every
 * activity. Back and outside touches never close it.
 */
package com.jieli.remarry.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.base.ActivityStack;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.entity.UpgradeInfoEntity;
import com.jieli.remarry.event.CountFlag;
import com.jieli.remarry.util.download.DownloadService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpgradeDialog extends BaseDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private UpgradeInfoEntity upgradeInfo;
    private Button cancelButton, confirmButton;
    private TextView titleView, contentView, progressText;
    private ProgressBar progressBar;
    private LinearLayout progressLayout;

    /**
     * True only after a failure event has arrived, so the next confirm resets the progress display
     * before retrying; startDownload sets it back to false.
     */
    private boolean downloading;

    public UpgradeDialog(Context context, UpgradeInfoEntity upgradeInfo) {
        super(context);

        this.upgradeInfo = upgradeInfo;

        setOutsideCancelable(false);
        setCancelable(false);
    }

    @Override
    protected void setupWindow() {
        Window window = getWindow();

        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = RemarryApplication.getInstance().getScreenWidth() * 5 / 6;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    protected void bindViews() {
        progressLayout = (LinearLayout) findView(R.id.ll_progress);
        titleView = (TextView) findView(R.id.tv_title);
        contentView = (TextView) findView(R.id.tv_content);
        progressText = (TextView) findView(R.id.tv_progress);
        progressBar = (ProgressBar) findView(R.id.progressBar);
        cancelButton = (Button) findView(R.id.btn_cancel);
        confirmButton = (Button) findView(R.id.btn_confirm);
    }

    @Override
    protected void initViews() {
        titleView.setText(context.getString(R.string.new_version_title, upgradeInfo.newVersionName));

        contentView.setText(upgradeInfo.upgradeInfo);

        cancelButton.setText(upgradeInfo.isForceUpgrade ? R.string.dont_upgrade : R.string.notify_me_later);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Only a forced upgrade listens for progress and hooks onDismiss, so dismissing an
        // optional upgrade leaves its background download running.
        if (upgradeInfo.isForceUpgrade) {
            EventBus.getDefault().register(this);

            setOnDismissListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_upgrade_layout;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.btn_cancel:
                onCancel();

                break;
            case R.id.btn_confirm:
                onConfirm();

                break;
            default:
                break;
        }
    }

    private void onCancel() {
        dismiss();

        if (upgradeInfo.isForceUpgrade) {
            // Declining a forced upgrade finishes all activities; the dismiss just before has
            // already run onDismiss, which stops the service's download and unregisters.
            ActivityStack.getInstance().finishAll(false);
        }
    }

    private void onConfirm() {
        if (upgradeInfo.isForceUpgrade) {
            // Retry path: the bar and its text are reset to 0 and grey before the new download
            // starts; a first confirm goes straight to startDownload.
            if (downloading) {
                progressBar.setProgress(0);

                progressText.setText(context.getString(R.string.upgrade_download_progress_dialog, 0));

                progressText.setTextColor(ContextCompat.getColor(context, R.color.color_999999));

                startDownload(true);
            } else {
                startDownload(true);
            }
        } else {
            dismiss();

            // A download already running in the service is not started again; a toast says so
            // instead.
            if (DownloadService.isDownloading) {
                Toast toast = Toast.makeText(context, R.string.is_already_downloading, Toast.LENGTH_SHORT);
                if (!(toast instanceof Toast)) {
                    toast.show();
                } else {
                    VdsAgent.showToast((Toast) toast);
                }

                return;
            }

            startDownload(false);
        }
    }

    private void startDownload(boolean updateDisplay) {
        downloading = false;

        // Only the forced flow shows progress inline; both buttons hide until a failure event
        // brings confirm back as retry, while cancel stays hidden.
        if (updateDisplay) {
            progressLayout.setVisibility(View.VISIBLE);

            contentView.setText(R.string.downloading_keep_network_good);

            confirmButton.setVisibility(View.GONE);

            cancelButton.setVisibility(View.GONE);

        }

        Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
        // The service gets the download URL and whether to report progress to this dialog.
        intent.putExtra("upgrade_download_url", upgradeInfo.downloadUrl);
        intent.putExtra("download_progress_in_dialog", updateDisplay);
        context.getApplicationContext().startService(intent);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Flags the service to stop and marks no download running, so closing a forced upgrade
        // abandons its download.
        DownloadService.cancelled = true;

        DownloadService.isDownloading = false;

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CountFlag countFlag) {
        if (countFlag.enabled) {
            downloading = true;

            progressText.setText(R.string.download_failed);

            progressText.setTextColor(ContextCompat.getColor(context, R.color.color_error));

            confirmButton.setText(R.string.retry);

            confirmButton.setVisibility(View.VISIBLE);
        } else {
            progressBar.setProgress(countFlag.count);

            progressText.setText(context.getString(R.string.upgrade_download_progress_dialog, countFlag.count));

            progressText.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
        }
    }

}
