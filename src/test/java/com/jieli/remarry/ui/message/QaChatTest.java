package com.jieli.remarry.ui.message;

import static com.jieli.remarry.ui.message.ChatMembers.rowOf;
import static com.jieli.remarry.ui.message.ChatMembers.viewWithText;
import static com.jieli.remarry.ui.message.ChatMembers.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.im.ImManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * The question-and-answer chat: she answers his questions in the chat (qa/answer.do), he sees her
 * answers and likes them (qa/express.do), and each side shows the answer card and the like; as they
 * now like each other, the like animation shows its tip.
 */
@RunWith(RobolectricTestRunner.class)
public class QaChatTest {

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
    public void herAnswersAndHisLikeShowOnBothSides() {
        ChatMembers her = ChatMembers.make(1, "小芳", true);
        ChatMembers him = ChatMembers.make(0, "老王", true);
        // She already liked him on his recommendation card (on her phone).
        String reply = new ChatMembers.OtherDevice(her).post("declare/add.do",
                "objId", String.valueOf(him.uid), "status", "1");
        assertTrue(reply, reply.contains("\"isError\":false"));

        // Her app: the question button of his card opens the chat in question mode.
        MainActivity main = her.openApp();
        Intent intent = new Intent(main, ChatDetailActivity.class);
        intent.putExtra("uid", him.uid);
        intent.putExtra("avatar", "");
        intent.putExtra("nickname", him.nickname);
        intent.putExtra("sessionId", him.accId);
        intent.putExtra("objVip", true);
        intent.putExtra("from_page", 2);
        ChatDetailActivity chat = (ChatDetailActivity) AndroidHost.start(intent);
        assertTrue(waitForText(chat, "回答他最关心的问题", 5000));
        List<String> texts = AndroidHost.visibleTexts(chat);
        assertTrue(texts.contains("你能接受对方带着孩子吗？"));
        assertTrue(texts.contains("家里的钱应该由谁来管？"));
        View answer = chat.findViewById(R.id.btn_answer);
        choose(chat, "能接受");
        choose(chat, "住得近就好");
        assertFalse(answer.isEnabled());
        choose(chat, "各管各的");
        assertTrue(answer.isEnabled());
        answer.performClick();
        assertTrue(waitForText(chat, "我回答了TA的问题", 5000));
        texts = AndroidHost.visibleTexts(chat);
        assertFalse(texts.contains("回答他最关心的问题"));
        assertTrue(texts.contains("住得近就好"));
        assertTrue(texts.contains("耐心等待他的表态哦"));

        // His app: her answers wait for his word in the chat list and in the chat.
        AndroidHost.destroyStarted();
        main = him.openApp();
        ChatMembers.openMessageTab(main);
        assertTrue(waitForText(main, "她回答了你的问题", 5000));
        RecyclerView contacts = (RecyclerView) main.findViewById(R.id.rv_user);
        rowOf(viewWithText(contacts, "小芳"), contacts).performClick();
        chat = (ChatDetailActivity) AndroidHost.follow(ChatDetailActivity.class, 5000);
        assertTrue(waitForText(chat, "TA回答了你的问题", 5000));
        texts = AndroidHost.visibleTexts(chat);
        assertTrue(texts.contains("各管各的"));
        assertTrue(texts.contains("她在等待你的答复哦"));
        chat.findViewById(R.id.layout_like).performClick();
        assertTrue(waitForText(chat, "我对TA的回答表了态", 5000));
        assertFalse(AndroidHost.visibleTexts(chat).contains("她在等待你的答复哦"));
        assertTrue(AndroidHost.visibleTexts(chat).contains("喜欢"));
        // Now they like each other: the hearts fly, then the tip shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(AndroidHost.visibleTexts(chat).contains("你们互相喜欢了，开始聊天吧"));

        // Her app again: his like in the chat list and in the chat; her answers wait no more.
        AndroidHost.destroyStarted();
        main = her.openApp();
        ChatMembers.openMessageTab(main);
        assertTrue(waitForText(main, "他对你的回答表了态", 5000));
        contacts = (RecyclerView) main.findViewById(R.id.rv_user);
        rowOf(viewWithText(contacts, "老王"), contacts).performClick();
        chat = (ChatDetailActivity) AndroidHost.follow(ChatDetailActivity.class, 5000);
        assertTrue(waitForText(chat, "TA对你的回答表了态", 5000));
        texts = AndroidHost.visibleTexts(chat);
        assertTrue(texts.contains("TA喜欢你的回答"));
        assertTrue(texts.contains("我回答了TA的问题"));
        assertFalse(texts.contains("耐心等待他的表态哦"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(AndroidHost.visibleTexts(chat).contains("你们互相喜欢了，开始聊天吧"));
    }

    /** Taps the choice with this text. */
    private static void choose(ChatDetailActivity chat, String option) {
        View row = (View) viewWithText(chat.findViewById(R.id.rv_message), option).getParent();
        RadioButton radio = (RadioButton) row.findViewById(R.id.rb_answer);
        radio.performClick();
        assertTrue(radio.isChecked());
        assertEquals(option, ((android.widget.TextView) row.findViewById(R.id.tv_answer_name)).getText().toString());
    }
}
