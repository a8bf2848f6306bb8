package com.jieli.remarry.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.remarry.widget.horizontal_wheelview.AbstractWheel;
import com.jieli.remarry.widget.horizontal_wheelview.WheelHorizontalView;
import com.jieli.remarry.widget.horizontal_wheelview.adapter.ArrayWheelAdapter;
import com.jieli.remarry.widget.horizontal_wheelview.listener.OnWheelScrollListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The number of children in the profile: a sideways wheel whose current item, once it comes to
 * rest, is the count of child pickers shown.
 */
@RunWith(RobolectricTestRunner.class)
public class HorizontalWheelTest {

    private static final int HIGHLIGHT = 0xFFFF5A78;

    private WheelHorizontalView wheel;
    private ArrayWheelAdapter<String> adapter;
    private final List<Integer> finishedAt = new ArrayList<>();
    private final ViewDriver finger = new ViewDriver();

    @Before
    public void setUp() {
        Activity screen = ViewDriver.newScreen();
        wheel = new WheelHorizontalView(screen);
        adapter = new ArrayWheelAdapter<>(screen, new String[]{"无", "1个", "2个", "3个", "4个", "5个"});
        adapter.setWheelView(wheel);
        adapter.setTextColor(HIGHLIGHT);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(0);
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel w) {
            }

            @Override
            public void onScrollingFinished(AbstractWheel w) {
                finishedAt.add(w.getCurrentItem());
                adapter.refresh();
            }
        });
        ViewDriver.show(screen, wheel, 500, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Test
    public void draggingTwoItemsLeftComesToRestOnTheSecondCount() {
        // Five items fit across the 500 px wheel: 100 px each.
        float y = wheel.getHeight() / 2f;
        finger.drag(wheel, 300, y, 100, y);
        ViewDriver.idleFor(1000);

        assertEquals("[2]", finishedAt.toString());
        assertEquals(2, wheel.getCurrentItem());
        assertEquals(HIGHLIGHT, ((TextView) wheel.getChildAt(2)).getCurrentTextColor());
    }

    @Test
    public void theWheelDoesNotTurnPastItsLastItem() {
        float y = wheel.getHeight() / 2f;
        finger.drag(wheel, 450, y, 150, y);
        ViewDriver.idleFor(1000);
        finger.drag(wheel, 490, y, 10, y);
        ViewDriver.idleFor(1000);

        assertEquals(5, wheel.getCurrentItem());
        assertEquals("[3, 5]", finishedAt.toString());
    }

    @Test
    public void tappingAnItemBesideTheMiddleMakesItCurrent() {
        float y = wheel.getHeight() / 2f;
        finger.tap(wheel, 350, y);
        ViewDriver.idleFor(1000);
        assertEquals(1, wheel.getCurrentItem());
        assertEquals("[1]", finishedAt.toString());
    }
}
