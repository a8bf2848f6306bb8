/*
 * Edits a single-choice profile field shown as a row of buttons. initViews parses the stored value
 * as an integer code. initData uses modifyFrom to pick a label array and its matching value array,
 * converts the code into a button position and passes both to the layout. On each selection,
 * saveSelectedOption converts the position back into a code through the same value array. It
 * stores that code under the field's server key and as the new currentValue. The two switches must
 * list the same cases with the same array pairs, or the shown selection and the saved code will
 * disagree.
 */
package com.jieli.remarry.ui.info_modify.detail_fragment;

import android.text.TextUtils;

import com.jieli.remarry.R;
import com.jieli.remarry.ui.info_modify.widget.ProfileButtonLayout;
import com.jieli.remarry.util.ResourceUtil;

/**
 * 普通按钮组选择的视图
 */
public class ProfileButtonFragment extends BaseProfileFragment {
    private ProfileButtonLayout buttonLayout;
    /**
     * Holds the stored numeric code, not a button position; -1 means no usable stored value.
     */
    private int selectedIndex = -1; //当前原始值

    @Override
    public void initViews() {
        super.initViews();
        // Null or empty leaves -1. A non-numeric string such as "abc" throws and also ends at -1.
        if (!TextUtils.isEmpty(currentValue)) {
            try {
                selectedIndex = Integer.parseInt(currentValue);
            } catch (NumberFormatException ignored) {
                selectedIndex = -1;
            }
        }
    }

    @Override
    public void findViews() {
        buttonLayout = (ProfileButtonLayout) findView(R.id.profile_button_layout);
    }

    @Override
    public void initData() {
        // Stays -1 when there is no stored code or modifyFrom matches no case; that -1 is what
        // setItems then receives.
        int originIndex = -1;
        // Within this method, values names this local label array, not the inherited map. For an
        // unmatched modifyFrom it stays null and null is passed to setItems.
        String [] values = null;
        switch (modifyFrom) {
            case 5: // 学历
                values = getActivity().getResources().getStringArray(R.array.education);
                // The code is not used as a position directly. It is searched for in the parallel
                // value array, and the position found there selects the button with the same index
                // in the label array.
                if (selectedIndex >= 0) {
                    originIndex = ResourceUtil.indexOfValue(R.array.education_value, selectedIndex);
                }
                break;
            case 8:
                values = getActivity().getResources().getStringArray(R.array.register_salary);
                if (selectedIndex >= 0) {
                    originIndex = ResourceUtil.indexOfValue(R.array.register_salary_value, selectedIndex);
                }
                break;
            case 15:
                values = getActivity().getResources().getStringArray(R.array.house);
                if (selectedIndex >= 0) {
                    originIndex = ResourceUtil.indexOfValue(R.array.house_value, selectedIndex);
                }
                break;
            case 16:
                values = getActivity().getResources().getStringArray(R.array.car);
                if (selectedIndex >= 0) {
                    originIndex = ResourceUtil.indexOfValue(R.array.car_value, selectedIndex);
                }
                break;
            case 12:
                values = getActivity().getResources().getStringArray(R.array.smoking);
                if (selectedIndex >= 0) {
                    originIndex = ResourceUtil.indexOfValue(R.array.smoking_value, selectedIndex);
                }
                break;
            case 13:
                values = getActivity().getResources().getStringArray(R.array.drinking);
                if (selectedIndex >= 0) {
                    originIndex = ResourceUtil.indexOfValue(R.array.drinking_value, selectedIndex);
                }
                break;
            case 18:
                values = getActivity().getResources().getStringArray(R.array.register_want_children);
                // For this field the test also admits -1, so the lookup runs even without a stored
                // code and searches the value array for -1. The same holds for cases 25 and 24.
                if (selectedIndex >= -1) {
                    originIndex = ResourceUtil.indexOfValue(R.array.register_want_children_value, selectedIndex);
                }
                break;
            case 25:
                values = getActivity().getResources().getStringArray(R.array.register_other_has_children);
                if (selectedIndex >= -1) {
                    originIndex = ResourceUtil.indexOfValue(R.array.register_other_has_children_value, selectedIndex);
                }
                break;
            case 23:
                values = getActivity().getResources().getStringArray(R.array.mate_salary);
                if (selectedIndex >= 0) {
                    originIndex = ResourceUtil.indexOfValue(R.array.mate_salary_value, selectedIndex);
                }
                break;
            case 24: // 对方是否有房
                values = getActivity().getResources().getStringArray(R.array.other_has_house);
                if (selectedIndex >= -1) {
                    originIndex = ResourceUtil.indexOfValue(R.array.other_has_house_value, selectedIndex);
                }
                break;
            case 14:
                values = getActivity().getResources().getStringArray(R.array.register_divorce_years);
                if (selectedIndex >= 0) {
                    originIndex = ResourceUtil.indexOfValue(R.array.register_divorce_years_value, selectedIndex);
                }
                break;
            case 29:
                values = getActivity().getResources().getStringArray(R.array.plan_for_marriage);
                if (selectedIndex >= 0) {
                    originIndex = ResourceUtil.indexOfValue(R.array.plan_for_marriage_value, selectedIndex);
                }
                break;
            case 30:
                values = getActivity().getResources().getStringArray(R.array.parent_info);
                if (selectedIndex >= 0) {
                    originIndex = ResourceUtil.indexOfValue(R.array.parent_info_value, selectedIndex);
                }
                break;
            default:
                break;
        }
        // Labels and the initial position are set together, so the initial selection has to be
        // resolved before this call.
        buttonLayout.setItems(values, originIndex);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initOthers() {
        // Registered in initOthers, after initData has filled the layout.
        buttonLayout.setOnSelectListener(new ProfileButtonLayout.OnSelectListener() {
            @Override
            public void onSelect(int position, String value) {
                // Any tap counts as a change. notifyValid is never called here, so validity keeps
                // the presenter's current setting, which defaults to true.
                notifyChanged(true);
                // selectedValue keeps the string reported by the layout, while the numeric code is
                // stored separately below.
                setSelectedValue(value); // 先缓存当前的选中的值
                saveSelectedOption(position);
            }
        });
    }

    /**
     * Maps a button position to its code and records it. For example, with modifyFrom 5 and
     * position 2, the code is the third entry c of education_value. values then gets "education" =
     * c, and currentValue becomes c, so a later getCurrentValue returns the new code rather than
     * the one read from the arguments.
     */
    private void saveSelectedOption(int position) {
        int result;
        switch (modifyFrom) {
            case 5: // 学历
                result = ResourceUtil.getIntArrayItem(R.array.education_value, position);
                putValue("education", String.valueOf(result));
                setCurrentValue(String.valueOf(result));
                break;
            case 8: // 工资
                result = ResourceUtil.getIntArrayItem(R.array.register_salary_value, position);
                putValue("salary", String.valueOf(result));
                setCurrentValue(String.valueOf(result));
                break;
            case 15:
                result = ResourceUtil.getIntArrayItem(R.array.house_value, position);
                putValue("hasHouse", String.valueOf(result));
                setCurrentValue(String.valueOf(result));
                break;
            case 16:
                result = ResourceUtil.getIntArrayItem(R.array.car_value, position);
                putValue("hasCar", String.valueOf(result));
                setCurrentValue(String.valueOf(result));
                break;
            case 12: // 抽烟
                result = ResourceUtil.getIntArrayItem(R.array.smoking_value, position);
                putValue("smoking", String.valueOf(result));
                setCurrentValue(String.valueOf(result));
                break;
            case 13: // 喝酒
                result = ResourceUtil.getIntArrayItem(R.array.drinking_value, position);
                putValue("drinking", String.valueOf(result));
                setCurrentValue(String.valueOf(result));
                break;
            case 18:
                result = ResourceUtil.getIntArrayItem(R.array.register_want_children_value, position);
                putValue("wantChild", String.valueOf(result));
                setCurrentValue(String.valueOf(result));
                break;
            case 25:
                result = ResourceUtil.getIntArrayItem(R.array.register_other_has_children_value, position);
                putValue("childCondition", String.valueOf(result));
                setCurrentValue(String.valueOf(result));
                break;
            case 23: // 期望工资
                result = ResourceUtil.getIntArrayItem(R.array.mate_salary_value, position);
                putValue("mateSalary", String.valueOf(result));
                setCurrentValue(String.valueOf(result));
                break;
            case 24: // 期望是否有房
                result = ResourceUtil.getIntArrayItem(R.array.other_has_house_value, position);
                putValue("wantHouse", String.valueOf(result));
                setCurrentValue(String.valueOf(result));
                break;
            case 14: // 离异年限
                result = ResourceUtil.getIntArrayItem(R.array.register_divorce_years_value, position);
                putValue("divorceYears", String.valueOf(result));
                setCurrentValue(String.valueOf(result));
                break;
            case 29: // 再婚计划
                result = ResourceUtil.getIntArrayItem(R.array.plan_for_marriage_value, position);
                putValue("remarriagePlan", String.valueOf(result));
                setCurrentValue(String.valueOf(result));
                break;
            case 30: // 父母情况
                result = ResourceUtil.getIntArrayItem(R.array.parent_info_value, position);
                putValue("parentalStatus", String.valueOf(result));
                setCurrentValue(String.valueOf(result));
                break;
            // An unmatched modifyFrom records nothing, although notifyChanged(true) has already
            // run in the listener.
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_button_layout;
    }
}
