package com.jieli.remarry.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The sibling counts of the profile: each picker counts one kind of sibling, from 0 up to 9.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberPickerViewTest {

    @Test
    public void plusAndMinusCountWithinZeroToNine() {
        Activity screen = ViewDriver.newScreen();
        NumberPickerView picker = ViewDriver.show(screen, new NumberPickerView(screen),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        picker.setType(2);
        picker.setCurNum(-1);
        final List<String> reported = new ArrayList<>();
        picker.setListener(new NumberPickerView.OnNumberChangeListener() {
            @Override
            public void onNumberChanged(int member, int number) {
                reported.add(member + ":" + number);
            }
        });
        ViewGroup row = picker;
        // minus, count, plus
        row.getChildAt(0).performClick();
        assertEquals(0, reported.size());

        row.getChildAt(2).performClick();
        row.getChildAt(2).performClick();
        assertEquals("[2:1, 2:2]", reported.toString());

        for (int i = 0; i < 10; i++) {
            row.getChildAt(2).performClick();
        }
        assertEquals("2:9", reported.get(reported.size() - 1));
        assertEquals(9, reported.size());

        row.getChildAt(0).performClick();
        assertEquals("2:8", reported.get(reported.size() - 1));
    }
}
