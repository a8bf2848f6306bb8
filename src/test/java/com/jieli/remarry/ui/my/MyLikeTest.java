/*
 * Tests the liked-people list against a backend started for each test. womanWhoLikes registers and
 * logs in each man to learn his uid, then registers and logs in a new woman who likes those uids
 * in argument order. rowCount and waitForRows count the real rows inside the XRecyclerView's
 * wrapping adapter. The first test reaches the list from the main screen's my tab and checks the
 * order, the profile a tap opens, and a long-press hide that lasts after reopening. The second
 * likes sixteen men and drags the list until the second page and then the empty third page have
 * been asked for.
 */
package com.jieli.remarry.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.base.widget.xrecylerview.XRecyclerView;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.ui.thirdparty.ThirdpartyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * People I like: the accounts I liked on recommendation cards (myInfo/likeList.do), newest first,
 * fifteen to a page; a long press hides one (myInfo/hideLike.do).
 */
@RunWith(RobolectricTestRunner.class)
public class MyLikeTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
    }

    /** Registers the men, then logs in as a new woman who likes them in this order; returns her phone. */
    private static String womanWhoLikes(String... men) {
        List<Integer> uids = new ArrayList<>();
        for (String man : men) {
            // login returns the uid. It is collected before the woman logs in, because she likes
            // each man by uid.
            uids.add(Accounts.login(Accounts.register(0, man)));
        }
        String her = Accounts.register(1, "小美");
        // She logs in last, so every like that follows is made as her.
        Accounts.login(her);
        for (int uid : uids) {
            Accounts.like(uid);
        }
        return her;
    }

    /**
     * For example, two liked accounts with no extra headers give an item count of 4, and 4 - 2 - 0
     * = 2.
     */
    private static int rowCount(XRecyclerView list) {
        // the adapter's rows plus the refresh header and the load-more footer
        return list.getAdapter().getItemCount() - 2 - list.getHeaderCount();
    }

    private static void waitForRows(final XRecyclerView list, final int count) {
        // Rows appear only after the list request has answered, so this polls for up to 8000 ms.
        // The failure message names the count expected.
        assertTrue("rows: " + count, AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowCount(list) == count;
            }
        }, 8000));
    }

    @Test
    public void theMyPageRowListsTheLikedNewestFirstAndALongPressHidesOne() {
        womanWhoLikes("老王", "老李");
        Activity main = AndroidHost.start(new Intent(AndroidHost.app(), MainActivity.class));
        // First the my tab, then its liked-people row. follow waits up to 5000 ms for
        // MyLikeActivity to start.
        main.findViewById(R.id.tab_my_rb).performClick();
        main.findViewById(R.id.item_people_i_want_know).performClick();
        Activity likes = AndroidHost.follow(MyLikeActivity.class, 5000);
        XRecyclerView list = (XRecyclerView) likes.findViewById(R.id.rv_user);
        waitForRows(list, 2);

        List<List<String>> rows = Screens.rows(list);
        // The man liked second comes first, so the list is newest first.
        assertEquals("老李", rows.get(0).get(0));
        assertEquals("老王", rows.get(1).get(0));

        Screens.row(list, "老李").performClick();
        // nextStarted hands back the intent the row tap started. Its extra tells the profile
        // screen that it was opened from this list.
        Intent profile = AndroidHost.nextStarted();
        assertEquals(ThirdpartyActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("third_party_from_my_like", profile.getStringExtra("third_party_from"));

        Screens.row(list, "老王").performLongClick();
        // The long press asks for confirmation. Once confirmed, the hide is sent and the list
        // drops to one row.
        Screens.confirmLatestDialog();
        waitForRows(list, 1);
        assertNull(Screens.row(list, "老王"));

        // the hidden one stays hidden the next time
        Activity again = AndroidHost.start(new Intent(AndroidHost.app(), MyLikeActivity.class));
        XRecyclerView list2 = (XRecyclerView) again.findViewById(R.id.rv_user);
        waitForRows(list2, 1);
        assertEquals("老李", Screens.rows(list2).get(0).get(0));
    }

    @Test
    public void pagesOfFifteenLoadAsTheListIsDraggedToItsEndThenTheLastPageIsTold() {
        // Sixteen is one more than a page of fifteen, so the second page holds exactly one row.
        String[] men = new String[16];
        for (int i = 0; i < men.length; i++) {
            men[i] = "男" + (i + 1);
        }
        womanWhoLikes(men);
        Activity likes = AndroidHost.start(new Intent(AndroidHost.app(), MyLikeActivity.class));
        XRecyclerView list = (XRecyclerView) likes.findViewById(R.id.rv_user);
        waitForRows(list, 15);
        // 男16 was liked last, so it heads the first page.
        assertEquals("男16", Screens.rows(list).get(0).get(0));

        // Drags at most five times and stops as soon as the sixteenth row has loaded. Each 200 ms
        // run lets the load-more request return.
        for (int i = 0; i < 5 && rowCount(list) == 15; i++) {
            Screens.dragUp(list);
            AndroidHost.runFor(200);
        }
        waitForRows(list, 16);
        // Three more drags bring the list's end into view, since Screens.rows reads only rows laid
        // out on screen.
        for (int i = 0; i < 3; i++) {
            Screens.dragUp(list);
        }
        List<List<String>> rows = Screens.rows(list);
        // The oldest like, 男1, is the last row.
        assertEquals("男1", rows.get(rows.size() - 1).get(0));

        // one more rest at the end asks for page 3, which is empty
        Screens.dragUp(list);
        // Waits up to 5000 ms for the last-page toast.
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已经是最后一页了".equals(Screens.latestToast());
            }
        }, 5000));
        // The empty page adds no row and does not bring up the empty view.
        assertEquals(16, rowCount(list));
        assertFalse(likes.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
    }
}
