package com.jieli.remarry.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jieli.remarry.im.custom.attachment.ExpressAttachment;
import com.jieli.remarry.im.custom.attachment.NormalAttachment;
import com.jieli.remarry.im.custom.message.CustomMessageFactory;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Disconnects whichever account a test left logged in, so each test starts with no
        // session.
        ImManager.disconnectAll();
    }

    @Test
    public void messageSentFromOneAccountReachesTheOthersHistoryAndRecentContacts() {
        ImManager.login(context, "im_alice", "token-a");
        IMMessage sent = ImManager.sendTextMessage("im_bob", true, "你好",
                CustomMessageFactory.buildTextContent("你好"));
        // The status arrives later on the main thread, as with the SDK.
        assertEquals(MsgStatusEnum.sending, sent.getStatus());
        // Idling delivers the queued status update, which moves the message from sending to
        // success.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MsgStatusEnum.success, sent.getStatus());
        // The sender logs out before the recipient logs in, so the queries below run as the
        // recipient.
        ImManager.disconnectAll();

        ImManager.login(context, "im_bob", "token-b");
        List<RecentContact> contacts = recentContacts();
        assertEquals(1, contacts.size());
        assertEquals("im_alice", contacts.get(0).getContactId());
        assertEquals("你好", contacts.get(0).getContent());
        // Alice's one message counts once in her contact entry and once in the overall unread
        // total.
        assertEquals(1, contacts.get(0).getUnreadCount());
        assertEquals(1, ImManager.getUnreadCount());

        List<IMMessage> history = history("im_alice");
        assertEquals(1, history.size());
        assertEquals(sent.getUuid(), history.get(0).getUuid());
        assertEquals("im_alice", history.get(0).getFromAccount());
        // The attachment carries the text that was given to buildTextContent.
        assertEquals("你好", ((NormalAttachment) history.get(0).getAttachment()).content);

        // Opening the chat reads it.
        ImManager.enterChatting("im_alice");
        // Entering the chat clears the unread count from 1 to 0. exitChatting then leaves the
        // chat, so it does not stay open for later steps.
        assertEquals(0, ImManager.getUnreadCount());
        ImManager.exitChatting();
    }

    @Test
    public void expressAnswerReachesThePeerWithTheServersContentShape() {
        ImManager.login(context, "im_carol", "token-c");
        // The answer is built from two JSON strings: the first is the peer's statement, and the
        // second is the sender's own.
        ImManager.createCustomMessage("im_dave", false, "我也喜欢你",
                CustomMessageFactory.createAnswerExpressContent(
                        "{\"title\":\"她的表态\",\"likeStatus\":1,\"isLikeEachOther\":1,\"imContent\":\"我也喜欢你\"}",
                        "{\"title\":\"我的表态\",\"likeStatus\":1,\"isLikeEachOther\":1,\"likeContent\":\"喜欢\"}"));
        ImManager.disconnectAll();

        ImManager.login(context, "im_dave", "token-d");
        List<IMMessage> history = history("im_carol");
        assertEquals(1, history.size());
        ExpressAttachment attachment = (ExpressAttachment) history.get(0).getAttachment();
        // The entity has type 3. The first JSON becomes the parsed content, with its numeric
        // isLikeEachOther of 1 read as true. The second JSON is kept as a string under the ext key
        // "myMsgContent".
        assertEquals(3, attachment.entity.type);
        assertEquals("她的表态", attachment.content.title);
        assertEquals(1, attachment.content.likeStatus);
        assertTrue(attachment.content.isLikeEachOther);
        assertTrue(attachment.entity.ext.get("myMsgContent").contains("我的表态"));
    }

    private List<RecentContact> recentContacts() {
        final List<RecentContact> contacts = new ArrayList<>();
        ImManager.queryRecentContacts(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                // 200 is the success code; any other code fails the test inside the callback.
                assertEquals(200, code);
                contacts.addAll(result);
            }
        });
        return contacts;
    }

    private List<IMMessage> history(String peer) {
        final List<IMMessage> messages = new ArrayList<>();
        // An empty message for the peer serves as the query anchor. Up to 15 older messages are
        // asked for, more than the single one each test sends.
        ImManager.pullMessageHistory(MessageBuilder.createEmptyMessage(peer, SessionTypeEnum.P2P, 0),
                QueryDirectionEnum.QUERY_OLD, 15, new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        assertEquals(200, code);
                        messages.addAll(result);
                    }
                });
        return messages;
    }
}
