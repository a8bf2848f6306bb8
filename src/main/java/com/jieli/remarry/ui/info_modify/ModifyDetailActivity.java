/*
 * Hosts one profile-editing fragment, chosen by the modify_from intent extra, and saves the edit
 * through ProfileSavePresenter. initData reads the type and current value, builds the fragment and
 * its arguments, then creates the presenter with this activity as both context and view. initViews
 * relies on the title that initFragment set, so initData has to run first. As ProfileSaveView,
 * submit posts a ModifyResultEvent on the default EventBus and closes the screen, while
 * onNothingChanged shows a snackbar and keeps it open.
 */
package com.jieli.remarry.ui.info_modify;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseFragmentActivity;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.dialog.CommonDialog;
import com.jieli.remarry.event.ModifyResultEvent;
import com.jieli.remarry.ui.info_modify.detail_fragment.BaseProfileFragment;
import com.jieli.remarry.ui.info_modify.detail_fragment.ProfileButtonFragment;
import com.jieli.remarry.ui.info_modify.detail_fragment.ProfileChildFragment;
import com.jieli.remarry.ui.info_modify.detail_fragment.ProfileEditTextFragment;
import com.jieli.remarry.ui.info_modify.detail_fragment.ProfilePhotoFragment;
import com.jieli.remarry.ui.info_modify.detail_fragment.ProfilePickerFragment;
import com.jieli.remarry.ui.info_modify.detail_fragment.ProfileSeekBarFragment;
import com.jieli.remarry.ui.info_modify.detail_fragment.ProfileSiblingFragment;
import com.jieli.remarry.ui.info_modify.detail_fragment.ProfileWheelViewFragment;
import com.jieli.remarry.ui.info_modify.presenter.ProfileSavePresenter;
import com.jieli.remarry.ui.info_modify.view.ProfileSaveView;
import com.jieli.remarry.ui.profile.extra.DivorceReasonFragment;
import com.jieli.remarry.ui.profile.extra.IssueFragment;
import com.jieli.remarry.util.LogReporter;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class ModifyDetailActivity extends BaseFragmentActivity implements View.OnClickListener, ProfileSaveView {
    private ProfileSavePresenter presenter;
    /**
     * The one fragment on screen; it stays null when modifyType matches no case, and it is handed
     * to the presenter in initData.
     */
    private BaseProfileFragment fragment;

    /**
     * Read from the modify_from extra with default 0; it picks the fragment class and title and is
     * copied into the fragment arguments.
     */
    private int modifyType; // 修改的类型
    /**
     * Read from the current_value extra; it may be null and is passed on to the fragment
     * unchanged.
     */
    private String currentValue; // 当前值
    /**
     * Set only in initFragment and read by initViews for the header text.
     */
    private String title;

    @Override
    protected int getContainerId() {
        return R.id.modify_container;
    }

    /**
     * Maps modifyType to a fragment class and a title string. Many types share a class and differ
     * only in title, for example 5 and 8 both use ProfileButtonFragment; each instance still
     * receives its own type through modify_from in the arguments. A type with no case leaves
     * fragment null, so nothing is added and title stays null.
     */
    private void initFragment() {
        // The bundle is built first so the divorce and photo cases can add their own keys to it
        // before it is attached.
        Bundle args = buildArguments();
        switch (modifyType) {
            case 7:
                fragment = new ProfileEditTextFragment();
                title = getString(R.string.title_nickname);
                break;
            case 10:
                fragment = new ProfilePickerFragment();
                title = getString(R.string.title_weight);
                break;
            case 6:
                fragment = new ProfilePickerFragment();
                title = getString(R.string.title_height);
                break;
            case 14:
                fragment = new ProfileButtonFragment();
                title = getString(R.string.title_single_time);
                break;
            case 18:
                fragment = new ProfileButtonFragment();
                title = getString(R.string.title_child_desire);
                break;
            case 9:
                fragment = new ProfileWheelViewFragment();
                title = getString(R.string.title_work_city);
                break;
            case 15:
                fragment = new ProfileButtonFragment();
                title = getString(R.string.title_house);
                break;
            case 16:
                fragment = new ProfileButtonFragment();
                title = getString(R.string.title_car);
                break;
            case 11:
                fragment = new ProfileWheelViewFragment();
                title = getString(R.string.title_profession);
                break;
            case 8:
                fragment = new ProfileButtonFragment();
                title = getString(R.string.title_income);
                break;
            case 5:
                fragment = new ProfileButtonFragment();
                title = getString(R.string.title_education);
                break;
            case 12:
                fragment = new ProfileButtonFragment();
                title = getString(R.string.title_smoking);
                break;
            case 13:
                fragment = new ProfileButtonFragment();
                title = getString(R.string.title_drinking);
                break;
            case 19:
                // Type 19 also forwards the verify status (0 if absent), the fail reason and the
                // detail int array from the intent.
                fragment = new DivorceReasonFragment();
                if (getIntent() != null) {
                    args.putInt("divorce_reason_verify_status", getIntent().getIntExtra("divorce_reason_verify_status", 0));
                    args.putString("divorce_fail_reason", getIntent().getStringExtra("divorce_fail_reason"));
                    args.putIntArray("divorce_detail_data", getIntent().getIntArrayExtra("divorce_detail_data"));
                }
                title = getString(R.string.title_divorce_main_reason);
                break;
            case 20:
                // Type 20 reuses the text-edit fragment and forwards the divorce verify status and
                // fail reason, but not the detail array.
                fragment = new ProfileEditTextFragment();
                if (getIntent() != null) {
                    args.putInt("divorce_reason_verify_status", getIntent().getIntExtra("divorce_reason_verify_status", 0));
                    args.putString("divorce_fail_reason", getIntent().getStringExtra("divorce_fail_reason"));
                }
                title = getString(R.string.title_divorce_detail);
                break;
            case 17:
                fragment = new ProfileChildFragment();
                title = getString(R.string.title_child);
                break;
            case 29:
                fragment = new ProfileButtonFragment();
                title = getString(R.string.title_plan);
                break;
            case 30:
                fragment = new ProfileButtonFragment();
                title = getString(R.string.title_parent);
                break;
            case 31:
                fragment = new ProfileSiblingFragment();
                title = getString(R.string.title_sibling);
                break;
            case 28:
                fragment = new ProfileWheelViewFragment();
                title = getString(R.string.title_native_place);
                break;
            case 21:
                fragment = new IssueFragment();
                title = getString(R.string.title_concern_question);
                break;
            case 22:
                fragment = new ProfileSeekBarFragment();
                title = getString(R.string.title_other_age);
                break;
            case 25:
                fragment = new ProfileButtonFragment();
                title = getString(R.string.title_other_child);
                break;
            case 24:
                fragment = new ProfileButtonFragment();
                title = getString(R.string.title_other_house);
                break;
            case 23:
                fragment = new ProfileButtonFragment();
                title = getString(R.string.title_other_income);
                break;
            case 27:
                // Both photo types send a view log and forward the photos extra unchanged; they
                // differ only in the log code and the title.
                LogReporter.sendViewLog(this, 4014);
                fragment = new ProfilePhotoFragment();
                args.putSerializable("photos", getIntent().getSerializableExtra("photos"));
                title = getString(R.string.change_avatar);
                break;
            case 26:
                LogReporter.sendViewLog(this, 4020);
                fragment = new ProfilePhotoFragment();
                args.putSerializable("photos", getIntent().getSerializableExtra("photos"));
                title = getString(R.string.photo);
                break;
        }
        // Arguments are set before addFragment so they are already in place when the fragment is
        // added.
        if (fragment != null) {
            fragment.setArguments(args);
            addFragment(fragment);
        }
    }

    /**
     * Every fragment gets these three keys, and profile_is_from_modify is always true here.
     * Example: type 6 with current value "170" gives profile_is_from_modify=true, modify_from=6,
     * current_value="170".
     */
    private Bundle buildArguments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("profile_is_from_modify", true);
        bundle.putInt("modify_from", modifyType);
        bundle.putString("current_value", currentValue);
        return bundle;
    }

    @Override
    public void initData() {
        modifyType = getIntent().getIntExtra("modify_from", 0);
        currentValue = getIntent().getStringExtra("current_value");
        // Must come before the presenter is built, because the presenter receives the fragment
        // this call creates.
        initFragment(); // 初始化 Fragment
        presenter = new ProfileSavePresenter(this, this, fragment);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initViews() {
        // Depends on initData having already set modifyType and title.
        setHeaderBackgroundColor(R.color.profile_modify_title_color);
        setBackIcon(R.mipmap.icon_back, this);
        //标题栏文字 颜色
        if (modifyType != 26) {
            setOperationText(R.string.ok, this);
            setOperationTextColor(R.color.register_base_color);
        }
        setTitleWithColor(title, R.color.black);
    }

    @Override
    public void initOthers() {

    }

    /**
     * Returns the presenter built in initData; it is null until that has run.
     */
    public ProfileSavePresenter getSavePresenter() {
        return presenter;
    }

    /**
     * Enables or disables the save operation in the header.
     */
    public void setRightEnabled(boolean enabled) {
        findView(R.id.rl_operation).setEnabled(enabled);
    }

    @Override
    public void submit(int type, String val, Map<String, String> args, String keyExtra) {
        EventBus.getDefault().post(new ModifyResultEvent(type, val, args, keyExtra));
        finish();
    }

    @Override
    public void onNothingChanged() {
        showSnackbar(getString(R.string.modify_nothing));
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // VdsAgent.onClick reports the tap to the GrowingIO SDK before any handling.
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.rl_back:
                // With unsaved edits (isSavable true) the user must confirm leaving: cancel keeps
                // the screen and confirm finishes without saving. Otherwise the screen closes at
                // once.
                if (presenter.isSavable()) {
                    CommonDialog exitDialog = new CommonDialog(this,
                            getString(R.string.tips),
                            getString(R.string.sure_to_leave_title));
                    exitDialog.setCallback(new BaseDialog.Callback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
                    exitDialog.show();
                } else {
                    finish();
                }
                break;
            case R.id.rl_operation:
                // The presenter does the save, and this activity serves as its ProfileSaveView.
                presenter.save();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set here because getContainerId returns R.id.modify_container from
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_detail_layout);
    }
}
