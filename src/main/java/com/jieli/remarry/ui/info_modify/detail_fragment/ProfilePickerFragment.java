/*
 * Shows height (mode 6, 130 to 209 cm) or weight (mode 10, 30 to 130 kg) as rows of values, one
 * row per block of ten, inside a ScrollView. Picking a value stores it under "height" or "weight",
 * sets the current value to the bare number and the selected value to the number with its unit.
 * For height only, the list is also scrolled to a default row once laid out.
 */
package com.jieli.remarry.ui.info_modify.detail_fragment;

import android.view.View;
import android.widget.ScrollView;

import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.widget.GridPickerWrapperLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改单项的 ScrollView + GridView + X Fragment
 */
public class ProfilePickerFragment extends BaseProfileFragment {

    private GridPickerWrapperLayout pickerLayout;
    private ScrollView scrollView;

    private void fillPickerValues(int min, int max, int step, String unitName, String title) {

        String value = "";
        // Each pass fills one row from index up to the next value ending in step-1, or up to max;
        // for 130..209 with step 10 that gives eight rows, 130-139 labelled 130 through 200-209,
        // and for 30..130 the last row holds 130 alone.
        for (int index = min, line = 0; index <= max; line++) {
            List<Integer> valueList = new ArrayList<>();
            while ((index % step != step - 1) && index < max) {
                valueList.add(index);
                ++index;
            }
            valueList.add(index);
            // The label is the row's last value floored to a multiple of step, e.g. 139/10*10 =
            // 130.
            value = String.valueOf(index / step * step);
            ++index;
            pickerLayout.addPickerLine(valueList, value, unitName, line, title);
        }

    }

    private void scrollToDefault() {
        // Posted so child positions are known after layout.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int index = 2;
                int genderStatus = 0;
                if (AccountManager.getInstance().getAccount() != null) {
                    genderStatus = AccountManager.getInstance().getAccount().gender;
                }
                // Gender 0, or no account, targets child 3 rather than 2.
                if (genderStatus == 0) {
                    index = 3;
                }
                View child = pickerLayout.getChildAt(index);
                int top = child.getTop();
                int bottom = child.getBottom();
                // Scrolls to a sixth of the row height above its top; a row from 600 to 900 gives
                // height 100 and scrolls to 550.
                int height = (bottom - top) / 3;
                int selectScrollTo = top - height / 2;
                scrollView.scrollTo(0, selectScrollTo);
            }
        });
    }

    @Override
    public void initData() {
        scrollView = (ScrollView) findView(R.id.profile_picker_scroll_view);
        pickerLayout = (GridPickerWrapperLayout) findView(R.id.picker_layout);
    }

    @Override
    public void initListeners() {
        switch (modifyFrom) {
            case 6:
                fillPickerValues(130, 209, 10, "cm", currentValue);
                scrollToDefault();
                break;
            case 10:
                fillPickerValues(30, 130, 10, "kg", currentValue);
                break;
        }
    }

    @Override
    public void initOthers() {
        pickerLayout.setOnPickerSelectListener(new GridPickerWrapperLayout.OnPickerSelectListener() {
            @Override
            public void onPickerSelected(Object value) {
                notifyChanged(true);
                switch (modifyFrom) {
                    case 6:
                        putValue("height", String.valueOf(value));
                        setSelectedValue(value + activity.getString(R.string.cm));
                        setCurrentValue(String.valueOf(value));
                        break;
                    case 10:
                        putValue("weight", String.valueOf(value));
                        setSelectedValue(value + activity.getString(R.string.kg));
                        setCurrentValue(String.valueOf(value));
                        break;
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_picker_layout;
    }
}
