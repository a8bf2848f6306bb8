package com.jieli.remarry.widget.gridpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.remarry.base.widget.AtMostGridView;

/**
 * One row of a grid picker: a title on the left (for example "70" with the unit "后" for the
 * years 1970-1979) and the grid of cells from a GridAdapter on the right. The grid shows all its
 * rows, so several pickers can be stacked in a scroll view. The view builds its own children, so
 * a layout needs only the GridPicker element itself.
 */
public class GridPicker extends LinearLayout {

    private LinearLayout titleLayout;
    private TextView titleView;
    private TextView unitView;
    private GridView gridView;
    private GridAdapter<?> adapter;

    public GridPicker(Context context) {
        this(context, null);
    }

    public GridPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);

        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(VERTICAL);
        titleLayout.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(0xFF333333);
        titleView.setGravity(Gravity.CENTER);
        titleLayout.addView(titleView);
        unitView = new TextView(context);
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        unitView.setTextColor(0xFF909090);
        unitView.setGravity(Gravity.CENTER);
        titleLayout.addView(unitView);
        addView(titleLayout, new LayoutParams(dp(64), LayoutParams.MATCH_PARENT));

        gridView = new AtMostGridView(context);
        gridView.setSelector(android.R.color.transparent);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    adapter.onItemClicked(position);
                }
            }
        });
        addView(gridView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setUnit(String unit) {
        unitView.setText(unit);
    }

    /**
     * visibility is View.VISIBLE, INVISIBLE or GONE; GONE lets the grid take the whole row.
     */
    public void setLeftTitleVisibility(int visibility) {
        titleLayout.setVisibility(visibility);
    }

    /**
     * Shows the adapter's cells with its column count, cell width and paddings.
     */
    public void setGridViewAdapter(GridAdapter<?> adapter) {
        this.adapter = adapter;
        gridView.setNumColumns(adapter.getColumnCount());
        if (adapter.getItemWidth() > 0) {
            gridView.setColumnWidth(adapter.getItemWidth());
            gridView.setStretchMode(GridView.STRETCH_SPACING);
        } else {
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        }
        int[] paddings = adapter.getPaddings();
        if (paddings != null && paddings.length == 4) {
            gridView.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        }
        gridView.setAdapter(adapter);
    }
}
