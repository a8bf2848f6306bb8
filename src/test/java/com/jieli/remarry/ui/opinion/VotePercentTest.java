/*
 * Each percentage test goes through the percents helper, which builds one answer per vote count,
 * passes the sum of the counts as the total to OpinionViews.calculateVotePercent, and reads every
 * answer's votePercent back as a list string. The grid test renders one row of a VoteTableAdapter
 * under Robolectric and reads its percent label.
 */
package com.jieli.remarry.ui.opinion;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.ui.opinion.adapter.VoteTableAdapter;
import com.jieli.remarry.ui.opinion.entity.OpinionQAnswerEntity;
import com.jieli.remarry.ui.opinion.voice.OpinionViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The vote percentages the tab and the detail show: each answer's share rounded down, and what
 * rounding leaves over given to the single largest share, else to the single smallest; and the
 * grid that letters them.
 */
@RunWith(RobolectricTestRunner.class)
public class VotePercentTest {

    @Test
    public void theLeftoverGoesToTheSingleLargestShare() {
        // 1 of 3 is 33.3, which rounds down to 33, and 2 of 3 is 66.6, which rounds down to 66;
        // the shares sum to 99, so the single largest share takes the 1 left over and becomes 67.
        assertEquals("[33, 67]", percents(1, 2));
        // 1 of 7 is 14 and 5 of 7 is 71 after rounding down; they sum to 99, so the 71 becomes 72.
        assertEquals("[14, 72, 14]", percents(1, 5, 1));
    }

    @Test
    public void withTheLargestSharedTheSingleSmallestTakesTheLeftover() {
        // 5 of 12 rounds down to 41 and 2 of 12 to 16, a sum of 98; two answers share the largest
        // value 41, so the single smallest takes both points and becomes 18.
        assertEquals("[41, 41, 18]", percents(5, 5, 2));
    }

    @Test
    public void withNoSingleLargestOrSmallestTheSharesStayRoundedDown() {
        // Three equal shares of 33 leave 1 over, but no share is the single largest or the single
        // smallest, so the sum stays 99.
        assertEquals("[33, 33, 33]", percents(1, 1, 1));
        // The two halves already sum to 100, so nothing is left over and the 0 is not raised.
        assertEquals("[0, 50, 50]", percents(0, 3, 3));
    }

    @Test
    public void anAnswerNobodyChoseStaysAtNothing() {
        assertEquals("[0, 100]", percents(0, 4));
        // A zero total still gives 0 for every answer, and the call does not throw.
        assertEquals("[0, 0]", percents(0, 0));
    }

    @Test
    public void aSeventhAnswerInTheVoteGridIsLetteredAgainFromA() {
        List<OpinionQAnswerEntity> answers = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            OpinionQAnswerEntity a = new OpinionQAnswerEntity();
            // The seventh answer, at index 6, gets 16, so the row's text shows whose percent it
            // carries.
            a.votePercent = 10 + i;
            answers.add(a);
        }
        FrameLayout grid = new FrameLayout(RuntimeEnvironment.getApplication());
        // Row index 6 is the seventh answer; the expected "A" shows that letters start over after
        // the sixth answer.
        View row = new VoteTableAdapter(grid.getContext(), answers, -1).getView(6, null, grid);
        assertEquals("A  16%", ((TextView) row.findViewById(R.id.tv_percent)).getText().toString());
    }

    /**
     * Returns the shares in answer order, as in "[33, 67]", so one string comparison checks every
     * share.
     */
    private static String percents(int... votes) {
        List<OpinionQAnswerEntity> answers = new ArrayList<>();
        int total = 0;
        for (int v : votes) {
            OpinionQAnswerEntity a = new OpinionQAnswerEntity();
            a.agreeNum = v;
            answers.add(a);
            total += v;
        }
        OpinionViews.calculateVotePercent(answers, total);
        List<Integer> out = new ArrayList<>();
        for (OpinionQAnswerEntity a : answers) {
            out.add(a.votePercent);
        }
        return out.toString();
    }
}
