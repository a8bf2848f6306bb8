/*
 * Drives an XRecyclerView in a 400 px high screen with ViewDriver gestures and counts what its
 * listeners hear, to pin down pull-to-refresh, load-more and tap reporting. setUp builds a fresh
 * list for each test: one 40 px header view, 30 rows of 50 px, and listeners that only bump
 * counters or append to clicked. Each gesture is followed by a ViewDriver idle call before those
 * fields are read.
 */
package com.jieli.remarry.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.remarry.base.widget.xrecylerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The lists of likes, visitors, messages and opinions: pull down to reload, rest at the bottom to
 * load the next page, tap a row to open it.
 */
@RunWith(RobolectricTestRunner.class)
public class XRecyclerViewTest {

    private XRecyclerView list;
    /**
     * JUnit 4 makes a new instance for each test, so this and loads start at zero in every test.
     */
    private int refreshes;
    private int loads;
    /**
     * Reports in arrival order, as "click n" or "long n" with the listener's position; the tap
     * test compares its toString.
     */
    private final List<String> clicked = new ArrayList<>();
    private final ViewDriver finger = new ViewDriver();

    /**
     * Thirty rows of 50 px, each a TextView reading "user" plus its adapter position, so the 1,500
     * px of rows far overfill the 400 px list.
     */
    private static class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("user " + position);
        }

        @Override
        public int getItemCount() {
            return 30;
        }
    }

    @Before
    public void setUp() {
        Activity screen = ViewDriver.newScreen();
        list = new XRecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        View header = new TextView(screen);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        list.addHeaderView(header);
        list.setAdapter(new RowAdapter());
        // The callbacks only count, so the tests check how many times each one fired.
        list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        list.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicked.add("click " + position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                clicked.add("long " + position);
            }
        });
        // With 40 + 30 × 50 = 1,540 px of content in 400 px, at least 1,140 px lie below the
        // visible part and must be scrolled to.
        ViewDriver.show(screen, list, ViewGroup.LayoutParams.MATCH_PARENT, 400);
    }

    /**
     * Moves the finger 300 px down, from y 50 to 350, which the first test expects to be far
     * enough to start a refresh.
     */
    private void pullDown() {
        finger.drag(list, 100, 50, 100, 350);
        ViewDriver.idleFor(1000);
    }

    @Test
    public void pullingDownFarEnoughRefreshesOnceUntilTheRefreshEnds() {
        // A 50 px pull (y 50 to 100), the short case set against pullDown's 300 px.
        finger.drag(list, 100, 50, 100, 100);
        ViewDriver.idleFor(1000);
        assertEquals("a short pull only bounces back", 0, refreshes);

        pullDown();
        assertEquals(1, refreshes);
        pullDown();
        assertEquals("no second refresh while one runs", 1, refreshes);

        // A further pull counts again only after refreshComplete; the idle lets the list settle
        // first.
        list.refreshComplete();
        ViewDriver.idleFor(1000);
        pullDown();
        assertEquals(2, refreshes);
    }

    @Test
    public void restingAtTheBottomLoadsTheNextPageOnceUntilItArrives() {
        // Each drag moves the finger 300 px up, and six cover 1,800 px, more than the 1,140 px of
        // overhang, so the bottom is reached within the loop.
        for (int i = 0; i < 6; i++) {
            finger.drag(list, 100, 350, 100, 50);
            ViewDriver.idle();
        }
        assertEquals(1, loads);

        finger.drag(list, 100, 350, 100, 50);
        ViewDriver.idle();
        assertEquals("no second load while one runs", 1, loads);

        // loadMoreComplete re-arms loading, so the next drag at the bottom gives the second load.
        list.loadMoreComplete();
        finger.drag(list, 100, 350, 100, 50);
        ViewDriver.idle();
        assertEquals(2, loads);

        list.loadMoreComplete();
        // Loading is completed and then disabled, as after the last page, so a drag at the bottom
        // must load nothing.
        list.setLoadingMoreEnabled(false);
        finger.drag(list, 100, 350, 100, 50);
        ViewDriver.idle();
        assertEquals("the last page was reached", 2, loads);
    }

    @Test
    public void aTappedRowIsReportedByItsPlaceInTheListBelowTheHeaders() {
        // Row 0 is the closed refresh header, row 1 the header view, then the users.
        View firstUser = list.findViewHolderForAdapterPosition(2).itemView;
        // The first and third users sit at adapter positions 2 and 4, after the two leading rows.
        View thirdUser = list.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("user 0", ((TextView) firstUser).getText().toString());

        firstUser.performClick();
        thirdUser.performLongClick();
        // The listener hears 0 and 2, the users' own positions, not the list positions 2 and 4, so
        // the leading rows are not counted.
        assertEquals("[click 0, long 2]", clicked.toString());
    }
}
