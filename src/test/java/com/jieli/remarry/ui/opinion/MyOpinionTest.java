/*
 * Tests the my-opinion screen opened from the opinion tab. OpinionRun supplies login, blocking
 * service calls, clicks, polling waits and following of started activities. The first test
 * publishes a point and checks the empty praise header and list. Another registered phone then
 * praises the point, and the test waits for the header dot, the count and the tab's dot, opens the
 * praises to clear them and checks the list and the server's flag. The second publishes a plain
 * point and a refused one, sees both listed with the refusal reason, sees the refused one removed
 * from the server, praises the plain one and opens its question.
 */
package com.jieli.remarry.ui.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.ui.opinion.entity.OpinionPointEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * My opinions: the praises my points got, with the red dot a praise from another phone raises,
 * and the points I said, a refused one with its reason.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOpinionTest {

    /**
     * The question text the tests expect beside each point and at the top of the opened detail.
     */
    private static final String Q2 = "再婚前该不该见对方的孩子？";

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @Test
    public void aPraiseFromAnotherPhoneLightsTheDotAndIsListedUnderPraises() {
        String other = AndroidHost.newPhone();
        // The other account is only registered here. It is used later from its own phone to give
        // the praise.
        AndroidHost.registerAccount(other, "secret12", 1, "小芳");
        OpinionRun.loggedIn(0, "老钱");
        String said = "见孩子要等关系稳定了再说。";
        // The point's id is kept so the other phone can praise exactly this point.
        int pointId = OpinionRun.ok(OpinionRun.service().publishPoint(1, said, 2, 0).toBlocking().single()).data.pointId;
        MainActivity main = OpinionRun.openOpinionTab();
        View praised = main.findViewById(R.id.layout_praised);
        View dot = praised.findViewById(R.id.iv_red_hot);
        // Before any praise, the header reads 0 and its dot is hidden.
        assertEquals("0", ((TextView) praised.findViewById(R.id.tv_praised)).getText().toString());
        assertEquals(View.GONE, dot.getVisibility());
        // follow runs the click and returns the screen it started, which first shows the
        // empty-praise text.
        ActivityController<MyOpinionActivity> none = OpinionRun.follow(MyOpinionActivity.class, () -> OpinionRun.click(praised));
        OpinionRun.until(() -> AndroidHost.visibleTexts(none.get()).contains("还没有人赞过你的观点"), "the empty praise list");
        // The screen is closed so that the tab header is what changes when the praise comes in.
        OpinionRun.close(none);

        new OpinionRun.OtherPhone(other).praise(2, pointId);
        // The dot, the count and then the tab's dot are each polled, since they change only after
        // the app learns of the praise.
        OpinionRun.until(() -> dot.getVisibility() == View.VISIBLE, "the red dot");
        OpinionRun.until(() -> "1".equals(((TextView) praised.findViewById(R.id.tv_praised)).getText().toString()),
                "the praise count");
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_tab).findViewById(R.id.opinion_red_dot_nonum).getVisibility());

        OpinionRun.click(praised);
        // The header's dot hides at once on the click, while the tab's dot is polled because it
        // clears later.
        assertEquals(View.GONE, dot.getVisibility());
        View tabDot = main.findViewById(R.id.bottom_tab).findViewById(R.id.opinion_red_dot_nonum);
        OpinionRun.until(() -> tabDot.getVisibility() == View.GONE, "the tab's dot gone");
        // The click above already started the screen, so follow is given no action.
        ActivityController<MyOpinionActivity> screen = OpinionRun.follow(MyOpinionActivity.class);
        MyOpinionActivity mine = screen.get();
        RecyclerView list = mine.findViewById(R.id.rv_opinion);
        OpinionRun.until(() -> rows(list) == 1, "the praise list");
        List<String> texts = AndroidHost.visibleTexts(mine);
        assertTrue(texts.toString(), texts.contains("我的获赞"));
        assertTrue(texts.contains("小芳"));
        assertTrue(texts.contains("赞了你的观点"));
        assertTrue(texts.contains(Q2));
        assertTrue(texts.contains(said));
        // The server's praise flag is off too, so opening the praises cleared it there as well.
        assertFalse(OpinionRun.ok(OpinionRun.service().getBaseInfo().toBlocking().single()).data.praiseDot);
    }

    @Test
    public void myPointsListWhatISaidAndARefusedOneWithItsReason() {
        OpinionRun.loggedIn(1, "小孙");
        String said = "该见，早点了解孩子的脾气。";
        OpinionRun.check(OpinionRun.service().publishPoint(1, said, 2, 0).toBlocking().single());
        // This point contains words the server refuses, but the publish call itself is accepted.
        OpinionRun.check(OpinionRun.service().publishPoint(1, "想聊的加我QQ吧", 3, 0).toBlocking().single());
        MainActivity main = OpinionRun.openOpinionTab();
        View points = main.findViewById(R.id.layout_point);
        // The header counts both points before the refused one is removed.
        OpinionRun.until(() -> "2".equals(((TextView) points.findViewById(R.id.tv_point)).getText().toString()), "my point count");

        OpinionRun.click(points);
        ActivityController<MyOpinionActivity> screen = OpinionRun.follow(MyOpinionActivity.class);
        MyOpinionActivity mine = screen.get();
        RecyclerView list = mine.findViewById(R.id.rv_opinion);
        OpinionRun.until(() -> rows(list) == 2, "my points");
        List<String> texts = AndroidHost.visibleTexts(mine);
        assertTrue(texts.toString(), texts.contains(said));
        assertTrue(texts.contains(Q2));
        // The refused point is shown with its reason, quoting the refused words.
        assertTrue(texts.contains("包含敏感词“加我QQ”"));
        // the refused point is taken off the server once shown
        OpinionRun.until(() -> myPoints().size() == 1, "the refused point removed");
        // The remaining server point is the plain one.
        assertEquals(said, myPoints().get(0).pointContent);

        // my praise on my own point
        View row = OpinionRun.the(OpinionRun.root(mine), said);
        // Climbs from the text view to the row that is a direct child of the list, so the lookups
        // below search only that row.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        TextView praise = row.findViewById(R.id.tv_status);
        OpinionRun.click(praise);
        // The count on the row is polled first, then the server's count.
        OpinionRun.until(() -> "1".equals(praise.getText().toString()), "the praise count");
        OpinionRun.until(() -> myPoints().get(0).praiseNum == 1, "the praise on the server");

        // the point opens its question
        View content = row.findViewById(R.id.layout_content);
        // Tapping the point's content opens the detail of its question.
        ActivityController<OpinionDetailActivity> detail = OpinionRun.follow(OpinionDetailActivity.class,
                () -> OpinionRun.click(content));
        OpinionRun.until(() -> Q2.equals(((TextView) detail.get().findViewById(R.id.opinion_question_tv)).getText().toString()),
                "the question of the point");
    }

    private static List<OpinionPointEntity.Point> myPoints() {
        return OpinionRun.ok(OpinionRun.service().getMyPoint(1, 15).toBlocking().single()).data.points;
    }

    /** The rows of the list's own adapter (less the refresh header and the footer). */
    private static int rows(RecyclerView list) {
        // A null adapter counts as 0 rows, so polling before the load does not throw. For example,
        // two points give an item count of 4, and 4 - 2 = 2.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 2;
    }
}
