/*
 * Edits sibling counts with four number pickers, which initData finds in the order of pickerIds
 * and tags with their index. The stored value is a JSON integer list in that order, with -1 for
 * unset. initListeners parses it into siblingCounts and sets up to four pickers. Each picker
 * change rewrites its slot and sends the whole list, with -1 text turned into 0, as
 * "brotherSister".
 */
package com.jieli.remarry.ui.info_modify.detail_fragment;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.widget.NumberPickerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProfileSiblingFragment extends AbsProfileFragment {

    private ArrayList<NumberPickerView> pickers = new ArrayList<>(4);
    private int[] pickerIds = {R.id.np_old_brother, R.id.np_old_sister,
            R.id.np_young_brother, R.id.np_young_sister};

    private List<Integer> siblingCounts;

    @Override
    public void initData() {
        for (int i = 0; i < pickerIds.length; i++) {
            NumberPickerView pickerView = (NumberPickerView) findView(pickerIds[i]);
            pickerView.setType(i);
            pickers.add(pickerView);
        }
    }

    @Override
    public void initListeners() {
        if (!TextUtils.isEmpty(currentValue)) {
            Type type = new TypeToken<List<Integer>>() {
            }.getType();
            siblingCounts = new Gson().fromJson(currentValue, type);
            // Stays true only if every applied entry is -1; entries past the fourth are ignored.
            boolean allEmptySiblings = true;
            if (siblingCounts != null && siblingCounts.size() > 0) {
                int size = siblingCounts.size();
                if (size > pickerIds.length) {
                    size = pickerIds.length;
                }
                for (int index = 0; index < size; index++) {
                    if (siblingCounts.get(index) != -1) {
                        allEmptySiblings = false;
                    }
                    pickers.get(index).setCurNum(siblingCounts.get(index));
                }
            }

            // Plain text replacement, so "[-1,-1,-1,-1]" becomes "[0,0,0,0]"; siblingCounts itself
            // keeps the -1 values.
            currentValue = currentValue.replaceAll("-1", "0");
            // With nothing known, the zeroed list is saved at once but marked not valid until a
            // picker changes.
            if (siblingCounts == null || siblingCounts.isEmpty() || allEmptySiblings) {
                notifyChanged(true);
                notifyValid(false);
                putValue("brotherSister", currentValue);
                setSelectedValue(currentValue);
                setCurrentValue(currentValue);
            }
        }
    }

    @Override
    public void initOthers() {
        for (NumberPickerView pickerView : pickers) {
            pickerView.setListener(new NumberPickerView.OnNumberChangeListener() {
                @Override
                public void onNumberChanged(int member, int number) {
                    notifyChanged(true);
                    notifyValid(true);
                    // member is used directly as the list index; if siblingCounts is null or too
                    // short, only the changed and valid flags are raised. E.g. [-1,-1,-1,-1] with
                    // slot 1 set to 2 is sent as "[0,2,0,0]".
                    if (siblingCounts != null && siblingCounts.size() > member) {
                        siblingCounts.remove(member);
                        siblingCounts.add(member, number);
                        String selectedValue;
                        selectedValue = new Gson().toJson(siblingCounts);
                        selectedValue = selectedValue.replaceAll("-1", "0");
                        putValue("brotherSister", selectedValue);
                        setSelectedValue(selectedValue);
                        setCurrentValue(selectedValue);
                    }
                }
            });
        }
    }

    @Override
    protected boolean shouldCreateValues() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_sibling_layout;
    }
}
