/*
 * Edits one free-text profile field, chosen by modifyFrom: 7 is the nickname, with a random-name
 * button, and 20 is the divorce reason, with a character counter, a delete button and a
 * verification-failure notice. initData inflates the matching ViewStub and finds its views.
 * initListeners shows the stored currentValue and, for nicknames, starts a RandomNicknamePresenter
 * load. initOthers attaches the TextWatcher that checks each edit, saves it under its request key
 * through saveEditedValue and copies it into the current and selected values.
 */
package com.jieli.remarry.ui.info_modify.detail_fragment;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.ui.profile.basic.presenter.RandomNicknamePresenter;
import com.jieli.remarry.ui.profile.basic.view.RandomNicknameView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 修改基本信息的EditText Fragment
 * 当前支持: 昵称 离婚原因
 */
public class ProfileEditTextFragment extends BaseProfileFragment implements
        View.OnClickListener, RandomNicknameView {

    private ViewStub nickNameStub;
    private EditText editText;
    private TextView wordTipsView;
    private TextView failReasonView;
    private View verifyStatusLayout;
    private View deleteView;
    private TextView nickNameErrorTip;
    /**
     * Used only for the "n/1500" counter of the divorce reason, which counts raw chars; no input
     * filter in this class enforces it.
     */
    private final int maxLength = 1500;
    private Button randomButton;
    private RandomNicknamePresenter editPresenter;
    private String randomText = "";
    private int gender;
    private List<String> randomTexts = new ArrayList<>();
    /**
     * True until the first non-null batch arrives, so that batch only fills the pool; a later
     * batch that lands in an empty pool picks a name at once.
     */
    private boolean awaitingRandomTexts = true;

    /**
     * Maps the mode to its request key; any mode other than 20 and 7 stores nothing.
     */
    private void saveEditedValue(String text) {
        switch (modifyFrom) {
            case 20:
                putValue("divorceReasonDetail", text);
                break;
            case 7:
                putValue("nickName", text);
                break;
        }
    }

    /**
     * Draws without replacement, so a name cannot repeat until the pool is refilled; on an empty
     * pool nothing changes and the pending load picks instead.
     */
    private void pickRandomText() {
        if (!randomTexts.isEmpty()) {
            randomText = randomTexts.remove(new Random(System.currentTimeMillis()).nextInt(randomTexts.size()));
            editText.setText(randomText);
            editText.setSelection(randomText.length());
        }
    }

    @Override
    public void onNicknamesLoaded(List<String> texts) {
        if (null != texts) {
            // Trace: a first batch of 10 only fills the pool; clicks 1 to 9 draw it down to one
            // name; click 10 requests more and takes the last one; the new batch then finds the
            // pool empty and picks a name without another click.
            boolean isOldEmpty = randomTexts.isEmpty();
            randomTexts.addAll(texts);
            if (isOldEmpty && !awaitingRandomTexts) {
                pickRandomText();
            }
            awaitingRandomTexts = false;
        }
    }

    @Override
    public void initData() {
        if (modifyFrom == 7) {
            nickNameStub = (ViewStub) findView(R.id.nick_name_layout);
            nickNameStub.inflate();
            nickNameErrorTip = (TextView) findView(R.id.tv_edit_nickname_error_tip);
            randomButton = (Button) findView(R.id.btn_random);
        } else if (modifyFrom == 20) {
            nickNameStub = (ViewStub) findView(R.id.divorce_reason_layout);
            nickNameStub.inflate();
            wordTipsView = (TextView) findView(R.id.word_tips_tv);
            verifyStatusLayout = findView(R.id.verify_status_layout);
            failReasonView = (TextView) findView(R.id.fail_reason_tv);
            deleteView = findView(R.id.delete_view);
        }
        editText = (EditText) findView(R.id.modify_edit_text_view);
    }

    @Override
    public void initListeners() {
        editPresenter = new RandomNicknamePresenter(this);
        gender = AccountManager.getInstance().getAccount().gender;
        if (!TextUtils.isEmpty(currentValue)) {
            editText.setText(currentValue);
            // Posted so the caret move runs after the current setup pass, leaving it at the end of
            // the restored text.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    editText.setSelection(currentValue.length());
                }
            });
            if (wordTipsView != null) {
                wordTipsView.setText(currentValue.length() + "/" + maxLength);
            }
        }
        if (getArguments() != null) {
            if (modifyFrom == 20) {
                int divorceVerifyScripted = getArguments().getInt("divorce_reason_verify_status");
                // A status of -1 shows the failure notice with the reason from the arguments; any
                // other value, including the 0 getInt returns for a missing key, leaves it as the
                // layout sets it.
                if (divorceVerifyScripted == -1) {
                    String divorceFailReason = getArguments().getString("divorce_fail_reason");
                    verifyStatusLayout.setVisibility(View.VISIBLE);
                    failReasonView.setText(divorceFailReason);
                }
            } else if (modifyFrom == 7) {
                editPresenter.loadNicknames(this.activity, gender);
                editText.setSingleLine(true);
                // The raw filter stops typing past 16 chars, while afterTextChanged separately
                // rejects a weighted length over 16.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                int nicknameVerifyScripted = getArguments().getInt("nickname_verify_status");
                if (nicknameVerifyScripted == -1) {
                    nickNameErrorTip.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // 汉字按两个字符计算
    public int countWeightedLength(String string) {
        // Walks one UTF-16 unit at a time; for example "张三ab" gives 2+2+1+1 = 6, and nine CJK
        // chars give 18, which the nickname check rejects though the raw filter lets them in.
        int calLength = 0;
        for (int i = 0; i < string.length(); i++) {
            String temp = string.substring(i, i + 1);
            if (temp.matches("[\u4e00-\u9fa5]")) {
                calLength = calLength + 2;
            } else {
                calLength = calLength + 1;
            }
        }
        return calLength;
    }

    @Override
    public void initOthers() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String data = s.toString();
                if (wordTipsView != null) {
                    wordTipsView.setText(data.length() + "/" + maxLength);
                }
                // A space in a nickname fails first, then a weighted length over 16; either
                // failure disables saving and shows an error without updating the stored values.
                if ((modifyFrom == 7) && data.contains(" ")) {
                    modifyActivity.setRightEnabled(false);
                    editText.setError(activity.getString(R.string.nickname_cant_contain_blank));
                } else if ((modifyFrom == 7) && countWeightedLength(data) > 16) {
                    modifyActivity.setRightEnabled(false);
                    editText.setError(activity.getString(R.string.nickname_cant_max_length));
                } else {
                    editText.setError(null);
                    // Whitespace-only text disables saving and stores no request value, yet still
                    // becomes the current and selected value below.
                    if (TextUtils.isEmpty(data.trim())) {
                        modifyActivity.setRightEnabled(false);
                    } else {
                        modifyActivity.setRightEnabled(true);
                        notifyChanged(true);
                        saveEditedValue(data);
                    }
                    setCurrentValue(data);
                    setSelectedValue(data);
                }
            }
        });
        if (deleteView != null) {
            deleteView.setOnClickListener(this);
        }
        if (randomButton != null) {
            randomButton.setOnClickListener(this);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_edittext_layout;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.delete_view:
                editText.getText().clear();
                break;
            case R.id.btn_random:
                // With one name or none left, a new batch is requested before drawing, so the pool
                // refills while the last name is used.
                if (randomTexts.size() <= 1) editPresenter.loadNicknames(this.activity, gender);
                pickRandomText();
                break;
        }
    }
}
