/*
 * Collects divorce reason labels and a free-text detail, stores them in extraProfile, then shows
 * OtherHasHouseFragment. The labels offered depend on the account's marital status. Status 3 gets
 * every label except the one at otherLabelIndex, and other statuses get only that one. Status 4
 * also shows it unclickable in the selected style and counts the tags as valid. OK needs tagsValid
 * (1 or 2 labels) and detailValid (at least 5 trimmed characters); each is recomputed by its own
 * listener. In modify mode the detail, title and OK views are hidden, and label changes are
 * written through putValue.
 */
package com.jieli.remarry.ui.profile.extra;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundFactory;
import com.jieli.remarry.entity.LabelItem;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.widget.KeyboardListenerLayout;
import com.jieli.remarry.widget.LabelTextView;

import java.util.LinkedList;

/**
 * Divorce reason page
 */
public class DivorceReasonFragment extends AbsProfileFragment implements View.OnClickListener {
    private LabelTextView labelView;
    private LinearLayout detailLayout;
    private EditText detailEdit;
    private TextView maxSelectTip;
    private TextView inputCountText;
    private ImageView clearButton;
    private Button okButton;

    private String[] labelNames;
    /**
     * Type ids passed in under divorce_detail_data; labels with a matching type are created with
     * status 1.
     */
    private int[] selectedTypes;

    /**
     * OK is enabled only when both are true; the label listener recomputes tagsValid and the text
     * watcher recomputes detailValid.
     */
    private boolean tagsValid;
    private boolean detailValid;

    private KeyboardListenerLayout keyboardLayout;

    private ScrollView scrollView;


    private final int minTagCount = 1;
    private final int maxTagCount = 2;
    /**
     * Position of the one label offered to accounts whose status isn't 3; its type id is 12 + 1 =
     * 13.
     */
    private final int otherLabelIndex = 12;
    /**
     * Counted on the trimmed text, so "  abcd " has length 4 and is too short.
     */
    private final int minDetailLength = 5;
    /**
     * Used only as the denominator of the counter text, as in "12/1500".
     */
    private final int maxDetailLength = 1500;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_divorce_reason_layout;
    }

    @Override
    public void initViews() {
        super.initViews();
        // null when there are no arguments or no such key; createLabelItem then marks nothing.
        selectedTypes = getArguments() != null ? getArguments().getIntArray("divorce_detail_data") : null;
    }

    @Override
    public void initData() {
        // The root view is cast, so the layout's root must be a KeyboardListenerLayout.
        keyboardLayout = (KeyboardListenerLayout) rootView;
        scrollView = findView(R.id.scroll_view);
        labelView = findView(R.id.label_text_view);
        detailLayout = findView(R.id.ll_divorce_reason_detail);
        detailEdit = findView(R.id.edt_divorce_reason_detail);
        maxSelectTip = findView(R.id.tv_max_select_count_tip);
        inputCountText = findView(R.id.tv_input_count);
        clearButton = findView(R.id.iv_clear);
        okButton = findView(R.id.btn_ok);
    }

    @Override
    public void initListeners() {
        // Detail box: white fill, 3dp corners and a 0.5dp grey stroke, each converted to pixels
        // for the screen density.
        CommonBackgroundFactory.newDrawable()
                .shape(1)
                .cornerRadius(DensityUtils.dp2px(activity, 3.0f))
                .solidStyle(1)
                .solidColor(whiteColor)
                .strokeStyle(1)
                .strokeWidth(DensityUtils.dp2px(activity, 0.5f))
                .strokeColor(activity.getResources().getColor(R.color.color_909090))
                .applyTo(detailLayout);
        labelView.setItemClickable(true);
        // Matches maxTagCount; onSelectLimitChanged shows a toast when the limit is passed.
        labelView.setMaxSelectedCount(2);
        labelView.setSpacing(10, 10);
        labelView.setLabelPadding(DensityUtils.dp2px(activity, 15.0f),
                DensityUtils.dp2px(activity, 13.0f));
        // Status 4 sees its one label in the selected style, cannot change it, and has tagsValid
        // preset, so only the detail text decides whether OK is enabled.
        if (AccountManager.getInstance().getAccount().maritalStatus == 4) {
            maxSelectTip.setVisibility(View.GONE);
            labelView.setItemClickable(false);
            labelView.setUnclickableBackground(labelView.getSelectedBackground());
            labelView.setUnclickableTextColor(activity.getResources().getColor(R.color.white));
            tagsValid = true;
        }
        labelView.setLabels(buildLabelItems());

        // fromModify comes from the base class. It leaves only the labels visible, and the view
        // log is sent only outside this mode.
        if (fromModify) {
            findView(R.id.detail_tv).setVisibility(View.GONE);
            findView(R.id.title_layout).setVisibility(View.GONE);
            findView(R.id.main_reason_view).setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        } else {
            LogReporter.sendViewLog(activity, 1036);
        }
    }

    @Override
    public void initOthers() {
        keyboardLayout.setOnShowkeyboardListener(new KeyboardListenerLayout.OnShowKeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean isShow, int keyboardHeight) {
                // Only when the detail field has focus. After a 20 ms delay it scrolls so that the
                // top of the detail box sits at the top of the scroll view.
                if (isShow && detailEdit.hasFocus()) {
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int y = detailLayout.getTop();
                            scrollView.scrollTo(0, y);
                        }
                    }, 20);
                }
            }
        });
        labelView.setOnSelectChangeListener(new LabelTextView.OnSelectChangeListener() {
            @Override
            public void onItemChanged(LabelItem labelItem) {
                int count = labelView.getSelectedCount();
                //至少选择一个标签，最多选择两个
                tagsValid = (count >= minTagCount && count <= maxTagCount);
                okButton.setEnabled(tagsValid && detailValid);
                // In modify mode, notifyChanged reports whether any label is chosen. When at least
                // one is, the selected labels are stored under divorceReasonLabels and also set as
                // the selected value.
                if (fromModify) {
                    notifyChanged(count > 0);
                    if (count > 0) {
                        putValue("divorceReasonLabels",
                                labelView.getSelectedJsonArray());
                        setSelectedValue(labelView.getSelectedJsonArray());
                    }
                }
            }

            @Override
            public void onSelectLimitChanged(boolean overLimit, int count) {
                // The toast shows when more labels are selected than the reported count; the
                // overLimit flag is not read.
                int selectedCount = labelView.getSelectedCount();
                if (selectedCount > count) {
                    activity.showShortToast(R.string.cant_select_more_than_2_tags);
                }
            }
        });
        detailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Measures the trimmed EditText text rather than s, so typing "abc  " shows 3/1500
                // and leaves detailValid false.
                int length = detailEdit.getText().toString().trim().length();
                inputCountText.setText(TextUtils.concat(String.valueOf(length), "/",
                        String.valueOf(maxDetailLength)));
                detailValid = length >= minDetailLength;
                okButton.setEnabled(tagsValid && detailValid);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    protected boolean shouldCreateValues() {
        return true;
    }

    private LinkedList<LabelItem> buildLabelItems() {
        labelNames = activity.getResources().getStringArray(R.array.divorce_reason_label);
        LinkedList<LabelItem> labelItems = new LinkedList<>();
        // Status 3: with 14 names, indexes 0 to 11 and 13 become types 1 to 12 and 14, and index
        // 12 (type 13) is skipped.
        if (AccountManager.getInstance().getAccount().maritalStatus == 3) {
            int length = labelNames.length;
            for (int i = 0; i < length; i++) {
                if (i == otherLabelIndex) {
                    continue;
                }
                labelItems.add(createLabelItem(labelNames[i], i + 1));
            }
        } else {
            // Other statuses get only the otherLabelIndex entry, as type 13, and only if the array
            // is long enough; otherwise the list is empty.
            if (labelNames != null && labelNames.length > otherLabelIndex) {
                labelItems.add(createLabelItem(labelNames[otherLabelIndex], otherLabelIndex + 1));
            }
        }
        return labelItems;
    }

    /**
     * type is the 1-based id. The label gets status 1 if its type appears in selectedTypes; for
     * example, {2, 13} marks types 2 and 13.
     */
    private LabelItem createLabelItem(String name, int type) {
        LabelItem labelItem = new LabelItem();
        labelItem.setLabelName(name);
        labelItem.setTypeId(type);
        if (selectedTypes == null || selectedTypes.length == 0) {
            return labelItem;
        }
        for (int i : selectedTypes) {
            if (type == i) {
                labelItem.setStatus(1);
                break;
            }
        }
        return labelItem;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_clear:
                // Clearing fires the text watcher, which resets the counter to 0/1500 and sets
                // detailValid false.
                detailEdit.setText("");
                break;
            case R.id.btn_ok:
                String trim = detailEdit.getText().toString().trim();
                // An empty trimmed detail only shows a toast, and the page stays open.
                if (TextUtils.isEmpty(trim)) {
                    activity.showShortToast(R.string.empty_divorce_detail_reason);
                } else {
                    // Hides the keyboard and drops focus before the page is replaced.
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(detailEdit.getWindowToken(), 0);
                    }
                    if (detailEdit.hasFocus()) {
                        detailEdit.clearFocus();
                    }
                    // Status 3 sends the chosen label ids; every other status sends {13}, the type
                    // of the otherLabelIndex label.
                    extraProfile.divorceReasonLabel = (AccountManager.getInstance().getAccount().maritalStatus == 3)
                            ? labelView.getSelectedLabelsIdInIntAry() : (new int[]{13});
                    extraProfile.divorceReasonDetail = trim;
                    replaceFragment(OtherHasHouseFragment.class, null);
                }
                break;
        }
    }
}
