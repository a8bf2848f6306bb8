/*
 * Lets the user pick a height in centimetres from eight stacked grid rows, each holding one
 * ten-value band from 130 to 209. Each row gets its own GridAdapter, kept in heightPickers, and
 * all rows share one listener that clears the previously picked row so only one cell is
 * highlighted across the page. A pick stores the height in the shared profile and moves on to
 * EducationFragment. After layout, the page scrolls to a row chosen by the profile's gender.
 */
package com.jieli.remarry.ui.profile.basic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jieli.remarry.R;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.widget.gridpicker.GridAdapter;
import com.jieli.remarry.widget.gridpicker.GridPicker;

import java.util.ArrayList;
import java.util.List;

public class HeightFragment extends AbsProfileFragment {

    private ScrollView scrollView;
    private LinearLayout contentLayout;

    /**
     * One adapter per row, indexed by row; the listener uses the reported pagerIndex as an index
     * here, so it must lie in 0 to 7.
     */
    private GridAdapter<Integer>[] heightPickers;
    /**
     * Row holding the current pick, or -1 before any pick.
     */
    private int selectedPickerIndex = -1;

    private GridAdapter.OnValueSelectedListener pickListener = new GridAdapter.OnValueSelectedListener() {
        @Override
        public void onValueSelected(int pagerIndex, int valueIndex, Object value) {

            // Picking in a different row clears the old row's selection and redraws it, so two
            // rows never show a highlighted cell at once.
            if (pagerIndex != selectedPickerIndex) {
                if (selectedPickerIndex >= 0) {
                    GridAdapter lastSelectedAdapter = heightPickers[selectedPickerIndex];
                    lastSelectedAdapter.clearSelection();
                    lastSelectedAdapter.notifyDataSetChanged();
                }
            }
            selectedPickerIndex = pagerIndex;
            if (value instanceof Integer) {
                basicProfile.height = (Integer) value;
            } else {
                // Reached only when the value is not an Integer; item 0 then maps to 210 and any
                // other item to 211.
                basicProfile.height = valueIndex == 0 ? 210 : 211;
            }

            replaceFragment(EducationFragment.class, null);
        }
    };

    private List<Integer> createRange(int min, int max, int index) {
        // Rounds down to a multiple of ten, for example min 130 and index 3 give 160, and the end
        // is capped at max, giving 160 to 169.
        int intervalStart = (min + index * 10) / 10 * 10;
        int intervalEnd = Math.min(intervalStart + 10 - 1, max);

        int maxEnd = intervalEnd;
        // Row 0 starts at min itself rather than at the rounded value, so a min that is not a
        // multiple of ten is not cut off.
        int start = index != 0 ? intervalStart : min;
        List<Integer> range = new ArrayList<>(10);

        for (int i = start; i <= maxEnd; i++) {
            range.add(i);
        }

        return range;
    }

    private void addPickerRow(int min, int max, int index, int spanCount) {
        GridAdapter<Integer> pickerAdapter = new GridAdapter<>(activity);
        pickerAdapter.setKey(spanCount);
        pickerAdapter.setBackgroundColors(whiteColor, primaryColor);
        pickerAdapter.setTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        List<Integer> range = createRange(min, max, index);
        pickerAdapter.setData(range);
        pickerAdapter.setColumnCount(4);
        pickerAdapter.setCheckable(true);
        pickerAdapter.setPaddings(new int[]{0, DensityUtils.dpToPx(getContext(), 15), 0, DensityUtils.dpToPx(getContext(), 15)});
        pickerAdapter.setOnValueSelectedListener(pickListener);
        heightPickers[index] = pickerAdapter;

        GridPicker heightPicker = (GridPicker) LayoutInflater.from(activity).inflate(R.layout.layout_grid_view_with_left_title, null);
        heightPicker.setTitle(formatLabel(min, max, index));
        heightPicker.setUnit(getContext().getString(R.string.cm));
        heightPicker.setGridViewAdapter(pickerAdapter);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Rows after the first get a 1-pixel top margin, which leaves a thin gap between rows.
        params.topMargin = index == 0 ? 0 : 1;
        contentLayout.addView(heightPicker, params);
    }

    private String formatLabel(int min, int max, int i) {

        // Same rounding as createRange, so the title is the first value of the band, for example
        // "160" for row 3.
        int intervalStart = (min + i * 10) / 10 * 10;

        return String.valueOf(intervalStart);
    }

    @Override
    public void initViews() {
        super.initViews();
        LogReporter.sendViewLog(activity, 1027);
    }

    @Override
    public void initData() {
        scrollView = (ScrollView) findView(R.id.scroll_view_grid_picker_page);
        contentLayout = (LinearLayout) findView(R.id.ll_content);
    }

    @Override
    public void initListeners() {
        heightPickers = new GridAdapter[8];

        for (int i = 0; i < 8; i++) {
            // Eight rows of ten starting at 130 cover 130 to 209; the row index is passed both as
            // index and as the adapter key.
            addPickerRow(130, 209, i, i);
        }

        // Posted so the rows have been laid out; before layout getTop and getBottom would still be
        // 0.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Gender 0 scrolls to child 3 of the content layout, any other gender to child 2.
                int targetIndex = basicProfile.gender == 0 ? 3 : 2;
                View referenceView = contentLayout.getChildAt(targetIndex);

                int top = referenceView.getTop();
                int middleHeight = (referenceView.getBottom() - top) / 3;
                // Scrolls so the row sits a little below the top; for example a row with top 600
                // and height 300 gives a third of 100 and a scroll of 550.
                int scrollToY = top - middleHeight / 2;
                scrollView.scrollTo(0, scrollToY);
            }
        });
    }

    @Override
    public void initOthers() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_height_layout;
    }
}
