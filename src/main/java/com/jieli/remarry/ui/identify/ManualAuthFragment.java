/*
 * Lets the user supply up to two photos, one of the ID card and one holding the ID card, for
 * manual identity review. initViews reads the name, ID number and optional failure reason from the
 * arguments and asks ManualAuthPresenter for any earlier submission, which showManualAuthInfo
 * draws. Commit uploads the chosen local paths through the base photo fragment.
 * onSignEntitiesReady then maps the uploaded file names back to the two slots and submits them
 * with the name and ID number. A successful submission or an already-approved status updates the
 * stored account, posts account events and closes the activity.
 */
package com.jieli.remarry.ui.identify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.activity.BasePhotoFragment;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.dialog.AlbumSelectDialog;
import com.jieli.remarry.entity.UploadSignEntity;
import com.jieli.remarry.event.AccountChangedEvent;
import com.jieli.remarry.event.CodeHolder;
import com.jieli.remarry.ui.identify.auth.ManualAuthPresenter;
import com.jieli.remarry.ui.identify.callback.ManualAuthView;
import com.jieli.remarry.ui.identify.entity.ManualAuthInfoEntity;
import com.jph.takephoto.model.TResult;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ManualAuthFragment extends BasePhotoFragment implements View.OnClickListener, ManualAuthView {

    /**
     * Created on first use and reused for both photo slots.
     */
    private AlbumSelectDialog albumDialog;
    private ImageView idCardImageView;
    private ImageView idCardHolderImageView;
    private View idCardUploadBtn;
    private View idCardHolderUploadBtn;
    private Button commitButton;

    /**
     * Local file paths of the newly picked photos; empty until takeSuccess accepts a readable
     * image for that slot.
     */
    private String idCardPath;
    private String idCardHolderPath;

    private String name;
    private String idCard;

    // 1: ID card photo, 2: photo holding the ID card
    private int pickTarget = 0;

    /**
     * Records which status branch showManualAuthInfo last took.
     */
    private AuthState authState = AuthState.NOT_AUTH;
    private ManualAuthPresenter presenter;

    private View videoAuthFailLayout;
    private TextView reasonText;
    private String reason;

    private View idCardMaskView;
    private View idCardHandMaskView;
    private TextView idCardTipsText;
    private TextView idCardHandTipsText;

    private void showAlbumDialog() {
        if (albumDialog == null) {
            albumDialog = new AlbumSelectDialog(getActivity());
            albumDialog.setListener(new AlbumSelectDialog.AlbumSelectListener() {
                @Override
                public void onTakePhoto() {
                    // Uses the current time in milliseconds as the photo file name.
                    capturePhoto(System.currentTimeMillis() + ".jpeg");
                }

                @Override
                public void onFromAlbum() {
                    pickFromDocuments();
                }
            });
        }
        // Skips show() when the dialog is already open, so a double tap does not stack it.
        if (!albumDialog.isShowing()) albumDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so a later onCreateView returns the same view and
        // its chosen images.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_manaual_auth_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void showManualAuthInfo(ManualAuthInfoEntity info) {
        // Status 0 clears both overlays. Status 2 and -3 show an overlay, its tip text and the
        // remote image for each slot with a URL. Status 3 marks the account and closes the
        // activity. Any other status leaves the views unchanged.
        if (info.status == 0) {
            authState = AuthState.NOT_AUTH;
            idCardMaskView.setVisibility(View.GONE);
            idCardHandMaskView.setVisibility(View.GONE);
        } else if (info.status == 2) {
            authState = AuthState.IS_AUTH;
            if (!TextUtils.isEmpty(info.idCardPicUrl)) {
                idCardMaskView.setVisibility(View.VISIBLE);
                idCardTipsText.setText(getString(R.string.auditing));
                ImageLoader.getInstance().displayImage(getActivity(), info.idCardPicUrl, idCardImageView);
            } else {
                idCardMaskView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.handIdCardPicUrl)) {
                idCardHandMaskView.setVisibility(View.VISIBLE);
                idCardHandTipsText.setText(getString(R.string.auditing));
                ImageLoader.getInstance().displayImage(getActivity(), info.handIdCardPicUrl, idCardHolderImageView);
            } else {
                idCardHandMaskView.setVisibility(View.GONE);
            }
        } else if (info.status == 3) {
            // Copies status 3 into the cached account, clears needFillUserInfo and posts
            // AccountChangedEvent and CodeHolder(3) to other subscribers before closing.
            ZAAccount account = AccountManager.getInstance().getAccount();
            if (account.identify != null) {
                account.identify.status = 3;
            }
            account.needFillUserInfo = false;
            AccountManager.getInstance().setAccount(account);
            EventBus.getDefault().post(new AccountChangedEvent());
            EventBus.getDefault().post(new CodeHolder(3));

            ToastUtil.showToast(activity, R.string.auth_success_tip);
            activity.finish();
        } else if (info.status == -3) {
            authState = AuthState.AUTH_FAIL;
            if (!TextUtils.isEmpty(info.idCardPicUrl)) {
                idCardMaskView.setVisibility(View.VISIBLE);
                idCardTipsText.setText(getString(R.string.audit_failed_again_upload));
                ImageLoader.getInstance().displayImage(getActivity(), info.idCardPicUrl, idCardImageView);
            } else {
                idCardMaskView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.handIdCardPicUrl)) {
                idCardHandMaskView.setVisibility(View.VISIBLE);
                idCardHandTipsText.setText(getString(R.string.audit_failed_again_upload));
                ImageLoader.getInstance().displayImage(getActivity(), info.handIdCardPicUrl, idCardHolderImageView);
            } else {
                idCardHandMaskView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Entities come back in the order the paths were added on commit. One entity goes to the ID
     * card slot if idCardPath is set, otherwise to the holder slot. A list of zero or more than
     * two entities submits nothing.
     */
    @Override
    public void onSignEntitiesReady(List<UploadSignEntity> entities) {
        if (entities.size() == 1) {
            if (!TextUtils.isEmpty(idCardPath))
                presenter.submitManualAuth(entities.get(0).fileName, null, name, idCard);
            else
                presenter.submitManualAuth(null, entities.get(0).fileName, name, idCard);
        } else if (entities.size() == 2) {
            // Checks entity 0's localPath against idCardPath; if it does not match, the two file
            // names are taken in reverse order.
            if (!TextUtils.isEmpty(idCardPath) && idCardPath.equals(entities.get(0).localPath)) {
                presenter.submitManualAuth(entities.get(0).fileName, entities.get(1).fileName, name, idCard);
            } else {
                presenter.submitManualAuth(entities.get(1).fileName, entities.get(0).fileName, name, idCard);
            }
        }
    }

    /**
     * Reports to the base photo fragment that the picked photos go through its cloud upload path.
     */
    @Override
    protected boolean needsCloudUpload() {
        return true;
    }

    @Override
    public void showSubmitSuccess() {
        // Exits early if the activity is already finishing, so no views or dialogs are touched
        // during teardown.
        if (activity.isFinishing()) return;
        setLoading(false);
        dismissLoadingDialog();
        ToastUtil.showToast(activity, getString(R.string.auth_pic_submit_success));

        // Sets the cached status to 2 and posts CodeHolder(2), mirroring the status-3 path in
        // showManualAuthInfo.
        ZAAccount account = AccountManager.getInstance().getAccount();
        if (account.identify != null) {
            account.identify.status = 2;
        }
        account.needFillUserInfo = false;
        AccountManager.getInstance().setAccount(account);
        EventBus.getDefault().post(new AccountChangedEvent());
        EventBus.getDefault().post(new CodeHolder(2));

        activity.finish();
    }

    private enum AuthState {
        NOT_AUTH,
        IS_AUTH,
        AUTH_FAIL
    }

    /**
     * Reads the arguments before creating the presenter, so name and idCard are set before any
     * submission can run.
     */
    @Override
    public void initViews() {
        if (getArguments() != null) {
            reason = getArguments().getString("manual_auth_reason");
            name = getArguments().getString("name");
            idCard = getArguments().getString("id_card");
        }
        getActivity().setTitle(R.string.auth_identify);
        presenter = new ManualAuthPresenter(getActivity(), this);
        presenter.loadManualAuthInfo();
    }

    @Override
    public void initData() {
        idCardUploadBtn = findView(R.id.id_card_upload_btn);
        idCardHolderUploadBtn = findView(R.id.id_card_holder_upload_btn);
        idCardImageView = (ImageView) findView(R.id.id_card_img_view);
        idCardHolderImageView = (ImageView) findView(R.id.id_card_holder_img_view);
        videoAuthFailLayout = findView(R.id.video_auth_fail_layout);
        commitButton = (Button) findView(R.id.commit_btn);

        idCardMaskView = findView(R.id.id_card_mask_view);
        idCardHandMaskView = findView(R.id.id_card_hand_mask_view);

        idCardTipsText = (TextView) findView(R.id.id_card_tips_tv);
        idCardHandTipsText = (TextView) findView(R.id.id_card_hand_tips_tv);
        reasonText = (TextView) findView(R.id.reason_tv);
    }

    /**
     * The presenter's progress text goes into the loading dialog.
     */
    @Override
    public void showMessage(String message) {
        showLoadingDialog(message);
    }

    /**
     * The failure reason passed in from the face-check flow shows the fail banner; without it the
     * banner stays hidden.
     */
    @Override
    public void initListeners() {
        if (!TextUtils.isEmpty(reason)) {
            videoAuthFailLayout.setVisibility(View.VISIBLE);
            reasonText.setText(reason);
        } else {
            videoAuthFailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initOthers() {
        idCardUploadBtn.setOnClickListener(this);
        idCardHolderUploadBtn.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    /**
     * Used as the failure callback: it clears the loading flag so commit works again and shows the
     * submit-failed toast.
     */
    @Override
    public void hideLoading() {
        if (activity.isFinishing()) return;
        setLoading(false);
        dismissLoadingDialog();
        ToastUtil.showToast(activity, getString(R.string.auth_pic_submit_fail));
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.id_card_upload_btn:
                pickTarget = 1;
                showAlbumDialog();
                break;
            case R.id.id_card_holder_upload_btn:
                pickTarget = 2;
                showAlbumDialog();
                break;
            case R.id.commit_btn:
                // The loading flag, set before upload and cleared by success or failure, blocks a
                // second submission while one is in flight.
                if (loading) return;
                // At least one photo is required; either slot alone may be submitted.
                if (TextUtils.isEmpty(idCardPath) && TextUtils.isEmpty(idCardHolderPath)) {
                    ToastUtil.showToast(getActivity(), getString(R.string.auth_should_select_one_pic_at_most));
                    return;
                }
                List<String> paths = new ArrayList<>();
                // The ID card path is added first; onSignEntitiesReady uses this order when it
                // maps the results.
                if (!TextUtils.isEmpty(idCardPath)) paths.add(idCardPath);
                if (!TextUtils.isEmpty(idCardHolderPath)) paths.add(idCardHolderPath);
                showDefaultLoading();
                setLoading(true);
                uploadPhotos(paths, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        // Decoding the file checks that it is a readable image; if decoding returns null, the path
        // is not stored.
        String path = result.getImage().getPath();
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null) return;
        switch (pickTarget) {
            case 1:
                idCardPath = path;
                idCardImageView.setImageBitmap(image);
                // Hides the overlay from a previous submission so the new image is no longer
                // covered by its tip.
                idCardMaskView.setVisibility(View.GONE);
                break;
            case 2:
                idCardHolderPath = path;
                idCardHolderImageView.setImageBitmap(image);
                idCardHandMaskView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
