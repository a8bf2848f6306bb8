package com.jieli.remarry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.jieli.remarry.widget.gridpicker.GridAdapter;
import com.jieli.remarry.widget.gridpicker.GridPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of GridPicker lines, one per addPickerLine, that together pick one value: a pick in
 * one line clears the pick of the line picked before, and the value is reported to the
 * OnPickerSelectListener. Child i is line i.
 */
public class GridPickerWrapperLayout extends LinearLayout {

    private static final int COLUMN_COUNT = 4;

    private List<GridAdapter<Integer>> lineAdapters = new ArrayList<>();
    private int selectedLine = -1;
    private OnPickerSelectListener listener;

    public interface OnPickerSelectListener {
        void onPickerSelected(Object value);
    }

    private final GridAdapter.OnValueSelectedListener<Integer> valueListener = new GridAdapter.OnValueSelectedListener<Integer>() {
        @Override
        public void onValueSelected(int line, int index, Integer value) {
            if (line != selectedLine && selectedLine >= 0 && selectedLine < lineAdapters.size()) {
                GridAdapter<Integer> last = lineAdapters.get(selectedLine);
                if (last != null) {
                    last.clearSelection();
                    last.notifyDataSetChanged();
                }
            }
            selectedLine = line;
            if (listener != null) {
                listener.onPickerSelected(value);
            }
        }
    };

    public GridPickerWrapperLayout(Context context) {
        this(context, null);
    }

    public GridPickerWrapperLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridPickerWrapperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Adds line number `line` holding values, titled title with unit below it. The value equal to
     * currentValue (compared as text), if any, starts picked.
     */
    public void addPickerLine(List<Integer> values, String title, String unit, int line, String currentValue) {
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        GridAdapter<Integer> adapter = new GridAdapter<>(getContext());
        adapter.setKey(line);
        adapter.setData(values);
        adapter.setColumnCount(COLUMN_COUNT);
        adapter.setCheckable(true);
        adapter.setPaddings(new int[]{0, margin, 0, margin});
        adapter.setOnValueSelectedListener(valueListener);
        if (currentValue != null) {
            for (int i = 0; i < values.size(); i++) {
                if (String.valueOf(values.get(i)).equals(currentValue)) {
                    adapter.setSelectedIndex(i);
                    selectedLine = line;
                }
            }
        }
        while (lineAdapters.size() <= line) {
            lineAdapters.add(null);
        }
        lineAdapters.set(line, adapter);

        GridPicker picker = new GridPicker(getContext());
        picker.setTitle(title);
        picker.setUnit(unit);
        picker.setGridViewAdapter(adapter);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A 1px gap between lines shows the background as a divider.
        params.topMargin = getChildCount() == 0 ? 0 : 1;
        addView(picker, params);
    }

    public void setOnPickerSelectListener(OnPickerSelectListener listener) {
        this.listener = listener;
    }
}
