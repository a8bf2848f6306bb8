/*
 * Edits the wanted partner age range with a two-thumb bar spanning 17 to 89, where the two outer
 * stops stand for no limit, stored as -1. restoreRange turns a saved "min,max" string into thumb
 * positions. The change listener turns thumb positions back into that string plus the
 * "mateAgeLowerLimit" and "mateAgeUpperLimit" request values.
 */
package com.jieli.remarry.ui.info_modify.detail_fragment;

import android.text.TextUtils;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.util.ProfileLabels;
import com.jieli.remarry.widget.RangeSeekBar;

/**
 * 修改单项的 SeekBar Fragment
 */
public class ProfileSeekBarFragment extends BaseProfileFragment {

    private RangeSeekBar<Integer> rangeSeekBar;
    private TextView rangeTipsView;
    private final int minAge = 18;
    private final int maxAge = 88;
    private final String separator = ",";

    private void restoreRange() {
        // Only a non-empty value with exactly two comma parts is applied; a non-number is printed
        // and skipped, leaving the no-limit tip set by initListeners.
        if (!TextUtils.isEmpty(currentValue)) {
            if (currentValue.contains(separator)) {
                String values[] = currentValue.split(separator);
                if (values.length == 2) {
                    try {
                        int minYear = Integer.parseInt(values[0]);
                        int maxYear = Integer.parseInt(values[1]);
                        // -1 maps to the outer stop, e.g. "-1,40" puts the thumbs at 17 and 40;
                        // the tip gets the raw numbers, -1 included.
                        rangeSeekBar.setSelectedMinValue(minYear == -1 ? minAge - 1 : minYear);
                        rangeSeekBar.setSelectedMaxValue(maxYear == -1 ? maxAge + 1 : maxYear);
                        rangeTipsView.setText(ProfileLabels.getAgeRangeText(activity, minYear, maxYear));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void initData() {
        rangeSeekBar = (RangeSeekBar<Integer>) findView(R.id.range_seek_bar);
        rangeTipsView = (TextView) findView(R.id.range_tips_view);
    }

    @Override
    public void initListeners() {
        switch (modifyFrom) {
            case 22:
                rangeSeekBar.setRangeValues(minAge - 1, maxAge + 1);
                rangeTipsView.setText(ProfileLabels.getAgeRangeText(activity, -1, -1));
                restoreRange();
                break;
        }
    }

    @Override
    public void initOthers() {
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer min, Integer max) {
                notifyChanged(true);
                switch (modifyFrom) {
                    case 22:
                        // 两端之外的值表示不限(-1)
                        if (min == minAge - 1) {
                            min = -1;
                        } else if (min == maxAge + 1) {
                            // A lower thumb pushed to 89 means 88, and an upper thumb pushed to 17
                            // means 18, so -1 appears only on its own side; e.g. thumbs at 17 and
                            // 40 store "-1,40", and at 17 and 89 store "-1,-1".
                            min = maxAge;
                        }

                        if (max == maxAge + 1) {
                            max = -1;
                        } else if (max == minAge - 1) {
                            max = minAge;
                        }
                        String range = ProfileLabels.getAgeRangeText(activity, min, max);
                        rangeTipsView.setText(range);
                        setSelectedValue(range);
                        // Uses the same "min,max" form that restoreRange parses.
                        setCurrentValue(min + separator + max);
                        putValue("mateAgeLowerLimit", String.valueOf(min));
                        putValue("mateAgeUpperLimit", String.valueOf(max));
                        break;
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_seekbar_layout;
    }
}
