/*
 * Drives the chat screen end to end under Robolectric. Three of the four tests make members
 * through ChatMembers, have one message the other through the backend that setUp starts, then open
 * the app as one member and reach ChatDetailActivity by tapping a contact row on the message tab.
 * Assertions read the adapter count through rows, the visible texts, and the latest toast, dialog
 * or popup. Waits go through AndroidHost.runUntil or waitForText with a 5000 ms limit. openChat
 * holds the shared path into a chat, and assertProductScreen checks the next started intent.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.im.ImManager;
import com.jieli.remarry.ui.payment.PayProductActivity;
import com.jieli.remarry.util.SensitiveWords;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Chat: the window opened from the message tab (chat/initWindow.do), its history and paging back,
 * sending a text and its status, a message arriving while it is open, the limits of a non-member
 * with the way to the product screen, reporting the user, and the sensitive words.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() {
        // Each test needs the backend running before any member is made or any app is opened.
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        // Destroys the activities the test started and drops every IM connection. This keeps
        // sessions and the unread count, read through static ImManager calls, from leaking into
        // the next test.
        AndroidHost.destroyStarted();
        ImManager.disconnectAll();
    }

    @Test
    public void historyPagesBackATextIsSentAndAReplyArrivesWhileTheChatIsOpen() {
        ChatMembers her = ChatMembers.make(1, "小芳", true);
        ChatMembers him = ChatMembers.make(0, "老王", false);
        // Twenty numbered messages from him to her, so the first page (15) and the older page (5)
        // can be told apart.
        for (int i = 1; i <= 20; i++) {
            message(him, her, "第" + i + "条");
        }
        final ChatDetailActivity chat = openChat(her, "老王");
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.rv_message);

        // The newest page of 15 shows, and the chat is read.
        assertTrue(waitForText(chat, "第20条", 5000));
        // With 20 messages and a page of 15, the first load shows the newest 15; rows leaves out
        // the list's header and footer.
        assertEquals(15, rows(list));
        // Opening the chat marks its messages read, so the global unread count falls to 0.
        assertEquals(0, ImManager.getUnreadCount());

        // Pulling down brings the 5 older ones, then there is nothing older.
        chat.onRefresh();
        // The older page loads asynchronously, so the test polls until 15 + 5 = 20 rows instead of
        // checking at once.
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == 20;
            }
        }, 5000));
        chat.onRefresh();
        // A second pull finds nothing older. The 100 ms lets its toast land, and the row count
        // must stay 20.
        AndroidHost.runFor(100);
        assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(20, rows(list));

        // An empty message: the send button stays off, and the send itself says so.
        EditText input = (EditText) chat.findViewById(R.id.et_input);
        View send = chat.findViewById(R.id.btn_send);
        // Spaces alone count as empty, so the button is disabled. A click anyway still runs the
        // check, shows the toast and adds no row.
        input.setText("   ");
        assertFalse(send.isEnabled());
        send.performClick();
        assertEquals("输入的内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(20, rows(list));

        input.setText("晚上一起吃饭吧");
        assertTrue(send.isEnabled());
        // A real text enables the button, and the send clears the input at once, before the
        // message shows in the list.
        send.performClick();
        assertEquals("", input.getText().toString());
        assertTrue(waitForText(chat, "晚上一起吃饭吧", 5000));
        // After the text shows, 100 ms more lets the send finish, so the row's sending spinner and
        // failure icon must both be gone.
        AndroidHost.runFor(100);
        View mine = rowOf(viewWithText(list, "晚上一起吃饭吧"), list);
        assertEquals(View.GONE, mine.findViewById(R.id.progress_msg_me_sending).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.iv_msg_me_send_fail).getVisibility());

        // His answer shows at once; it is not notified and not unread, since the chat is open.
        message(him, her, "好啊，几点？");
        assertTrue(waitForText(chat, "好啊，几点？", 5000));
        assertEquals(22, rows(list));
        assertEquals(0, shadowOf((NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(0, ImManager.getUnreadCount());
    }

    @Test
    public void aNonMemberSeesLockedMessagesCannotSendAndIsLedToTheProductScreen() {
        ChatMembers her = ChatMembers.make(1, "小芳", true);
        ChatMembers him = ChatMembers.make(0, "老王", false);
        // She writes to him before he opens the app. He is made with false, and the test relies on
        // him being a non-member who may neither read nor send.
        message(her, him, "你好，我是小芳");

        MainActivity main = him.openApp();
        ChatMembers.openMessageTab(main);
        assertTrue(waitForText(main, "小芳", 5000));
        // The chat list shows what the server's texts say instead of her words.
        String locked = "她给你发来一条消息，开通会员查看";
        assertTrue(AndroidHost.visibleTexts(main).contains(locked));
        assertFalse(AndroidHost.visibleTexts(main).contains("你好，我是小芳"));

        RecyclerView contacts = (RecyclerView) main.findViewById(R.id.rv_user);
        rowOf(viewWithText(contacts, "小芳"), contacts).performClick();
        ChatDetailActivity chat = (ChatDetailActivity) AndroidHost.follow(ChatDetailActivity.class, 5000);
        assertTrue(waitForText(chat, locked, 5000));
        assertFalse(AndroidHost.visibleTexts(chat).contains("你好，我是小芳"));

        // Tapping the locked bubble opens the product screen.
        chat.findViewById(R.id.layout_lock_content).performClick();
        assertProductScreen();

        EditText input = (EditText) chat.findViewById(R.id.et_input);
        input.setText("你好");
        chat.findViewById(R.id.btn_send).performClick();
        // For a non-member the send button shows a dialog rather than sending. Its confirm button
        // also leads to the product screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(viewWithText(dialog.getWindow().getDecorView(), "立即开通会员，无限收发消息"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertProductScreen();
        // Nothing was sent.
        assertEquals("你好", input.getText().toString());
        assertEquals(1, rows((RecyclerView) chat.findViewById(R.id.rv_message)));
    }

    @Test
    public void theChatMenuReportsTheUser() {
        ChatMembers her = ChatMembers.make(1, "小芳", true);
        ChatMembers him = ChatMembers.make(0, "老王", false);
        message(him, her, "你好");
        ChatDetailActivity chat = openChat(her, "老王");

        chat.findViewById(R.id.rl_operation).performClick();
        // The operation button shows a popup menu, found as the application's latest popup window.
        PopupWindow menu = shadowOf(AndroidHost.app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Tapping the row holding 举报 closes the menu at once. The outcome comes back later as a
        // toast, polled for up to 5 s.
        rowOf(viewWithText(menu.getContentView(), "举报"), (ViewGroup) menu.getContentView()).performClick();
        assertFalse(menu.isShowing());
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "举报成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));
    }

    @Test
    public void sensitiveWordsAreFetchedAtStartAndFoundInsideAText() {
        ChatMembers her = ChatMembers.make(1, "小芳", false);
        her.openApp();
        // Opening the app starts the word-list download, which ends asynchronously, so the test
        // waits until the list is non-empty.
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SensitiveWords.loadSensitiveWords().isEmpty();
            }
        }, 5000));
        assertTrue(SensitiveWords.loadSensitiveWords().containsAll(Arrays.asList("微信号", "转账")));

        // A word is found inside a longer text, plain text has no hit, and the empty text has none
        // either.
        assertTrue(SensitiveWords.containsSensitiveWord("你加我微信号吧"));
        assertFalse(SensitiveWords.containsSensitiveWord("周末一起喝茶吧"));
        assertFalse(SensitiveWords.containsSensitiveWord(""));
    }

    /** Opens the app as member, then the chat with the named contact from the message tab. */
    static ChatDetailActivity openChat(ChatMembers member, String contact) {
        MainActivity main = member.openApp();
        ChatMembers.openMessageTab(main);
        // The contact list fills from the server, so the name is awaited before its row is looked
        // up. follow then waits up to 5 s for the chat activity.
        assertTrue(waitForText(main, contact, 5000));
        RecyclerView contacts = (RecyclerView) main.findViewById(R.id.rv_user);
        rowOf(viewWithText(contacts, contact), contacts).performClick();
        return (ChatDetailActivity) AndroidHost.follow(ChatDetailActivity.class, 5000);
    }

    /** The messages in the chat list (the list adds its refresh header and its footer). */
    static int rows(RecyclerView list) {
        // Two adapter items are not messages. For example, 20 messages give an item count of 22
        // and a result of 20.
        return list.getAdapter().getItemCount() - 2;
    }

    private static void assertProductScreen() {
        // Takes the next intent the app started. The extra's default of 0 makes a missing
        // pay_request_from fail the check against 1007.
        Intent next = AndroidHost.nextStarted();
        assertNotNull(next);
        assertEquals(PayProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1007, next.getIntExtra("pay_request_from", 0));
    }
}
