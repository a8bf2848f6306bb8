/*
 * Each test registers the other accounts it needs through OpinionRun.otherSays before logging in
 * the account it plays, because the app's requests go out as whichever account logged in last. It
 * then opens the opinion tab on the main screen, acts through clicks and dispatched touch events,
 * and checks both the visible views and the server's state, which it reads back through the
 * opinion service as the same account. Private helpers find a point card's content or praise view
 * by walking the view tree, and read the vote rows as percentages.
 */
package com.jieli.remarry.ui.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.retrofit.services.MyService;
import com.jieli.remarry.ui.profile.extra.ExtraProfileActivity;
import com.jieli.remarry.ui.opinion.entity.OpinionEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The opinion tab: questions and hot points from the backend, voting with the vote percentages,
 * praising a point, a long point cut short on its card and shown in full, and the header kept up
 * with the account as the main screen posts it.
 */
@RunWith(RobolectricTestRunner.class)
public class OpinionTabTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of every registration and login, which all go to this
        // backend.
        AndroidHost.startBackend();
    }

    @Test
    public void anAccountWithoutItsFullProfileIsSentToFillItIn() {
        // Registered and logged in without OpinionRun.completeProfile, so the profile stays
        // incomplete and the tab shows its fill-in guide instead of the question list.
        String phone = AndroidHost.newPhone();
        AndroidHost.registerAccount(phone, "secret12", 1, "小杨");
        OpinionRun.logIn(phone);
        // OpinionRun.openOpinionTab would wait for the first question, which this account never
        // sees, so the tab is opened by hand.
        MainActivity main = (MainActivity) AndroidHost.start(new Intent(AndroidHost.app(), MainActivity.class));
        main.findViewById(R.id.tab_opinion_rb).performClick();
        OpinionRun.advance(500);
        assertEquals(View.GONE, main.findViewById(R.id.opinion_recycler_view).getVisibility());
        assertTrue(AndroidHost.visibleTexts(main).contains("完善资料后即可参与观点讨论"));

        // The tap runs inside follow, which then waits up to 15 s for a start of
        // ExtraProfileActivity and fails if none comes.
        OpinionRun.follow(ExtraProfileActivity.class, () -> OpinionRun.click(OpinionRun.the(OpinionRun.root(main), "立即完善")));
    }

    @Test
    public void votingShowsThePercentagesTheServerCountsGive() {
        // Another account votes for answer 11 first, so after this account votes the server holds
        // one vote per answer.
        OpinionRun.otherSays(1, 11, "要一个孩子能让新家更像一个家。");
        OpinionRun.loggedIn(0, "老王");
        MainActivity main = OpinionRun.openOpinionTab();
        View root = OpinionRun.root(main);
        assertTrue(OpinionRun.withText(root, "投票结果").isEmpty());

        // The tap goes to the label's parent, the answer row; click fails if the view handles no
        // click.
        OpinionRun.click((View) OpinionRun.the(root, "不要").getParent());
        OpinionRun.until(() -> !OpinionRun.withText(root, "投票结果").isEmpty(), "the vote result");
        // Runs 1500 ms of looper clock before the rows are read, so delayed updates have run.
        OpinionRun.advance(1500);

        List<String> shown = percentRows(main);
        assertEquals(2, shown.size());
        // With one vote on each answer the rows read 50% and 50%, which sum to 100.
        assertEquals(100, percent(shown.get(0)) + percent(shown.get(1)));
        // my answer, the second, is the highlighted one
        TextView mine = (TextView) OpinionRun.the(root, shown.get(1));
        assertEquals(ContextCompat.getColor(main, R.color.app_base_color), mine.getCurrentTextColor());
        assertEquals(12, OpinionRun.ok(OpinionRun.service().getOpinionDetail(1).toBlocking().single()).data.myAnswerId);

        // a refresh from the server shows what the vote showed at once
        MainActivity again = OpinionRun.openOpinionTab();
        OpinionRun.until(() -> !OpinionRun.withText(OpinionRun.root(again), "投票结果").isEmpty(), "the vote result");
        OpinionRun.advance(1500);
        assertEquals(shown, percentRows(again));
    }

    @Test
    public void praisingAHotPointTogglesItsCountAndState() {
        String text = "先把现在的孩子照顾好再说。";
        String other = "两个人商量好最要紧。";
        OpinionRun.otherSays(1, 11, text);
        OpinionRun.otherSays(1, 12, other);
        OpinionRun.loggedIn(0, "老李");
        // The vote goes in before the tab opens, so the tab loads with it already cast.
        OpinionRun.check(OpinionRun.service().opinionAgree(1, 11).toBlocking().single());
        MainActivity main = OpinionRun.openOpinionTab();
        View root = OpinionRun.root(main);
        OpinionRun.until(() -> !OpinionRun.withText(root, text).isEmpty(), "the hot point");
        TextView praise = praiseOf(OpinionRun.the(root, text));
        // A point with no praises shows an empty count rather than "0".
        assertEquals("", praise.getText().toString());

        // two quick taps leave the point as it was, here and on the server
        OpinionRun.click(praise);
        // The view is looked up again before every tap and check, because the card may have been
        // rebound since the last lookup.
        OpinionRun.click(praiseOf(OpinionRun.the(root, text)));
        OpinionRun.advance(1000);
        assertEquals("", praiseOf(OpinionRun.the(root, text)).getText().toString());
        assertFalse(serverPoint(text).hasPraise);

        OpinionRun.click(praiseOf(OpinionRun.the(root, text)));
        // Polls the server until it holds the praise, then checks that the count on the card reads
        // 1.
        OpinionRun.until(() -> serverPoint(text).hasPraise, "the praise on the server");
        assertEquals("1", praiseOf(OpinionRun.the(root, text)).getText().toString());
        OpinionRun.advance(1000);
        // The color is checked after 1000 ms of looper clock, so delayed changes have run.
        assertEquals(Color.parseColor("#FF4D4D"), praiseOf(OpinionRun.the(root, text)).getCurrentTextColor());
        assertEquals(1, serverPoint(text).praiseNum);

        OpinionRun.click(praiseOf(OpinionRun.the(root, text)));
        OpinionRun.until(() -> !serverPoint(text).hasPraise, "the praise taken back on the server");
        assertEquals("", praiseOf(OpinionRun.the(root, text)).getText().toString());
        assertEquals(0, serverPoint(text).praiseNum);

        // quick taps on two points praise both on the server
        OpinionRun.click(praiseOf(OpinionRun.the(root, text)));
        // Each point keeps its own praise state, so two quick taps on different points must both
        // reach the server.
        OpinionRun.click(praiseOf(OpinionRun.the(root, other)));
        OpinionRun.until(() -> serverPoint(text).hasPraise && serverPoint(other).hasPraise, "both praises on the server");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so lines break where they do
    public void aLongPointIsCutOnItsCardAndOpensInFull() {
        String text = "再婚家庭要不要再生一个孩子，要看两个人的经济条件，也要听听现有孩子们的想法。"
                + "如果条件允许，再要一个孩子可以让新家庭更有凝聚力，但一定要先和孩子们好好沟通，"
                + "让他们明白爸爸妈妈的爱不会因此减少。这一点非常重要，千万不能忽视孩子们的感受，"
                + "否则新家庭里会埋下矛盾，到时候再想弥补就难了。";
        OpinionRun.otherSays(1, 12, text);
        OpinionRun.loggedIn(0, "老赵");
        OpinionRun.check(OpinionRun.service().opinionAgree(1, 12).toBlocking().single());
        MainActivity main = OpinionRun.openOpinionTab();
        View root = OpinionRun.root(main);
        // the hot points lie below the first screen
        ((RecyclerView) main.findViewById(R.id.opinion_recycler_view)).scrollBy(0, 300);
        OpinionRun.until(() -> cardContent(root, text) != null, "the long point");
        TextView card = cardContent(root, text);
        String cut = card.getText().toString();
        assertTrue(cut, cut.endsWith("... 展开"));
        // Newlines are removed first, so the shortened card holds fewer characters than the full
        // point.
        assertTrue(cut, cut.replace("\n", "").length() < text.length());

        OpinionRun.click(card);
        OpinionRun.until(() -> ShadowDialog.getLatestDialog() instanceof ShowAllOpinionDialog, "the full text");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        // praised from the full text
        TextView praise = dialog.findViewById(R.id.tv_status);
        OpinionRun.click(praise);
        // The count is checked before the server confirms, so it must change on the tap itself.
        assertEquals("1", praise.getText().toString());
        OpinionRun.until(() -> serverPoint(text).hasPraise, "the praise on the server");
    }

    @Test
    public void draggingOnPastTheLastHotPointOpensTheQuestion() {
        OpinionRun.otherSays(1, 11, "一个家有了共同的孩子更稳。");
        OpinionRun.otherSays(1, 12, "不要，已经够操心了。");
        OpinionRun.loggedIn(0, "老何");
        OpinionRun.check(OpinionRun.service().opinionAgree(1, 11).toBlocking().single());
        MainActivity main = OpinionRun.openOpinionTab();
        OpinionRun.until(() -> !OpinionRun.withText(OpinionRun.root(main), "查看更多").isEmpty(), "the hot points");
        HorizontalScrollView hot = main.findViewById(R.id.layout_hot_opinion);

        // a drag to the end of the row; once it has come to rest there, dragging on opens the question
        touch(hot, MotionEvent.ACTION_DOWN, 300);
        touch(hot, MotionEvent.ACTION_MOVE, 250);
        touch(hot, MotionEvent.ACTION_MOVE, -3000);
        touch(hot, MotionEvent.ACTION_UP, -3000);
        OpinionRun.advance(1000);
        // Drains every start queued so far and asserts none opens the detail, so the follow below
        // sees only starts from the second drag.
        for (Intent started; (started = AndroidHost.nextStarted()) != null; ) {
            assertFalse(started.toString(), started.getComponent() != null
                    && OpinionDetailActivity.class.getName().equals(started.getComponent().getClassName()));
        }
        // A second 100 px drag to the left, from 300 to 200, made while the row already rests at
        // its end.
        touch(hot, MotionEvent.ACTION_DOWN, 300);
        touch(hot, MotionEvent.ACTION_MOVE, 300);
        touch(hot, MotionEvent.ACTION_MOVE, 200);

        OpinionDetailActivity detail = OpinionRun.follow(OpinionDetailActivity.class).get();
        OpinionRun.until(() -> OpinionRun.Q1.equals(((TextView) detail.findViewById(R.id.opinion_question_tv)).getText().toString()),
                "the question");
    }

    private static void touch(View view, int action, float x) {
        // Down time and event time are both the looper's current clock; y is fixed at 50 and the
        // meta state is 0.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 50, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // 20 ms of looper clock after each event lets the handlers it posted run before the next
        // event.
        OpinionRun.advance(20);
    }

    @Test
    public void aNicknameSavedOnTheProfileReachesTheTabHeader() {
        OpinionRun.loggedIn(0, "老冯");
        MainActivity main = OpinionRun.openOpinionTab();
        View header = main.findViewById(R.id.layout_praised);
        // Climbs from the praised layout to the nearest ancestor that holds the nickname view.
        while (header.findViewById(R.id.tv_nick_name) == null) {
            header = (View) header.getParent();
        }
        TextView nickname = header.findViewById(R.id.tv_nick_name);
        assertEquals("老冯", nickname.getText().toString());

        // what the profile editor does on saving a new nickname
        Map<String, String> changed = new HashMap<>();
        changed.put("nickName", "冯先生");
        // Saves the nickname on the server, then sends the broadcast the main screen listens for
        // so the tab reloads the account.
        OpinionRun.check(RetrofitClient.create2(main, MyService.class).updateUserInfo(changed).toBlocking().single());
        main.sendBroadcast(new Intent("DIVORCE_MODIFY_USER_INFO"));

        OpinionRun.until(() -> "冯先生".equals(nickname.getText().toString()), "the new nickname on the tab");
    }

    /** The card's text view that holds the start of text (broken into lines or not). */
    private static TextView cardContent(View root, String text) {
        // The first 20 characters are enough to find the card, even once it is broken into lines
        // or cut short; text must be at least that long.
        View found = findContent(root, text.substring(0, 20));
        return (TextView) found;
    }

    private static View findContent(View view, String start) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Line breaks are dropped before the prefix is compared; the search is depth-first and
        // returns the first match.
        if (view instanceof TextView && ((TextView) view).getText().toString().replace("\n", "").startsWith(start)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findContent(group.getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static OpinionEntity serverPoint(String text) {
        // Asks the server on every call, so polling with until sees its current state; fails if no
        // point has exactly this content.
        for (OpinionEntity e : OpinionRun.ok(OpinionRun.service().getMorePoint(1, 200, 1).toBlocking().single()).data.points) {
            if (text.equals(e.content)) {
                return e;
            }
        }
        throw new AssertionError("no point " + text);
    }

    /** The praise view of the point card whose content view is given. */
    private static TextView praiseOf(View content) {
        View card = content;
        // Climbs from the content view to the nearest ancestor that holds a praise view.
        while (card.findViewById(R.id.tv_praise) == null) {
            card = (View) card.getParent();
        }
        return (TextView) card.findViewById(R.id.tv_praise);
    }

    private static List<String> percentRows(MainActivity main) {
        List<String> rows = new java.util.ArrayList<>();
        for (String text : AndroidHost.visibleTexts(main)) {
            // Matches rows such as "B  50%": one letter from A to F, two spaces, digits, then a
            // percent sign.
            if (text.matches("[A-F]  \\d+%")) {
                rows.add(text);
            }
        }
        return rows;
    }

    private static int percent(String row) {
        // For "B  50%" the substring from index 3 up to the last character is "50".
        return Integer.parseInt(row.substring(3, row.length() - 1));
    }
}
