/*
 * Wraps a profile-editing screen's root view: it looks up the rows and their nested views once,
 * then lets callers address each row by an integer item key instead of by view. getItemLayout maps
 * keys to rows and getItemKey maps clicked row ids back to keys, so one shared click listener can
 * tell which row was tapped. Values come in through setItemValue and the other setters, or through
 * bindItem, which renders a ModifyResultEvent's content and parses JSON for the child, divorce
 * reason, question and sibling keys. bindViews must run before any other method, since every view
 * field stays null until then; bindClickListeners and initDivorceLabel come after it.
 */
package com.jieli.remarry.ui.info_modify.profile;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.event.ModifyResultEvent;
import com.jieli.remarry.entity.Issue;
import com.jieli.remarry.entity.LabelItem;
import com.jieli.remarry.ui.info_modify.widget.ChildConditionLayout;
import com.jieli.remarry.ui.info_modify.widget.ProfileQuestionLayout;
import com.jieli.remarry.ui.profile.entity.ChildDetailEntity;
import com.jieli.remarry.widget.ItemLayout;
import com.jieli.remarry.widget.LabelTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class ProfileForm {

    /**
     * Rows found by bindViews; each is reachable by key through getItemLayout.
     */
    private ItemLayout idLayout;
    private ItemLayout genderLayout;
    private ItemLayout marriageLayout;
    private ItemLayout birthLayout;
    private ItemLayout educationLayout;
    private ItemLayout heightLayout;
    private ItemLayout nicknameLayout;
    private ItemLayout incomeLayout;
    private ItemLayout workCityLayout;
    private ItemLayout nativePlaceLayout;
    private ItemLayout weightLayout;
    private ItemLayout professionLayout;
    private ItemLayout smokingLayout;
    private ItemLayout drinkingLayout;
    private ItemLayout singleTimeLayout;
    private ItemLayout houseLayout;
    private ItemLayout carLayout;
    private ItemLayout childLayout;
    private ItemLayout planLayout;
    private ItemLayout childDesireLayout;
    private ItemLayout divorceReasonLayout;
    private ItemLayout divorceDetailLayout;
    private ItemLayout parentLayout;
    private ItemLayout siblingLayout;
    private ItemLayout concernQuestionLayout;
    private ItemLayout otherSideAgeLayout;
    private ItemLayout otherSideIncomeLayout;
    private ItemLayout otherSideHouseLayout;
    private ItemLayout otherSideChildLayout;

    /**
     * Views nested inside rows, used by bindItem's special cases for keys 17, 21 and 19.
     */
    private ChildConditionLayout childConditionLayout;
    private ProfileQuestionLayout profileQuestionLayout;
    private LabelTextView divorceReasonLabel;

    /**
     * siblingText is found inside the sibling row; the rest are looked up from the root view.
     */
    private TextView siblingText, divorceReasonWidowText, pleaseSelectText,
            auditingText, auditFailedText, divorceDetailTextView;

    /**
     * Shared by all clickable rows; bindClickListeners attaches it.
     */
    private View.OnClickListener clickListener;

    private View rootView;

    /**
     * Stores references only; no view is looked up until bindViews runs.
     */
    public ProfileForm(View rootView, View.OnClickListener listener) {
        this.rootView = rootView;
        this.clickListener = listener;
    }

    /**
     * Builds one line per non-zero count, indexing the label array by list position, so the list
     * must hold at most four counts in label order. Example: [1, 0, 2, 0] appends "1个哥哥\n" and
     * "2个弟弟\n", and the final newline is cut, giving two lines. All zeros give "无", and a null or
     * empty list gives an empty string.
     */
    private String formatSiblings(List<Integer> siblingList) {
        if (siblingList == null || siblingList.isEmpty())
            return "";

        String[] strings = new String[]{"哥哥", "姐姐", "弟弟", "妹妹"};
        boolean hasSiblings = false;
        StringBuilder builder = new StringBuilder();

        for (int i = 0, len = siblingList.size(); i < len; i++) {
            int count = siblingList.get(i);
            if (count > 0) {
                hasSiblings = true;
                builder.append(count).append("个").append(strings[i]).append("\n");
            }
        }
        if (!hasSiblings)
            return "无";
        // hasSiblings guarantees at least one line, so the builder ends in a newline that this
        // drops.
        String result = builder.substring(0, builder.length() - 1);
        return result;
    }

    /**
     * Unchecked cast: the target type comes from the assignment, so a mismatched view type fails
     * with ClassCastException at the caller.
     */
    protected <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    public void bindViews() {

        idLayout = findView(R.id.id_item_layout);
        genderLayout = findView(R.id.gender_item_layout);
        marriageLayout = findView(R.id.marry_item_layout);
        birthLayout = findView(R.id.birth_item_layout);
        educationLayout = findView(R.id.education_item_layout);
        heightLayout = findView(R.id.height_item_layout);
        nicknameLayout = findView(R.id.nickname_item_layout);
        incomeLayout = findView(R.id.income_item_layout);
        workCityLayout = findView(R.id.work_city_item_layout);
        nativePlaceLayout = findView(R.id.native_place_item_layout);
        weightLayout = findView(R.id.weight_item_layout);
        professionLayout = findView(R.id.profession_item_layout);
        smokingLayout = findView(R.id.smoking_item_layout);
        drinkingLayout = findView(R.id.drinking_item_layout);
        singleTimeLayout = findView(R.id.single_time_item_layout);
        houseLayout = findView(R.id.house_item_layout);
        carLayout = findView(R.id.car_item_layout);
        childLayout = findView(R.id.child_item_layout);
        planLayout = findView(R.id.plan_item_layout);
        childDesireLayout = findView(R.id.child_desire_item_layout);
        divorceReasonLayout = findView(R.id.divorce_reason_item_layout);
        divorceDetailLayout = findView(R.id.divorce_detail_item_layout);
        parentLayout = findView(R.id.parent_item_layout);
        siblingLayout = findView(R.id.sibling_item_layout);
        concernQuestionLayout = findView(R.id.concern_question_item_layout);
        otherSideAgeLayout = findView(R.id.other_side_age_desire_item_layout);
        otherSideIncomeLayout = findView(R.id.other_side_income_desire_item_layout);
        otherSideHouseLayout = findView(R.id.other_side_house_desire_item_layout);
        otherSideChildLayout = findView(R.id.other_side_child_desire_item_layout);

        // These lookups search only inside their row, so the result comes from that row's subtree.
        childConditionLayout = (ChildConditionLayout) childLayout.findViewById(R.id.child_condition_layout);

        divorceReasonLabel = (LabelTextView) divorceReasonLayout.findViewById(R.id.label_view);

        siblingText = (TextView) siblingLayout.findViewById(R.id.tv_sibling);
        profileQuestionLayout = (ProfileQuestionLayout) concernQuestionLayout.findViewById(R.id.profile_question_layout);
        // These come from the root view, not from a row.
        divorceReasonWidowText = findView(R.id.tv_divorce_reason_widow);
        pleaseSelectText = findView(R.id.tv_please_select);
        auditingText = findView(R.id.tv_auditing);
        auditFailedText = findView(R.id.tv_audit_failed);
        divorceDetailTextView = findView(R.id.tv_divorce_reason_detail);
    }

    /**
     * Unknown keys are ignored here and in the other key-based setters.
     */
    public void setItemLeftText(int key, CharSequence text) {
        ItemLayout itemLayout = getItemLayout(key);
        if (null != itemLayout)
            itemLayout.setLeftText(text);
    }

    public void setItemText(int key, String text) {
        setItemValue(key, text, null);
    }

    /**
     * perfectValue is the displayed text and currentValue the value stored on the row. An empty
     * perfectValue shows the fill_nothing string in register_base_color. An empty or null
     * currentValue leaves the stored value untouched, which is how setItemText changes only the
     * text.
     */
    public void setItemValue(int key, String perfectValue, String currentValue) {
        ItemLayout itemLayout = getItemLayout(key);
        if (null != itemLayout) {
            if (TextUtils.isEmpty(perfectValue)) {
                itemLayout.setRightText(RemarryApplication.getAppContext().getString(R.string.fill_nothing));
                itemLayout.setRightTextColor(R.color.register_base_color);
            } else {
                itemLayout.setRightText(perfectValue);
                itemLayout.setRightTextColor(R.color.profile_item_text_enable);
            }
            if (!TextUtils.isEmpty(currentValue))
                itemLayout.setCurrentValue(currentValue);
        }
    }

    /**
     * Disabling recolors only the right text, so the left text keeps its current color; key 17
     * also recolors the child summary inside the child row.
     */
    public void setItemEnabled(int key, boolean clickable) {
        ItemLayout itemLayout = getItemLayout(key);
        if (null != itemLayout) {
            itemLayout.setClickable(clickable);
            if (clickable) {
                itemLayout.setLeftTextColor(R.color.profile_item_text_enable);
                itemLayout.setRightTextColor(R.color.profile_item_text_enable);
                if (key == 17)
                    childConditionLayout.setTextColor(R.color.profile_item_text_enable);
            } else {
                itemLayout.setRightTextColor(R.color.profile_item_text_disable);
                if (key == 17)
                    childConditionLayout.setTextColor(R.color.profile_item_text_disable);
            }
        }
    }

    /**
     * Applies a finished edit to its row: the current value is always stored first, then the
     * content is rendered by key. Keys 17, 19, 21 and 31 carry JSON and do nothing more when it is
     * empty. A parse failure is printed and swallowed, so the row keeps whatever was set before
     * the failure.
     */
    public void bindItem(ModifyResultEvent event) {
        ItemLayout targetItem = getItemLayout(event.getKey());
        if (targetItem == null)
            return;
        targetItem.setCurrentValue(event.getCurrentValue());
        // Divorce detail replaces the select prompt and both audit notes with the detail text.
        if (event.getKey() == 20) {
            pleaseSelectText.setVisibility(View.GONE);
            auditingText.setVisibility(View.GONE);
            auditFailedText.setVisibility(View.GONE);
            divorceDetailTextView.setVisibility(View.VISIBLE);
            divorceDetailTextView.setText(event.getContent());
        } else if (event.getKey() == 17) {
            String value = event.getContent();
            if (!TextUtils.isEmpty(value)) {
                try {
                    // Cleared before parsing, so malformed JSON still leaves the right text blank.
                    targetItem.setRightText("");
                    Gson gson = new Gson();

                    Type type = new TypeToken<List<ChildDetailEntity>>() {
                    }.getType();

                    // Content is a JSON array of child details; JSON null or an empty array takes
                    // the no-child branch.
                    List<ChildDetailEntity> list = gson.fromJson(value, type);

                    if (null != list && list.size() > 0) {
                        // A non-empty list titles the row with title_child and shows the child
                        // summary; setItemTitle resolves key 17 back to this same row.
                        setItemTitle(17, rootView.getContext().getString(R.string.title_child));
                        childConditionLayout.setVisibility(View.VISIBLE);
                        childConditionLayout.setChildDetails(list);
                    } else {
                        // An empty list hides the summary and retitles the row with no_child.
                        childConditionLayout.setVisibility(View.GONE);
                        setItemTitle(17, rootView.getContext().getString(R.string.no_child));
                        getItemLayout(17).setRightText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (event.getKey() == 19) {
            String json = event.getContent();
            if (!TextUtils.isEmpty(json)) {
                try {
                    // Content is a JSON array of reason ids.
                    JSONArray array = new JSONArray(json);
                    LinkedList<LabelItem> list = new LinkedList<>();
                    String[] res = RemarryApplication.getAppContext().getResources()
                            .getStringArray(R.array.divorce_reason_label);
                    for (int i = 0; i < array.length(); i++) {
                        LabelItem item = new LabelItem();
                        // Ids are 1-based into the divorce_reason_label array, so id 1 shows
                        // res[0]. A missing or non-numeric entry reads as 0 and indexes -1, which
                        // throws and skips setLabels, leaving the labels unchanged.
                        int id = array.optInt(i);
                        item.setLabelName(res[id - 1]);
                        item.setTypeId(id);
                        list.add(item);
                    }
                    divorceReasonLabel.setVisibility(View.VISIBLE);
                    divorceReasonLabel.setLabels(list);
                    // The right text is cleared only after the labels are set, so a failure keeps
                    // the old text.
                    targetItem.setRightText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (event.getKey() == 21) {
            String json = event.getContent();
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray array = new JSONArray(json);
                    List<Issue> issues = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        Issue issue = new Issue();
                        // Each array element becomes one issue's text, in array order.
                        issue.content = array.optString(i);
                        issues.add(issue);
                    }
                    // The row's left text is hidden while the question list is shown.
                    targetItem.setLeftTextVisible(View.GONE);
                    profileQuestionLayout.setVisibility(View.VISIBLE);
                    profileQuestionLayout.setIssues(issues);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (event.getKey() == 31) {
            String json = event.getContent();
            if (!TextUtils.isEmpty(json)) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Integer>>(){}.getType();
                    // Content is a JSON array of sibling counts in formatSiblings' label order; an
                    // empty array changes nothing.
                    List<Integer> siblings = gson.fromJson(json, type);
                    if (null != siblings && siblings.size() > 0) {
                        targetItem.setRightText("");
                        getSiblingText().setText(formatSiblings(siblings));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Any other key shows the content as plain text in the enabled color.
            targetItem.setRightTextColor(R.color.profile_item_text_enable);
            targetItem.setRightText(event.getContent());
        }
    }

    // maps an item key to its row; null for unknown keys
    public ItemLayout getItemLayout(int itemKey) {
        // Keys are not in view order: 26 and 27 have no row, and 28 to 31 belong to rows placed
        // between lower keys.
        switch (itemKey) {
            case 1:
                return idLayout;
            case 2:
                return genderLayout;
            case 3:
                return marriageLayout;
            case 4:
                return birthLayout;
            case 5:
                return educationLayout;
            case 6:
                return heightLayout;
            case 7:
                return nicknameLayout;
            case 8:
                return incomeLayout;
            case 9:
                return workCityLayout;
            case 28:
                return nativePlaceLayout;
            case 10:
                return weightLayout;
            case 11:
                return professionLayout;
            case 12:
                return smokingLayout;
            case 13:
                return drinkingLayout;
            case 14:
                return singleTimeLayout;
            case 15:
                return houseLayout;
            case 16:
                return carLayout;
            case 17:
                return childLayout;
            case 29:
                return planLayout;
            case 18:
                return childDesireLayout;
            case 19:
                return divorceReasonLayout;
            case 20:
                return divorceDetailLayout;
            case 30:
                return parentLayout;
            case 31:
                return siblingLayout;
            case 21:
                return concernQuestionLayout;
            case 22:
                return otherSideAgeLayout;
            case 23:
                return otherSideIncomeLayout;
            case 24:
                return otherSideHouseLayout;
            case 25:
                return otherSideChildLayout;
        }
        return null;
    }

    /**
     * Makes the divorce reason label display-only, with taps off and no selection allowed; call it
     * after bindViews.
     */
    public void initDivorceLabel() {
        divorceReasonLabel.setItemClickable(false);
        divorceReasonLabel.setMaxSelectedCount(0);
        divorceReasonLabel.setLabelRight2Left(true);
        divorceReasonLabel.setSpacing(100, 10);
        divorceReasonLabel.setRecommend(true);
    }

    /**
     * An empty value is ignored, so this cannot clear a stored value.
     */
    public void setItemCurrentValue(int key, String value) {
        if (!TextUtils.isEmpty(value)) {
            ItemLayout itemLayout = getItemLayout(key);
            if (null != itemLayout)
                itemLayout.setCurrentValue(value);
        }
    }

    public ChildConditionLayout getChildConditionLayout() {
        return childConditionLayout;
    }

    /**
     * Returns null for an unknown key.
     */
    public String getItemCurrentValue(int key) {
        ItemLayout itemLayout = getItemLayout(key);
        if (null != itemLayout)
            return itemLayout.getCurrentValue();
        return null;
    }

    /**
     * Changes the left text, which bindItem uses for key 17 to switch between title_child and
     * no_child.
     */
    public void setItemTitle(int key, String title) {
        ItemLayout itemLayout = getItemLayout(key);
        if (null != itemLayout) {
            itemLayout.setLeftText(title);
        }
    }

    // maps a row's view id to its item key; -1 for rows without one
    public int getItemKey(int id) {
        // The id, gender, marriage and birth rows have no case and give -1; bindClickListeners
        // attaches no listener to those rows either.
        int key = -1;
        switch (id) {
            case R.id.education_item_layout:
                key = 5;
                break;
            case R.id.height_item_layout:
                key = 6;
                break;
            case R.id.nickname_item_layout:
                key = 7;
                break;
            case R.id.income_item_layout:
                key = 8;
                break;
            case R.id.work_city_item_layout:
                key = 9;
                break;
            case R.id.native_place_item_layout:
                key = 28;
                break;
            case R.id.weight_item_layout:
                key = 10;
                break;
            case R.id.profession_item_layout:
                key = 11;
                break;
            case R.id.single_time_item_layout:
                key = 14;
                break;
            case R.id.plan_item_layout:
                key = 29;
                break;
            case R.id.house_item_layout:
                key = 15;
                break;
            case R.id.car_item_layout:
                key = 16;
                break;
            case R.id.smoking_item_layout:
                key = 12;
                break;
            case R.id.drinking_item_layout:
                key = 13;
                break;
            case R.id.child_item_layout:
                key = 17;
                break;
            case R.id.child_desire_item_layout:
                key = 18;
                break;
            case R.id.divorce_reason_item_layout:
                key = 19;
                break;
            case R.id.divorce_detail_item_layout:
                key = 20;
                break;
            case R.id.parent_item_layout:
                key = 30;
                break;
            case R.id.sibling_item_layout:
                key = 31;
                break;
            case R.id.concern_question_item_layout:
                key = 21;
                break;
            case R.id.other_side_age_desire_item_layout:
                key = 22;
                break;
            case R.id.other_side_income_desire_item_layout:
                key = 23;
                break;
            case R.id.other_side_house_desire_item_layout:
                key = 24;
                break;
            case R.id.other_side_child_desire_item_layout:
                key = 25;
                break;
        }
        return key;
    }

    /**
     * Accessors for the nested views bindViews found; each returns null before bindViews runs.
     */
    public ProfileQuestionLayout getProfileQuestionLayout() {
        return profileQuestionLayout;
    }

    public LabelTextView getDivorceReasonLabel() {
        return divorceReasonLabel;
    }

    public TextView getSiblingText() {
        return siblingText;
    }

    public TextView getWidowText() {
        return divorceReasonWidowText;
    }

    public TextView getPleaseSelectText() {
        return pleaseSelectText;
    }

    public TextView getAuditingText() {
        return auditingText;
    }

    public TextView getAuditFailedText() {
        return auditFailedText;
    }

    public TextView getDivorceDetailText() {
        return divorceDetailTextView;
    }

    /**
     * Attaches the one shared listener to the 25 rows that getItemKey can resolve; it must run
     * after bindViews, whose fields it dereferences.
     */
    public void bindClickListeners() {

        educationLayout.setOnClickListener(clickListener);
        heightLayout.setOnClickListener(clickListener);
        nicknameLayout.setOnClickListener(clickListener);
        incomeLayout.setOnClickListener(clickListener);
        workCityLayout.setOnClickListener(clickListener);
        nativePlaceLayout.setOnClickListener(clickListener);
        weightLayout.setOnClickListener(clickListener);
        professionLayout.setOnClickListener(clickListener);
        smokingLayout.setOnClickListener(clickListener);
        drinkingLayout.setOnClickListener(clickListener);
        singleTimeLayout.setOnClickListener(clickListener);
        houseLayout.setOnClickListener(clickListener);
        carLayout.setOnClickListener(clickListener);
        childLayout.setOnClickListener(clickListener);
        planLayout.setOnClickListener(clickListener);
        childDesireLayout.setOnClickListener(clickListener);
        divorceReasonLayout.setOnClickListener(clickListener);
        divorceDetailLayout.setOnClickListener(clickListener);
        parentLayout.setOnClickListener(clickListener);
        siblingLayout.setOnClickListener(clickListener);
        concernQuestionLayout.setOnClickListener(clickListener);
        otherSideAgeLayout.setOnClickListener(clickListener);
        otherSideIncomeLayout.setOnClickListener(clickListener);
        otherSideHouseLayout.setOnClickListener(clickListener);
        otherSideChildLayout.setOnClickListener(clickListener);
    }
}
