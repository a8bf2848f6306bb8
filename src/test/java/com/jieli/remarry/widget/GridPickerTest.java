package com.jieli.remarry.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jieli.remarry.widget.gridpicker.GridAdapter;
import com.jieli.remarry.widget.gridpicker.GridDatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The grid pickers: the height (or weight) of the profile, one line per 10 cm, and the birthday,
 * picked as year, then month, then day.
 */
@RunWith(RobolectricTestRunner.class)
public class GridPickerTest {

    private static void tapCell(GridView grid, int position) {
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertNotNull("cell " + position + " is on screen", cell);
        grid.performItemClick(cell, position, position);
        ViewDriver.idle();
    }

    private static List<GridView> grids(View root) {
        List<GridView> found = new ArrayList<>();
        collect(root, found);
        return found;
    }

    private static void collect(View view, List<GridView> found) {
        if (view instanceof GridView) {
            found.add((GridView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void aHeightPickedInOneLineClearsTheHeightPickedBefore() {
        Activity screen = ViewDriver.newScreen();
        ScrollView scroll = new ScrollView(screen);
        GridPickerWrapperLayout picker = new GridPickerWrapperLayout(screen);
        scroll.addView(picker);
        // 130..209 in lines of ten, as the profile's height picker fills it; 165 is the height
        // stored before.
        for (int line = 0; line < 8; line++) {
            List<Integer> values = new ArrayList<>();
            for (int v = 130 + line * 10; v < 140 + line * 10; v++) {
                values.add(v);
            }
            picker.addPickerLine(values, String.valueOf(130 + line * 10), "cm", line, "165");
        }
        final List<Object> picked = new ArrayList<>();
        picker.setOnPickerSelectListener(new GridPickerWrapperLayout.OnPickerSelectListener() {
            @Override
            public void onPickerSelected(Object value) {
                picked.add(value);
            }
        });
        ViewDriver.show(screen, scroll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        List<GridView> lines = grids(picker);
        assertEquals(8, lines.size());
        TextView stored = (TextView) lines.get(3).getChildAt(5);
        assertEquals("165", stored.getText().toString());
        assertEquals(Color.WHITE, stored.getCurrentTextColor());

        tapCell(lines.get(4), 2);
        assertEquals("[172]", picked.toString());
        TextView now = (TextView) lines.get(4).getChildAt(2);
        assertEquals(Color.WHITE, now.getCurrentTextColor());
        TextView before = (TextView) lines.get(3).getChildAt(5);
        assertEquals(Color.BLACK, before.getCurrentTextColor());
    }

    @Test
    public void aBirthdayIsPickedAsYearThenMonthThenDay() {
        Activity screen = ViewDriver.newScreen();
        final GridDatePicker datePicker = new GridDatePicker(screen);
        datePicker.setYearRange(1950, 2000);
        datePicker.setItemSize(0, 0);
        datePicker.setupPages();
        datePicker.setCanFreeScroll(false);
        final List<Date> dates = new ArrayList<>();
        datePicker.setOnPickStateChangedListener(new GridDatePicker.OnPickStateChangedListener() {
            @Override
            public void onPicked(int type, int value) {
            }

            @Override
            public void onDayCountChanged(int dayCount) {
            }

            @Override
            public void onDatePicked(Date date) {
                dates.add(date);
            }
        });
        LinearLayout root = new LinearLayout(screen);
        root.addView(datePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        ViewDriver.show(screen, root, ViewGroup.LayoutParams.MATCH_PARENT, 2000);

        tapYear(datePicker, 1984);
        assertEquals(1, datePicker.getCurrentItem());

        tapCell(gridOfOneTo(datePicker, 12), 1);      // February
        assertEquals(2, datePicker.getCurrentItem());
        // 1984 was a leap year: February has 29 days, filled up to a row of four.
        GridView days = gridOfOneTo(datePicker, 32);
        assertEquals(29, ((GridAdapter<?>) days.getAdapter()).getCount()
                - ((GridAdapter<?>) days.getAdapter()).getPlaceholderCount());

        tapCell(days, 28);
        assertEquals(1, dates.size());
        Calendar picked = Calendar.getInstance();
        picked.setTime(dates.get(0));
        assertEquals(1984, picked.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, picked.get(Calendar.MONTH));
        assertEquals(29, picked.get(Calendar.DAY_OF_MONTH));

        // 1985 is no leap year: the 29th goes, and no 1 March is reported as picked
        datePicker.setCurrentItem(0);
        ViewDriver.idle();
        tapYear(datePicker, 1985);
        assertEquals(1, dates.size());
        assertEquals(28, ((GridAdapter<?>) days.getAdapter()).getCount()
                - ((GridAdapter<?>) days.getAdapter()).getPlaceholderCount());
    }

    private static void tapYear(GridDatePicker datePicker, int year) {
        for (GridView grid : grids(datePicker)) {
            GridAdapter<?> adapter = (GridAdapter<?>) grid.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (Integer.valueOf(year).equals(adapter.getItem(i))) {
                    tapCell(grid, i);
                    return;
                }
            }
        }
        throw new AssertionError("no cell for " + year);
    }

    /** The month grid (12 cells) or the day grid (32 cells), whose values start at 1. */
    private static GridView gridOfOneTo(View root, int count) {
        for (GridView grid : grids(root)) {
            if (grid.getAdapter().getCount() == count && Integer.valueOf(1).equals(grid.getAdapter().getItem(0))
                    && grid.getChildCount() > 0) {
                return grid;
            }
        }
        throw new AssertionError("no grid of " + count + " cells from 1 on screen");
    }
}
