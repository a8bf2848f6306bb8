/*
 * Screen for editing and saving the recommendation filter: age range, salary, whether the other
 * person has children, wants children, or owns a house. initData registers the VIP-purchase
 * receiver and sets an empty condition. initListeners looks up the views, so it must run before
 * initViews and initOthers, which use them. initViews asks the presenter for the stored condition,
 * and onConditionChanged replaces the local copy and refreshes every label. Each picker writes
 * into that shared condition on confirm, and tapping the operation view hands it to the presenter.
 * The last three filters are open only to VIP accounts.
 */
package com.jieli.remarry.ui.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.base.util.ArrayUtil;
import com.jieli.remarry.base.widget.commonbackground.BackgroundStateBuilder;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundFactory;
import com.jieli.remarry.dialog.AgeRangeDialog;
import com.jieli.remarry.dialog.SingleWheelDialog;
import com.jieli.remarry.ui.payment.PayProductActivity;
import com.jieli.remarry.ui.recommend.entity.RecommendCondition;
import com.jieli.remarry.ui.recommend.presenter.RecommendConditionPresenter;
import com.jieli.remarry.ui.recommend.listener.RecommendActionListener;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.util.ProfileLabels;
import com.jieli.remarry.util.ResourceUtil;

import java.util.List;

/**
 * 说明：筛选条件界面
 */
public class RecommendConditionActivity extends BaseActivity implements RecommendActionListener, View.OnClickListener {
    private LinearLayout layoutAge, layoutSalary, layoutHasChildren, layoutWantChildren, layoutHasHouse;
    private TextView tvAge, tvSalary, tvHasChildren, tvWantChildren, tvHasHouse;
    private Button btnBuyVip;

    /**
     * Created and registered in initData, unregistered in onDestroy. It hides the buy button once
     * a purchase broadcast arrives.
     */
    private VipSuccessReceiver vipReceiver;

    private AgeRangeDialog ageDialog;
    private SingleWheelDialog salaryPicker;
    private SingleWheelDialog childPicker, wantChildPicker, housePicker;

    private RecommendConditionPresenter presenter;
    /**
     * The filter being edited. It starts as an empty object from initData and is replaced whole by
     * onConditionChanged. Each picker's confirm callback changes it in place before saveCondition
     * sends it.
     */
    private RecommendCondition condition;

    /**
     * Lower bound of the age wheels; it is passed as both the selectable minimum and the initial
     * minimum in showAgeDialog.
     */
    private final int minAge = 18;

    /**
     * Upper bound of the age wheels, used the same way as minAge.
     */
    private final int maxAge = 88;

    /**
     * Offset given to the age dialog through setOffset in showAgeDialog.
     */
    private final int wheelCount = 5;

    public class VipSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("buy_remarriage_vip_success".equals(intent.getAction())) {
                // The change is posted to the button so it runs through the button's message queue
                // rather than inside onReceive.
                btnBuyVip.post(new Runnable() {
                    @Override
                    public void run() {
                        btnBuyVip.setEnabled(false);
                        btnBuyVip.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommand_conditions_layout);
    }

    @Override
    public void initData() {
        setTitle(R.string.title_condition);
        setBackIcon(R.mipmap.icon_back);
        setOperationText(R.string.ok,this);
        setOperationTextColor(R.color.app_base_color);

        vipReceiver = new VipSuccessReceiver();
        // Must stay paired with the unregisterReceiver in onDestroy. onReceive checks the same
        // action string again.
        registerReceiver(vipReceiver, new IntentFilter("buy_remarriage_vip_success"));
        // Gives the pickers an object to write into before the presenter's stored condition
        // arrives.
        condition = new RecommendCondition();
    }

    @Override
    public void onConditionChanged(RecommendCondition condition) {
        // Closes the loading indicator opened in initViews, then takes the new condition and
        // rewrites all five labels from it.
        dismissLoadingDialog();
        this.condition = condition;
        tvAge.setText(buildAgeLabel());
        tvSalary.setText(ProfileLabels.getMateSalaryText(this.condition.salary));
        tvHasChildren.setText(ProfileLabels.getOtherChildrenLabel(this.condition.childCondition));
        tvWantChildren.setText(ProfileLabels.getFilterWantChildrenText(this.condition.wantChild));
        tvHasHouse.setText(ProfileLabels.getOtherHouseLabel(this.condition.wantHouse));
    }

    /**
     * Clears any loading dialog and shows the given message as a short toast.
     */
    @Override
    public void onPictureClick(String msg) {
        dismissLoadingDialog();
        showShortToast(msg);
    }

    @Override
    public void initListeners() {
        layoutAge = (LinearLayout) findView(R.id.item_age);
        layoutSalary = (LinearLayout) findView(R.id.item_salary);
        layoutHasChildren = (LinearLayout) findView(R.id.item_other_has_children);
        layoutWantChildren = (LinearLayout) findView(R.id.item_other_want_children);
        layoutHasHouse = (LinearLayout) findView(R.id.item_other_has_house);
        tvAge = (TextView) findView(R.id.tv_age);
        tvSalary = (TextView) findView(R.id.tv_salary);
        tvHasChildren = (TextView) findView(R.id.tv_other_has_children);
        tvWantChildren = (TextView) findView(R.id.tv_other_want_children);
        tvHasHouse = (TextView) findView(R.id.tv_other_has_house);
        btnBuyVip = (Button) findView(R.id.btn_buy_vip);
    }

    /**
     * Same handling as onPictureClick: dismiss loading, toast the message.
     */
    @Override
    public void onLinkClick(String msg) {
        dismissLoadingDialog();
        showShortToast(msg);
    }

    @Override
    public void initViews() {
        BackgroundStateBuilder builder = CommonBackgroundFactory.createStateBuilder();
        // One builder is applied to all five rows, so they share the white normal and gray pressed
        // backgrounds.
        builder.common().shape(0).strokeWidth(1);
        builder.normal().solidColor(getResources().getColor(R.color.white));
        builder.pressed().solidColor(getResources().getColor(R.color.color_dedede));
        builder.applyTo(layoutAge);
        builder.applyTo(layoutSalary);
        builder.applyTo(layoutHasChildren);
        builder.applyTo(layoutWantChildren);
        builder.applyTo(layoutHasHouse);

        // VIP accounts never see the buy button. For other accounts it stays until
        // VipSuccessReceiver hides it.
        if (AccountManager.getInstance().getAccount().isVip) {
            btnBuyVip.setEnabled(false);
            btnBuyVip.setVisibility(View.GONE);
        }
        presenter = new RecommendConditionPresenter(this, this);
        // The loading shown here is dismissed in onConditionChanged.
        showDefaultLoading();
        presenter.loadCondition();
    }

    @Override
    public void initOthers() {
        layoutAge.setOnClickListener(this);
        layoutSalary.setOnClickListener(this);
        layoutHasChildren.setOnClickListener(this);
        layoutWantChildren.setOnClickListener(this);
        layoutHasHouse.setOnClickListener(this);
        btnBuyVip.setOnClickListener(this);
    }

    @Override
    public void bindViews() {
        // Closes the saving dialog opened by saveCondition, confirms with a toast and closes the
        // screen.
        dismissLoadingDialog();
        showLongToastRes(R.string.toast_save_recommend_condition_success);
        finish();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before dispatching on the view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.item_age:
                showAgeDialog();
                break;
            case R.id.item_salary:
                showSalaryPicker();
                break;
            case R.id.item_other_has_children:
                // The VIP check runs on each click, so it reflects the account's current state.
                // Non-VIP users go to the purchase screen instead of the picker.
                if (!AccountManager.getInstance().getAccount().isVip) {
                    openVipPurchase();
                } else {
                    showChildPicker();
                }
                break;
            case R.id.item_other_want_children:
                if (!AccountManager.getInstance().getAccount().isVip) {
                    openVipPurchase();
                } else {
                    showWantChildPicker();
                }
                break;
            case R.id.item_other_has_house:
                if (!AccountManager.getInstance().getAccount().isVip) {
                    openVipPurchase();
                } else {
                    showHousePicker();
                }
                break;
            case R.id.btn_buy_vip:
                openVipPurchase();
                break;
            // The operation view logs view event 2010 and then saves the edited condition.
            case R.id.rl_operation:
                LogReporter.sendViewLog(this, 2010);
                saveCondition();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(vipReceiver);
    }

    /**
     * A negative limit means no limit on that side. Worked cases: -1/-1 gives the not-limited
     * text; -1/40 gives "40" + years + less-than; 25/-1 gives "25" + years + more-than; 25/35
     * gives "25" + years + "-" + "35" + years.
     */
    private CharSequence buildAgeLabel() {
        String years = getString(R.string.years);
        if (condition.ageLowerLimit < 0 && condition.ageUpperLimit < 0)
            return getString(R.string.notlimited);
        if (condition.ageLowerLimit < 0)
            return TextUtils.concat(String.valueOf(condition.ageUpperLimit), years, getString(R.string.less_than));
        if (condition.ageUpperLimit < 0)
            return TextUtils.concat(String.valueOf(condition.ageLowerLimit), years, getString(R.string.more_than));
        return TextUtils.concat(String.valueOf(condition.ageLowerLimit), years
                , "-", String.valueOf(condition.ageUpperLimit), years);
    }

    /**
     * The dialog is built once and reused. The saved range is set after show(), and only when the
     * dialog is first created.
     */
    private void showAgeDialog() {
        if(ageDialog == null) {
            ageDialog = new AgeRangeDialog(this);
            ageDialog.setOffset(wheelCount);
            ageDialog.setRange(minAge, maxAge, minAge, maxAge, true);
            ageDialog.setCallback(new BaseDialog.Callback() {
                @Override
                public void onCancel() { }

                @Override
                public void onConfirm() {
                    // The chosen bounds go straight into condition. They reach the presenter only
                    // when the user saves.
                    condition.ageLowerLimit = ageDialog.getSelectedMin();
                    condition.ageUpperLimit = ageDialog.getSelectedMax();
                    tvAge.setText(buildAgeLabel());
                }
            });
            ageDialog.show();

            if (condition != null) {
                ageDialog.setSelectedRange(condition.ageLowerLimit, condition.ageUpperLimit);
            } else {
                // -1 for both bounds matches the unlimited convention that buildAgeLabel reads.
                ageDialog.setSelectedRange(-1, -1);
            }
        } else {
            ageDialog.show();
        }
    }

    /**
     * Display rows map to stored codes through parallel arrays, mate_salary and mate_salary_value.
     * Both arrays must stay the same length and order.
     */
    private void showSalaryPicker() {
        if (salaryPicker == null) {
            List<String> salaryList = ArrayUtil.toList(getResources().getStringArray(R.array.mate_salary));
            salaryPicker = new SingleWheelDialog(this);
            salaryPicker.setTitle(getString(R.string.salary));
            salaryPicker.setItems(salaryList);
            salaryPicker.setCallback(new BaseDialog.Callback() {
                @Override
                public void onCancel() { }

                @Override
                public void onConfirm() {
                    // The wheel index selects the code at the same position. For example, picking
                    // the third row stores the third entry of mate_salary_value and shows the
                    // third display string.
                    condition.salary = ResourceUtil.getIntArrayItem(R.array.mate_salary_value, salaryPicker.getWheelView().getSelectedIndex());
                    tvSalary.setText(salaryPicker.getWheelView().getSelectedItem());
                }
            });
            salaryPicker.show();

            if (condition != null) {
                // indexOfValue maps the stored code back to its row for the first display only.
                // Later opens keep the wheel's last position.
                salaryPicker.setSelection(ResourceUtil.indexOfValue(R.array.mate_salary_value, condition.salary));
            }
        } else {
            salaryPicker.show();
        }
    }

    /**
     * Same pattern as showSalaryPicker for the children code, using register_other_has_children
     * with its value array.
     */
    private void showChildPicker() {
        if (childPicker == null) {
            List<String> childs = ArrayUtil.toList(getResources().getStringArray(R.array.register_other_has_children));
            childPicker = new SingleWheelDialog(this);
            childPicker.setTitle(getString(R.string.has_child));
            childPicker.setItems(childs);
            childPicker.setCallback(new BaseDialog.Callback() {
                @Override
                public void onCancel() { }

                @Override
                public void onConfirm() {
                    condition.childCondition = ResourceUtil.getIntArrayItem(R.array.register_other_has_children_value, childPicker.getWheelView().getSelectedIndex());
                    tvHasChildren.setText(childPicker.getWheelView().getSelectedItem());
                }
            });
            childPicker.show();

            if (condition != null) {
                childPicker.setSelection(ResourceUtil.indexOfValue(R.array.register_other_has_children_value, condition.childCondition));
            }
        } else {
            childPicker.show();
        }
    }

    /**
     * Same pattern as showSalaryPicker for the want-children code, using filter_want_children with
     * its value array.
     */
    private void showWantChildPicker() {
        if (wantChildPicker == null) {
            List<String> wantChildList = ArrayUtil.toList(getResources().getStringArray(R.array.filter_want_children));
            wantChildPicker = new SingleWheelDialog(this);
            wantChildPicker.setTitle(getString(R.string.want_again_child));
            wantChildPicker.setItems(wantChildList);
            wantChildPicker.setCallback(new BaseDialog.Callback() {
                @Override
                public void onCancel() { }

                @Override
                public void onConfirm() {
                    condition.wantChild = ResourceUtil.getIntArrayItem(R.array.filter_want_children_value, wantChildPicker.getWheelView().getSelectedIndex());
                    tvWantChildren.setText(wantChildPicker.getWheelView().getSelectedItem());
                }
            });
            wantChildPicker.show();

            if (condition != null) {
                wantChildPicker.setSelection(ResourceUtil.indexOfValue(R.array.filter_want_children_value, condition.wantChild));
            }
        } else {
            wantChildPicker.show();
        }
    }

    /**
     * Same pattern as showSalaryPicker for the house code, using other_has_house with its value
     * array.
     */
    private void showHousePicker() {
        if (housePicker == null) {
            List<String> houseList = ArrayUtil.toList(getResources().getStringArray(R.array.other_has_house));
            housePicker = new SingleWheelDialog(this);
            housePicker.setTitle(getString(R.string.has_house_status));
            housePicker.setItems(houseList);
            housePicker.setCallback(new BaseDialog.Callback() {
                @Override
                public void onCancel() { }

                @Override
                public void onConfirm() {
                    condition.wantHouse = ResourceUtil.getIntArrayItem(R.array.other_has_house_value, housePicker.getWheelView().getSelectedIndex());
                    tvHasHouse.setText(housePicker.getWheelView().getSelectedItem());
                }
            });
            housePicker.show();

            if (condition != null) {
                housePicker.setSelection(ResourceUtil.indexOfValue(R.array.other_has_house_value, condition.wantHouse));
            }
        } else {
            housePicker.show();
        }
    }

    private void saveCondition() {
        // The saving dialog shown here is dismissed by bindViews, onPictureClick or onLinkClick.
        // The whole condition, unchanged fields included, goes to the presenter.
        showLoadingDialog(getString(R.string.saving));
        presenter.saveCondition(condition);
    }

    private void openVipPurchase() {
        Intent intent = new Intent(this, PayProductActivity.class);
        // Passes 1005 as pay_request_from. VipSuccessReceiver reacts to the purchase-success
        // broadcast by hiding the buy button.
        intent.putExtra("pay_request_from", 1005);
        startActivity(intent);
    }
}
