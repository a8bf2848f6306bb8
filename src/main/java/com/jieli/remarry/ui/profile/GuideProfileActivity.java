/*
 * Walks the user through the profile steps the account still needs: birthplace first, then
 * remarriage plan, and closes when none remain. The step fragments post TypedPayload events. This
 * activity registers on EventBus in initData and unregisters in onDestroy. It forwards type 1 to
 * the presenter's fillBirthPlace and type 2 to fillMarriagePlan. The presenter answers through the
 * ProfileView callbacks, which clear the matching account flag and then open the next step or
 * finish. The back key does nothing, so the flow can only end through these callbacks.
 */
package com.jieli.remarry.ui.profile;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.BaseFragmentActivity;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.event.TypedPayload;
import com.jieli.remarry.ui.profile.extra.NativePlaceFragment;
import com.jieli.remarry.ui.profile.extra.PlanForMarriageFragment;
import com.jieli.remarry.ui.profile.fillinfo.FillInfoPresenter;
import com.jieli.remarry.ui.profile.view.ProfileView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuideProfileActivity extends BaseFragmentActivity implements View.OnClickListener, ProfileView {

    private FillInfoPresenter presenter;
    private ZAAccount account;

    @Override
    public void initData() {
        hideBackButton();
        setHeaderBackgroundColor(R.color.white);

        presenter = new FillInfoPresenter(this, this);
        EventBus.getDefault().register(this);
        // The account is dereferenced right away, so initData requires a logged-in account.
        account = AccountManager.getInstance().getAccount();

        // The birthplace step is checked before the marriage plan; if neither flag is set, the
        // activity closes at once.
        if (account.needBirthplace) {
            addFragment(new NativePlaceFragment());
        } else if (account.needRemarriagePlan) {
            addFragment(new PlanForMarriageFragment());
        } else {
            finish();
        }

        hideOperation();
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public void showError(String message) {
        ToastUtil.showText(this, message);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_back:
                // The header back view pops the current fragment instead of leaving the flow.
                popFragment();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        /* 引导流程，禁用掉返回按钮 */
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initOthers() {

    }

    @Override
    public void onBirthPlaceSaved() {
        // The flag is cleared on the account object read in initData, and only then is the
        // remaining step checked.
        account.needBirthplace = false;
        if (account.needRemarriagePlan) {
            startFragment(PlanForMarriageFragment.class, null);
        } else {
            finish();
        }
    }

    @Override
    public void onMarriagePlanSaved() {
        // The marriage plan is the last step, so saving it always closes the flow.
        account.needRemarriagePlan = false;
        finish();
    }

    /**
     * The MAIN thread mode delivers events on the UI thread, so presenter calls and fragment
     * changes start there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuideEvent(TypedPayload event) {
        switch (event.getType()) {
            case 1:
                // The payload is cast to Integer, so any other payload type throws; event types
                // other than 1 and 2 are ignored.
                presenter.fillBirthPlace((Integer) event.getPayload());
                break;
            case 2:
                presenter.fillMarriagePlan((Integer) event.getPayload());
                break;
        }
    }


}
