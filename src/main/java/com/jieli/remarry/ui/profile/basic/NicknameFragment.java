/*
 * Final registration step: it shows a nickname drawn from a server-supplied pool, lets the user
 * edit it or draw another, then submits the collected basic profile and logs in.
 * RandomNicknamePresenter fills nicknamePool through onNicknamesLoaded. RegisterPresenter drives
 * register, then login, then goToMain or goToLogin. A loaded page can immediately write to
 * nicknameEdit and enable completeButton, so both views must already be found when the first page
 * arrives.
 */
package com.jieli.remarry.ui.profile.basic;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.ui.profile.basic.presenter.RandomNicknamePresenter;
import com.jieli.remarry.ui.profile.basic.presenter.RegisterPresenter;
import com.jieli.remarry.ui.profile.basic.view.NicknameView;
import com.jieli.remarry.ui.profile.basic.view.RandomNicknameView;
import com.jieli.remarry.ui.register_login.module_login.LoginActivity;
import com.jieli.remarry.util.LogReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NicknameFragment extends AbsProfileFragment implements TextWatcher,
        View.OnClickListener, NicknameView, RandomNicknameView {
    private EditText nicknameEdit;
    //随机生成昵称按钮
    private Button randomButton;

    private Button completeButton;

    /**
     * 当前显示的昵称
     */
    private String currentNickname = "";
    /**
     * Names not yet shown. Each draw removes its entry, so the pool shrinks by one per draw, and
     * later pages are appended to whatever is left.
     */
    private List<String> nicknamePool = new ArrayList<>();

    private RegisterPresenter registerPresenter;

    private RandomNicknamePresenter randomNicknamePresenter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nick_name_layout;
    }

    @Override
    public void initViews() {
        super.initViews();
        LogReporter.sendViewLog(activity, 1077);
        // The fragment is passed as the NicknameView, so the register result and the login result
        // both come back to this class.
        registerPresenter = new RegisterPresenter(activity, this);
        randomNicknamePresenter = new RandomNicknamePresenter(this);
    }

    @Override
    public void initData() {
        nicknameEdit = findView(R.id.edt_nickname);
        randomButton = findView(R.id.btn_random);
        completeButton = findView(R.id.btn_complete);
    }

    @Override
    public void initListeners() {
        // Requests the first page for the gender stored earlier in basicProfile; the reply arrives
        // in onNicknamesLoaded.
        randomNicknamePresenter.loadNicknames(activity, basicProfile.gender);
    }

    @Override
    public void initOthers() {
        nicknameEdit.addTextChangedListener(this);
        randomButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    @Override
    public void onNicknamesLoaded(List<String> nicknames) {
        // A null list is ignored and leaves the pool as it was.
        if (nicknames != null) {
            // A name is drawn automatically only when the pool was empty before this page. For
            // example, if the pool held 1 name when random was tapped, the tap shows it and
            // empties the pool, so the page it requested triggers another draw on arrival.
            boolean needRandom = nicknamePool.isEmpty();
            nicknamePool.addAll(nicknames);
            if (needRandom) {
                pickRandomNickname();
            }
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog(getString(R.string.is_login));
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void onRegisterSuccess() {
        // Closes the submit dialog opened in onClick, then logs in with the phone and password
        // collected earlier. The login outcome arrives as goToMain or goToLogin.
        LogReporter.sendViewLog(activity, 1076);
        dismissLoadingDialog();
        registerPresenter.login(basicProfile.phone, basicProfile.password);
    }

    @Override
    public void onRegisterError(String errorMsg) {
        dismissLoadingDialog();
        activity.showLongToastMessage(errorMsg);
    }

    @Override
    public void goToMain() {
        // Runs on both login outcomes before the next activity starts.
        clearProfileEntities();
        Intent intent = new Intent(activity, MainActivity.class);
        // Marks the launch with the key is_from_register.
        intent.putExtra("is_from_register", true);
        activity.startActivityWithAnim(intent);
    }

    @Override
    public void goToLogin() {
        clearProfileEntities();
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityWithAnim(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Complete is enabled only while the trimmed text is non-empty; text of only spaces
        // disables it.
        completeButton.setEnabled(!TextUtils.isEmpty(nicknameEdit.getText().toString().trim()));
    }

    /**
     * Does nothing on an empty pool. Otherwise it draws an index in [0, size); with 5 names,
     * nextInt(5) gives 0 to 4. The drawn name is removed from the pool, put in the edit box and
     * remembered as currentNickname.
     */
    private void pickRandomNickname() {
        if (!nicknamePool.isEmpty()) {
            int index = new Random(System.currentTimeMillis()).nextInt(nicknamePool.size());
            currentNickname = nicknamePool.remove(index);
            nicknameEdit.setText(currentNickname);
            completeButton.setEnabled(true);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_random:
                // With one or zero names left, another page is requested before drawing. The draw
                // below still uses what is left, so on an empty pool the tap shows nothing new
                // until the page arrives.
                if (nicknamePool.size() <= 1) {
                    //小于等于1时继续加载下一页
                    randomNicknamePresenter.loadNicknames(activity, basicProfile.gender);
                }
                pickRandomNickname();
                break;
            case R.id.btn_complete:
                // Either a pool name or one the user typed; both are submitted the same way.
                String nickname = nicknameEdit.getText().toString().trim();
                if (!currentNickname.equals(nickname)) {
                    // nickname typed by the user rather than picked from the pool
                }
                // Completes basicProfile, which the earlier steps filled, and the whole entity is
                // sent in one register request.
                basicProfile.nickname = nickname;
                showLoadingDialog("正在提交...");
                registerPresenter.register(basicProfile);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
