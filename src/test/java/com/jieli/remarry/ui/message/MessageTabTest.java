/*
 * Checks the message tab's chat list and badges end to end. Members made through ChatMembers send
 * messages or record a visit against the backend started in setUp. The receiver's app is then
 * opened on the message tab, and its rows, red points and tab badge are read. Row views are found
 * by the text they show and ordered by their index among the list's children. text and tabBadge
 * turn a hidden count into null, so a hidden badge never equals a number.
 */
package com.jieli.remarry.ui.message;

import static com.jieli.remarry.ui.message.ChatMembers.message;
import static com.jieli.remarry.ui.message.ChatMembers.rowOf;
import static com.jieli.remarry.ui.message.ChatMembers.viewWithText;
import static com.jieli.remarry.ui.message.ChatMembers.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.im.ImManager;
import com.jieli.remarry.settings.notify.CommonPrefs;
import com.jieli.remarry.ui.visitor.VisitorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The message tab: the chats of the account from the messaging server with their users' names from
 * chat/listDetail.do, unread counts in the rows and on the tab, deleting a chat, and the visitor
 * entry's red dot.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
        ImManager.disconnectAll();
    }

    @Test
    public void chatsShowNewestFirstWithNamesUnreadCountsAndOneIsDeletedUntilANewMessage() {
        ChatMembers her = ChatMembers.make(1, "小芳", true);
        ChatMembers him = ChatMembers.make(0, "老王", false);
        ChatMembers other = ChatMembers.make(0, "老李", false);
        // She gets two messages from him and then one from the other man, so the other man's chat
        // is the newer one.
        message(him, her, "你好");
        message(him, her, "在吗");
        message(other, her, "周末有空吗");

        MainActivity main = her.openApp();
        ChatMembers.openMessageTab(main);
        assertTrue(waitForText(main, "老王", 5000));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_user);

        View wang = rowOf(viewWithText(list, "老王"), list);
        View li = rowOf(viewWithText(list, "老李"), list);
        // Newest first: the later sender's row sits higher, with a lower child index.
        assertTrue(list.indexOfChild(li) < list.indexOfChild(wang));
        assertEquals("在吗", text(wang, R.id.tv_last_chat_content));
        assertEquals("2", text(wang, R.id.tv_red_point));
        assertEquals("周末有空吗", text(li, R.id.tv_last_chat_content));
        assertEquals("1", text(li, R.id.tv_red_point));
        // The tab badge sums the rows: 2 + 1 = 3.
        assertEquals("3", tabBadge(main));

        // A long press asks for confirmation. Confirming removes the chat and its unread count,
        // leaving 3 − 1 = 2.
        li.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_confirm).performClick();
        AndroidHost.runFor(100);
        assertFalse(AndroidHost.visibleTexts(main).contains("老李"));
        assertEquals(2, ImManager.getUnreadCount());
        assertEquals("2", tabBadge(main));

        // A newer message brings the deleted chat back, on top, with only the new message unread.
        message(other, her, "明天呢");
        assertTrue(waitForText(main, "明天呢", 5000));
        // RecyclerView may rebind or replace row views when the list changes, so both rows are
        // looked up again by their text.
        li = rowOf(viewWithText(list, "老李"), list);
        wang = rowOf(viewWithText(list, "老王"), list);
        assertTrue(list.indexOfChild(li) < list.indexOfChild(wang));
        // Only the new message is unread, not the one deleted with the chat, so the badge becomes
        // 2 + 1 = 3.
        assertEquals("1", text(li, R.id.tv_red_point));
        assertEquals("3", tabBadge(main));
    }

    @Test
    public void aVisitLightsTheVisitorRedDotAndOpeningTheVisitorsClearsIt() {
        ChatMembers her = ChatMembers.make(1, "小芳", true);
        ChatMembers him = ChatMembers.make(0, "老王", false);
        final MainActivity main = her.openApp();
        ChatMembers.openMessageTab(main);
        final TextView redPoint = (TextView) main.findViewById(R.id.tv_red_point);
        assertEquals(View.GONE, redPoint.getVisibility());

        // He opens her profile on his phone; the server tells her app, which reads its red dots.
        String reply = new ChatMembers.OtherDevice(him).post("chat/visit.do", "toUid", String.valueOf(her.uid));
        assertTrue(reply, reply.contains("\"isError\":false"));
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return redPoint.getVisibility() == View.VISIBLE;
            }
        }, 5000));
        // The dot, the stored visitor count and the tab badge all show the one visit.
        assertEquals("1", redPoint.getText().toString());
        assertEquals(1, CommonPrefs.getInstance().getVisitorCount());
        assertEquals("1", tabBadge(main));

        // Tapping the visitor header starts VisitorActivity and hides the dot at once. Clearing
        // the stored count and the tab badge needs a short run of the loop, hence the 100 ms.
        main.findViewById(R.id.header_layout).performClick();
        Intent next = AndroidHost.nextStarted();
        assertNotNull(next);
        assertEquals(VisitorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.GONE, redPoint.getVisibility());
        AndroidHost.runFor(100);
        assertEquals(0, CommonPrefs.getInstance().getVisitorCount());
        assertEquals(View.GONE, main.findViewById(R.id.message_red_dot_count).getVisibility());
    }

    static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // Yields null for any view that is not VISIBLE, so GONE and INVISIBLE badges compare
        // alike.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    static String tabBadge(MainActivity main) {
        // Runs the loop 50 ms first so a pending badge update reaches the tab before it is read.
        AndroidHost.runFor(50);
        return text(main.findViewById(R.id.bottom_tab), R.id.message_red_dot_count);
    }
}
