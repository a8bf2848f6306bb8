/*
 * Each test seeds visits by registering and logging in throwaway accounts, logs back in as the
 * profile's owner, then opens the visitors screen through a Robolectric controller. Rows are read
 * from the XRecyclerView. Controllers are kept in opened, so tearDown can destroy any that are
 * still alive. The first test registers this instance on EventBus to capture ValueHolder values.
 * That test covers ordering, repeat counts, and new marks across a restart and a reopen. The
 * second covers the empty state, paging by ten, and the locked row without VIP.
 */
package com.jieli.remarry.ui.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jieli.remarry.R;
import com.jieli.remarry.base.widget.xrecylerview.XRecyclerView;
import com.jieli.remarry.event.ValueHolder;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.ui.my.Accounts;
import com.jieli.remarry.ui.my.Screens;
import com.jieli.remarry.ui.payment.PayProductActivity;
import com.jieli.remarry.ui.thirdparty.ThirdpartyActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Visitors (/chat/listRecentVisitors.do): the accounts that opened my profile, newest first, ten
 * to a page, each with its new mark until seen; the message tab opens this screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorTest {

    /**
     * Values from ValueHolder events in arrival order, collected only after a test registers this
     * instance.
     */
    private final List<Integer> values = new ArrayList<>();
    /**
     * Every controller made by openVisitors, so tearDown can close screens a test left open.
     */
    private final List<ActivityController<VisitorActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        for (ActivityController<VisitorActivity> controller : opened) {
            // The first test destroys its first screen itself, so destroying it again is skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        AndroidHost.destroyStarted();
        // Only the first test registers, so the second reaches this point unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(ValueHolder event) {
        // The first test expects exactly one event here, carrying 1, once its first screen is
        // destroyed.
        values.add(event.getValue());
    }

    /** Each nickname registers, logs in and opens uid's profile, in this order. */
    private static void visits(int uid, String... nicknames) throws InterruptedException {
        for (String nickname : nicknames) {
            // Each call leaves the last visitor logged in, so callers log back in as the profile's
            // owner before opening the screen.
            Accounts.login(Accounts.register(0, nickname));
            Accounts.visit(uid);
            // visits a moment apart, as people's are
            Thread.sleep(2);
        }
    }

    /** Opens the visitors screen the way the message tab's visitor row does. */
    private ActivityController<VisitorActivity> openVisitors() {
        // setup() runs the activity up to resumed, but the rows still arrive asynchronously, hence
        // the wait below.
        final ActivityController<VisitorActivity> controller = Robolectric.buildActivity(VisitorActivity.class,
                new Intent(AndroidHost.app(), VisitorActivity.class)).setup();
        opened.add(controller);
        assertTrue("visitors loaded", AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded(controller.get());
            }
        }, 8000));
        return controller;
    }

    private static boolean loaded(Activity visitors) {
        // Either outcome counts as loaded, so the same wait serves an account with no visitors.
        return visitors.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE
                || rowCount((XRecyclerView) visitors.findViewById(R.id.visitor_recycler_view)) > 0;
    }

    /**
     * Example: four visitor rows and no extra headers give an item count of 6, and 6 - 2 - 0 = 4.
     */
    private static int rowCount(XRecyclerView list) {
        // the adapter's rows plus the refresh header and the load-more footer
        return list.getAdapter().getItemCount() - 2 - list.getHeaderCount();
    }

    private static boolean newMark(XRecyclerView list, String nickname) {
        // Screens.row finds the row by its nickname text; the mark is that row's red point image.
        return Screens.row(list, nickname).findViewById(R.id.red_point_iv).getVisibility() == View.VISIBLE;
    }

    @Test
    public void visitorsShowNewestFirstWithTheirCountAndTheNewMarkClearsOnceSeen() throws Exception {
        String her = Accounts.register(1, "小美");
        int herUid = Accounts.login(her);
        // Three single visits, oldest first, so the list should show 老张, then 老李, then 老王, below
        // the newest visitor.
        visits(herUid, "老王", "老李", "老张");
        Accounts.login(Accounts.register(0, "老赵"));
        Accounts.visit(herUid);
        // Two visits from 老赵 make one row with the text 2次来访, not two rows; being the newest, it
        // leads the list.
        Accounts.visit(herUid);
        Accounts.login(her);
        // With VIP, tapping a row opens the profile; the second test shows that without VIP it
        // opens the payment.
        Accounts.becomeVip(her);
        Accounts.login(her);
        // Registered only now, so events raised while seeding are not counted.
        EventBus.getDefault().register(this);

        ActivityController<VisitorActivity> controller = openVisitors();
        XRecyclerView list = (XRecyclerView) controller.get().findViewById(R.id.visitor_recycler_view);
        List<List<String>> rows = Screens.rows(list);
        assertEquals(4, rowCount(list));
        assertEquals("老赵", rows.get(0).get(0));
        assertTrue(rows.get(0).contains("2次来访"));
        assertEquals("老张", rows.get(1).get(0));
        assertEquals("老李", rows.get(2).get(0));
        // Before anything is seen, both the newest visitor and an older one carry the new mark.
        assertTrue(newMark(list, "老赵") && newMark(list, "老李"));

        Screens.row(list, "老赵").performClick();
        Intent profile = AndroidHost.nextStarted();
        assertEquals(ThirdpartyActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent marks its source with the third_party_from extra.
        assertEquals("third_party_from_visitor", profile.getStringExtra("third_party_from"));
        // Going through pause, stop, restart and resume brings the list back; after 100 ms only
        // the tapped visitor has lost its mark.
        controller.pause().stop().restart().resume();
        AndroidHost.runFor(100);
        assertTrue(!newMark(list, "老赵") && newMark(list, "老李"));
        Screens.dragUp(list);
        rows = Screens.rows(list);
        // The drag brings the oldest visitor, 老王, into the collected rows as the last one.
        assertEquals("老王", rows.get(rows.size() - 1).get(0));

        controller.pause().stop().destroy();
        // Destroying the screen posted exactly one ValueHolder, with value 1.
        assertEquals("[1]", values.toString());

        // the list was read: next time no one is new
        XRecyclerView again = (XRecyclerView) openVisitors().get().findViewById(R.id.visitor_recycler_view);
        // The reopened list still holds the same four visitors.
        assertEquals(4, rowCount(again));
        assertTrue(!newMark(again, "老赵") && !newMark(again, "老李"));
    }

    @Test
    public void pagesOfTenLoadInOrderAndWithoutVipAVisitorOpensThePayment() throws Exception {
        String her = Accounts.register(1, "小美");
        int herUid = Accounts.login(her);
        // Before any visits, the empty layout shows instead of rows.
        Activity empty = openVisitors().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_layout).getVisibility());

        String[] visitors = new String[12];
        for (int i = 0; i < visitors.length; i++) {
            // Names run from 访客1 to 访客12 and visit in that order, so 访客12 is the newest.
            visitors[i] = "访客" + (i + 1);
        }
        visits(herUid, visitors);
        Accounts.login(her);

        Activity screen = openVisitors().get();
        final XRecyclerView list = (XRecyclerView) screen.findViewById(R.id.visitor_recycler_view);
        // At first only the first page of ten is loaded, newest first.
        assertEquals(10, rowCount(list));
        assertEquals("访客12", Screens.rows(list).get(0).get(0));

        // Drags until the second page starts to change the count, giving up after five tries; the
        // wait below then needs both remaining rows within 5000 ms.
        for (int i = 0; i < 5 && rowCount(list) == 10; i++) {
            Screens.dragUp(list);
            AndroidHost.runFor(200);
        }
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowCount(list) == 12;
            }
        }, 5000));
        Screens.dragUp(list);
        // Two more drags bring the end of the list into the collected rows, where 访客1 and 访客2 are
        // the two oldest.
        Screens.dragUp(list);
        List<List<String>> rows = Screens.rows(list);
        assertEquals("访客1", rows.get(rows.size() - 1).get(0));
        assertEquals("访客2", rows.get(rows.size() - 2).get(0));

        // a short page ended the paging: resting at the end asks for nothing more
        Screens.dragUp(list);
        AndroidHost.runFor(300);
        // Example: the second page returned 2 rows, fewer than ten, so the count stays at 12 after
        // the extra drag.
        assertEquals(12, rowCount(list));

        View lock = Screens.row(list, "访客1").findViewById(R.id.lock_icon_view);
        // Without VIP the row shows a lock icon, and tapping it leads to the payment with request
        // source 2002.
        assertEquals(View.VISIBLE, lock.getVisibility());
        Screens.row(list, "访客1").performClick();
        Intent pay = AndroidHost.nextStarted();
        assertEquals(PayProductActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2002, pay.getIntExtra("pay_request_from", 0));
    }
}
