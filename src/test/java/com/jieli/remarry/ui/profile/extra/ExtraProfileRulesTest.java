/*
 * Checks the step rules of ExtraProfileActivity in a Robolectric run against a local backend. Each
 * test starts from a freshly registered, logged-in account whose extra-profile activity is already
 * open, drives the top step fragment through ProfileRun, and reads back the top fragment, a
 * button's enabled state or a text. The last test reads only resources, comparing each option
 * label array with its value array. tearDown destroys every started activity so each test begins
 * with no screens left over.
 */
package com.jieli.remarry.ui.profile.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The rules the extra-profile steps rest on: a step moves on only once it is answered, the children
 * count picked decides the detail step, the detail step's OK waits for every child, the question
 * step's OK wants the exact count, and every option list has one value per option.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtraProfileRulesTest {

    /**
     * The activity opened in setUp; every ProfileRun call here reads its top fragment, so it must
     * exist before a test runs.
     */
    private FragmentActivity extra;

    @Before
    public void setUp() {
        // The backend must be up first, because register and login both send requests to it.
        AndroidHost.startBackend();
        // Gender 0 and marital status 3 give a divorced man. The login makes the activity's
        // requests run as this account.
        ProfileRun.login(ProfileRun.register(0, 3, "老周"));
        // Opened as ProfileGuard opens it.
        extra = (FragmentActivity) AndroidHost.start(new Intent(AndroidHost.app(), ExtraProfileActivity.class));
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
    }

    @Test
    public void stepsMoveOnWhenAnsweredAndChildrenOkWaitsForEveryChild() {
        // One answer does not move the step on: after the house pick the top is still the
        // house/car step, and only the car pick moves on to the native place.
        ProfileRun.view(extra, R.id.btn_has_house).performClick();
        assertTrue(ProfileRun.top(extra) instanceof HasHouseCarFragment);
        ProfileRun.view(extra, R.id.btn_has_car).performClick();
        assertTrue(ProfileRun.top(extra) instanceof NativePlaceFragment);
        // OK with the wheel's default place moves on to the children question.
        ProfileRun.view(extra, R.id.btn_ok).performClick();

        // No children skips the detail step; back returns to the question.
        ProfileRun.option(extra, R.id.ll_has_children, 0);
        assertTrue(ProfileRun.top(extra) instanceof PlanForMarriageFragment);
        // The back button is found on the activity rather than in the fragment.
        extra.findViewById(R.id.rl_back).performClick();
        assertTrue(ProfileRun.top(extra) instanceof HasChildrenFragment);

        // option taps container child index + 1 (here child 4), because child 0 is the title.
        ProfileRun.option(extra, R.id.ll_has_children, 3); // 3个
        assertTrue(ProfileRun.top(extra) instanceof ChildrenDetailFragment);
        ViewGroup pickers = (ViewGroup) ProfileRun.view(extra, R.id.ll_children_detail);
        View ok = ProfileRun.view(extra, R.id.btn_ok);
        // One leading child plus one picker per child, so 3 children give 4 views, and the third
        // child's picker is child 3.
        assertEquals(1 + 3, pickers.getChildCount());
        assertEquals("第3个孩子", ((TextView) pickers.getChildAt(3).findViewById(R.id.tv_child_detail_picker_title)).getText().toString());

        // The first child is set to woman and then to man again, and the third child is set to
        // man, so only the second child lacks a sex and OK must stay disabled.
        pickers.getChildAt(1).findViewById(R.id.btn_sex_woman).performClick();
        pickers.getChildAt(3).findViewById(R.id.btn_sex_man).performClick();
        // Living together is not a pick: the second child still has no sex.
        pickers.getChildAt(2).findViewById(R.id.cb_cohabit).performClick();
        pickers.getChildAt(1).findViewById(R.id.btn_sex_man).performClick();
        assertFalse(ok.isEnabled());

        // This gives the last missing child a sex, so every picker is set and OK turns on.
        pickers.getChildAt(2).findViewById(R.id.btn_sex_woman).performClick();
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertTrue(ProfileRun.top(extra) instanceof PlanForMarriageFragment);
    }

    @Test
    public void questionsOkOnlyAtTheExactCount() {
        // As OtherHasChildrenFragment opens the question step.
        ((ExtraProfileActivity) extra).startFragment(IssueFragment.class, null);
        final ListView list = (ListView) ProfileRun.view(extra, R.id.lv);
        // The adapter is set only after the question list arrives, so the test runs the looper (up
        // to 8000 ms) until it exists.
        assertTrue(ProfileRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        }));
        TextView count = (TextView) ProfileRun.view(extra, R.id.tv_checked_count);
        View ok = ProfileRun.view(extra, R.id.btn_ok);
        assertEquals("请选择3个你最关心的问题", ((TextView) ProfileRun.view(extra, R.id.tv_title)).getText().toString());
        assertEquals("已选0/3个", count.getText().toString());

        tap(list, 0);
        tap(list, 1);
        assertEquals("已选2/3个", count.getText().toString());
        assertFalse(ok.isEnabled());
        tap(list, 2);
        assertTrue(ok.isEnabled());

        // A fourth pick is refused: a toast is shown, the count stays 3/3, and that row's box
        // stays unchecked.
        tap(list, 3);
        assertEquals("您已选满3道题", ShadowToast.getTextOfLatestToast());
        assertEquals("已选3/3个", count.getText().toString());
        assertFalse(((CheckBox) row(list, 3).findViewById(R.id.cb_remarriage_issue_list_item)).isChecked());

        // Unchecking one row drops the count to 2 and turns OK off again, so OK needs exactly 3
        // rather than at least 3.
        tap(list, 1);
        assertEquals("已选2/3个", count.getText().toString());
        assertFalse(ok.isEnabled());
    }

    @Test
    public void everyOptionListHasOneDistinctValuePerOption() {
        Resources res = extra.getResources();
        // Each pair is a label array and the int value array the step saves for it, indexed alike.
        int[][] pairs = {
                {R.array.register_has_children, R.array.register_has_children_value},
                {R.array.plan_for_marriage, R.array.plan_for_marriage_value},
                {R.array.register_want_children, R.array.register_want_children_value},
                {R.array.register_divorce_years, R.array.register_divorce_years_value},
                {R.array.register_other_has_children, R.array.register_other_has_children_value}};
        for (int[] pair : pairs) {
            int[] values = res.getIntArray(pair[1]);
            // The message is the value array's entry name, so a failure names the list. Labels and
            // values must have the same length.
            assertEquals(res.getResourceEntryName(pair[1]), res.getStringArray(pair[0]).length, values.length);
            Set<Integer> distinct = new HashSet<>();
            for (int value : values) {
                distinct.add(value);
            }
            // The set drops repeats, so one duplicate value leaves it one shorter than the array.
            assertEquals(res.getResourceEntryName(pair[1]), values.length, distinct.size());
        }
    }

    private static View row(ListView list, int position) {
        // A ListView only has child views for on-screen rows, offset by the first visible
        // position. When the row is off-screen, getChildAt returns null and the adapter builds a
        // fresh view for it.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        return child != null ? child : list.getAdapter().getView(position, null, list);
    }

    private static void tap(ListView list, int position) {
        // Calls the list's item-click listener with the row's position and id 0, as a tap would.
        list.performItemClick(row(list, position), position, 0);
    }
}
