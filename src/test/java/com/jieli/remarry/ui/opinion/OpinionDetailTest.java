/*
 * Tests the question detail screen opened from the opinion tab, with OpinionRun helpers for login,
 * service calls, clicks, polling and time advance. One test publishes sixteen points as one user,
 * then as another pages the detail to its end, checks the shown counts against the server's
 * detail, votes and sees the result on the tab. Another checks the empty and too-short refusals
 * before a point is published from the screen and counted on the tab. A third praises another
 * user's hot point in the detail and waits for the tab card to show it. The last draws a long
 * point with native graphics so its expand toggle switches the line limit.
 */
package com.jieli.remarry.ui.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.ui.opinion.entity.OpinionDetailEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionPointEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The question's detail screen, opened from the tab: its votes and points paged from the backend,
 * a vote and a praise made there reaching the tab's card, a long point opened and closed, and a
 * text point said from the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class OpinionDetailTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @Test
    public void detailPagesThroughThePointsAndItsVoteReachesTheTab() {
        OpinionRun.loggedIn(1, "小丽");
        // Sixteen points fill one page of fifteen and leave one row for a second page. They are
        // published by one user, and then a second user views them.
        for (int i = 1; i <= 16; i++) {
            OpinionRun.check(OpinionRun.service().publishPoint(1, "第" + i + "个观点，大家怎么看？", 1, 0).toBlocking().single());
        }
        OpinionRun.loggedIn(0, "老周");
        MainActivity main = OpinionRun.openOpinionTab();
        OpinionRun.click(OpinionRun.the(OpinionRun.root(main), "查看全部观点"));
        ActivityController<OpinionDetailActivity> screen = OpinionRun.follow(OpinionDetailActivity.class);
        OpinionDetailActivity detail = screen.get();
        RecyclerView list = detail.findViewById(R.id.opinion_recycler_view);
        // The first page holds fifteen points.
        OpinionRun.until(() -> pointRows(list) == 15, "the first page of points");
        OpinionRun.until(() -> !text(detail, R.id.opinion_question_tv).isEmpty(), "the question");
        // The server's own detail is read to compare with what the screen shows. pointNum above 15
        // means paging is needed.
        OpinionDetailEntity server = OpinionRun.ok(OpinionRun.service().getOpinionDetail(1).toBlocking().single()).data;
        assertTrue(server.pointNum > 15);
        assertEquals(OpinionRun.Q1, text(detail, R.id.opinion_question_tv));
        assertEquals(server.questionContent, text(detail, R.id.detail_opinion_tv));
        assertEquals(server.answerNum + "人投票", text(detail, R.id.opinion_vote_num_tv));
        assertEquals(server.pointNum + "个观点", text(detail, R.id.point_num_tv));

        // coming to rest at the bottom loads the next page
        while (pointRows(list) < server.pointNum) {
            // Remembers the current row count, scrolls to the adapter's last item (the footer) and
            // waits until rows grow. The loop ends once all points are shown.
            int shown = pointRows(list);
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            OpinionRun.until(() -> pointRows(list) > shown, "the next page of points");
        }
        assertEquals(server.pointNum, pointRows(list));
        // The point published last is at the top.
        assertEquals("第16个观点，大家怎么看？", firstPointText(detail));

        list.scrollToPosition(0);
        // Back at the top, 100 ms lets the list lay out before the vote option is looked up.
        OpinionRun.advance(100);
        // The option text's parent is its row, and clicking the row casts the vote.
        OpinionRun.click((View) OpinionRun.the(OpinionRun.root(detail), "要").getParent());
        // The shown vote count goes up by exactly one.
        OpinionRun.until(() -> text(detail, R.id.opinion_vote_num_tv).equals((server.answerNum + 1) + "人投票"), "the vote");
        OpinionRun.advance(1500);
        View chosenRow = (View) OpinionRun.the(OpinionRun.root(detail), "要").getParent();
        TextView percent = chosenRow.findViewById(R.id.opinion_percent_tv);
        // Once time has moved on, the chosen row shows a whole-number percentage in the app's base
        // color.
        assertTrue(percent.getText().toString().matches("\\d+%"));
        assertEquals(ContextCompat.getColor(detail, R.color.app_base_color), percent.getCurrentTextColor());
        // The server records answer 11 as this account's choice for the option clicked.
        assertEquals(11, OpinionRun.ok(OpinionRun.service().getOpinionDetail(1).toBlocking().single()).data.myAnswerId);

        OpinionRun.close(screen);
        OpinionRun.advance(1500);
        // After the detail closes, the tab's card shows the vote-results heading.
        assertFalse(OpinionRun.withText(OpinionRun.root(main), "投票结果").isEmpty());
    }

    @Test
    public void sayingAPointFromTheTabPublishesItAndCountsItThere() {
        OpinionRun.loggedIn(0, "老孙");
        // The vote is cast through the service before the tab opens.
        OpinionRun.check(OpinionRun.service().opinionAgree(1, 11).toBlocking().single());
        MainActivity main = OpinionRun.openOpinionTab();
        View header = main.findViewById(R.id.layout_point);
        // This account has said no point yet.
        assertEquals("0", ((TextView) header.findViewById(R.id.tv_point)).getText().toString());
        OpinionRun.click((View) OpinionRun.the(OpinionRun.root(main), "说说你的观点").getParent());
        ActivityController<OpinionDetailActivity> screen = OpinionRun.follow(OpinionDetailActivity.class);
        OpinionDetailActivity detail = screen.get();
        EditText input = detail.findViewById(R.id.opinion_edit_text_view);
        View send = detail.findViewById(R.id.send_btn);

        // Text of only spaces gets the empty-content answer.
        input.setText("   ");
        OpinionRun.click(send);
        assertEquals("观点内容不能为空", OpinionRun.toast());
        // Text that is too short is refused as well.
        input.setText("我同意");
        OpinionRun.click(send);
        assertEquals("观点内容太短了", OpinionRun.toast());

        String said = "孩子的感受最重要，先问问他们。";
        input.setText(said);
        OpinionRun.click(send);
        OpinionRun.until(() -> "观点发表成功".equals(OpinionRun.toast()), "the publish");
        assertEquals(said, firstPointText(detail));
        // The input is cleared after a successful publish.
        assertEquals("", input.getText().toString());
        // The newest of this account's points on the server is the one just said, on question 1.
        OpinionPointEntity.Point mine = OpinionRun.ok(OpinionRun.service().getMyPoint(1, 15).toBlocking().single()).data.points.get(0);
        assertEquals(said, mine.pointContent);
        assertEquals(1, mine.questionId);

        OpinionRun.close(screen);
        // The tab's point count reads 1 as soon as the detail closes, with no wait.
        assertEquals("1", ((TextView) header.findViewById(R.id.tv_point)).getText().toString());
    }

    @Test
    public void aPraiseGivenInTheDetailShowsOnTheTabCard() {
        String text = "生不生要看两个人的年纪。";
        OpinionRun.otherSays(1, 11, text);
        OpinionRun.loggedIn(1, "小吴");
        OpinionRun.check(OpinionRun.service().opinionAgree(1, 12).toBlocking().single());
        MainActivity main = OpinionRun.openOpinionTab();
        // Waits until the other user's point shows on the tab as the hot point.
        OpinionRun.until(() -> !OpinionRun.withText(OpinionRun.root(main), text).isEmpty(), "the hot point");

        // Tapping the hot-point card opens the detail.
        ActivityController<OpinionDetailActivity> screen = OpinionRun.follow(OpinionDetailActivity.class,
                () -> OpinionRun.click(main.findViewById(R.id.layout_hot_opinion_view)));
        OpinionDetailActivity detail = screen.get();
        OpinionRun.until(() -> OpinionRun.withText(OpinionRun.root(detail), text).size() == 1, "the point in the detail");
        OpinionRun.click(praiseOf(OpinionRun.the(OpinionRun.root(detail), text)));
        // The praise count on the detail reads 1 straight after the click.
        assertEquals("1", praiseOf(OpinionRun.the(OpinionRun.root(detail), text)).getText().toString());
        // 1000 ms lets posted work run before the screen is closed.
        OpinionRun.advance(1000);
        OpinionRun.close(screen);

        // The tab card is polled until it shows the same praise.
        OpinionRun.until(() -> "1".equals(praiseOf(OpinionRun.the(OpinionRun.root(main), text)).getText().toString()),
                "the praise on the tab's card");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so lines break where they do
    public void aLongPointInTheListOpensAndClosesWithItsToggle() {
        // Eight long sentences make the point run past four lines, so the toggle is needed.
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            sb.append("第").append(i).append("点：两个人都带着孩子，再生一个要考虑很多现实的问题。");
        }
        String text = sb.toString();
        OpinionRun.otherSays(1, 0, text);
        OpinionRun.loggedIn(0, "老陈");
        MainActivity main = OpinionRun.openOpinionTab();
        ActivityController<OpinionDetailActivity> screen = OpinionRun.follow(OpinionDetailActivity.class,
                () -> OpinionRun.click(OpinionRun.the(OpinionRun.root(main), "查看全部观点")));
        OpinionDetailActivity detail = screen.get();
        OpinionRun.until(() -> OpinionRun.withText(OpinionRun.root(detail), text).size() == 1, "the long point");
        TextView content = (TextView) OpinionRun.the(OpinionRun.root(detail), text);
        View card = (View) content.getParent();
        TextView toggle = card.findViewById(R.id.tv_show_all);
        // A long point starts collapsed to four lines, with the toggle showing 展开.
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals("展开", toggle.getText().toString());
        assertEquals(4, content.getMaxLines());

        // Each click on the toggle switches between the unlimited line count with 收起 and four
        // lines with 展开.
        OpinionRun.click(toggle);
        assertEquals("收起", toggle.getText().toString());
        assertEquals(Integer.MAX_VALUE, content.getMaxLines());
        OpinionRun.click(toggle);
        assertEquals("展开", toggle.getText().toString());
        assertEquals(4, content.getMaxLines());
    }

    /** The praise view of the point card whose content view is given. */
    private static TextView praiseOf(View content) {
        // Climbs from the content view until a view contains the praise view; that view is the
        // point's card.
        View card = content;
        while (card.findViewById(R.id.tv_praise) == null) {
            card = (View) card.getParent();
        }
        return (TextView) card.findViewById(R.id.tv_praise);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The point rows the list holds (its adapter's rows less the refresh header, the screen's header and the footer). */
    private static int pointRows(RecyclerView list) {
        // A null adapter counts as 0 rows. Otherwise, for example, fifteen points give 15 + 3 = 18
        // items.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 3;
    }

    private static String firstPointText(OpinionDetailActivity detail) {
        RecyclerView list = detail.findViewById(R.id.opinion_recycler_view);
        // Position 0 is the refresh header and position 1 the screen's header, so position 2 is
        // the first point. It is scrolled into view and given 100 ms so findViewByPosition can
        // find it.
        list.scrollToPosition(2);
        OpinionRun.advance(100);
        View row = list.getLayoutManager().findViewByPosition(2);
        return ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
    }
}
