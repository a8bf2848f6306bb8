/*
 * Drives the question-pick screen under Robolectric against a backend started for each test,
 * logged in as a new account. openIssues starts the screen and waits until its list has an
 * adapter. The small finders read a row's check box, the count label and the save button. The
 * first test picks three rows, saves, waits for the screen to finish and reopens it to find the
 * picks restored. The second checks that save turns on only at the exact count, that a fourth pick
 * is refused, and that a save with too few picks stores nothing.
 */
package com.jieli.remarry.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

import java.util.concurrent.Callable;

/**
 * Question picks (divorce/getPreviousMateQuestion.do, divorce/saveChooseQuestion.do): saving is
 * possible only at exactly the required count (three on the stand-in), and the saved picks come
 * back. Nothing in the app starts IssueActivity; it is opened here from its manifest entry.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueTest {

    @Before
    public void setUp() {
        // The backend has to be up before Accounts registers and logs in, since both calls go to
        // it.
        AndroidHost.startBackend();
        Accounts.login(Accounts.register(1, "小美"));
    }

    @After
    public void tearDown() {
        // Each activity a test started is destroyed, so the next test begins with none open.
        AndroidHost.destroyStarted();
    }

    private static Activity openIssues() {
        // The adapter is set only once the questions have loaded, so until then the list has no
        // rows for tapRow or box to find. runUntil polls for up to 8000 ms.
        final Activity issues = AndroidHost.start(new Intent(AndroidHost.app(), IssueActivity.class));
        assertTrue("questions loaded", AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(issues).getAdapter() != null;
            }
        }, 8000));
        return issues;
    }

    private static ListView list(Activity issues) {
        return (ListView) issues.findViewById(R.id.lv_remarriage_issue);
    }

    /** Taps the row of question n (1-based), outside its check box. */
    private static void tapRow(Activity issues, int n) {
        ListView list = list(issues);
        // getChildAt counts only the rows laid out, so child n - 1 is question n only while the
        // list sits at its top, as it does here with eight questions.
        list.performItemClick(list.getChildAt(n - 1), n - 1, 0);
    }

    private static CheckBox box(Activity issues, int n) {
        // The check box is looked up inside the same laid-out row that tapRow uses.
        return (CheckBox) list(issues).getChildAt(n - 1).findViewById(R.id.cb_remarriage_issue_list_item);
    }

    private static String count(Activity issues) {
        return ((TextView) issues.findViewById(R.id.tv_remarriage_issue_checked_count)).getText().toString();
    }

    private static View save(Activity issues) {
        return issues.findViewById(R.id.btn_save_issues);
    }

    @Test
    public void threePicksAreSavedAndComeBackCheckedNextTime() {
        final Activity issues = openIssues();
        // No question is picked at first, and the backend supplies eight rows.
        assertEquals("已选0/3个", count(issues));
        assertEquals(8, list(issues).getAdapter().getCount());

        // Each row tap toggles that row's box through the item click. Three taps reach the
        // required count.
        tapRow(issues, 2);
        tapRow(issues, 5);
        tapRow(issues, 7);
        assertEquals("已选3/3个", count(issues));
        assertTrue(save(issues).isEnabled());
        // The screen finishes only after the save has been answered, so waiting on isFinishing
        // also waits for the request.
        save(issues).performClick();
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return issues.isFinishing();
            }
        }, 8000));
        assertEquals("保存成功", Screens.latestToast());

        // A fresh screen loads the saved picks: rows 2, 5 and 7 are checked and row 1 is not. Save
        // is already enabled because the count is met.
        Activity again = openIssues();
        assertEquals("已选3/3个", count(again));
        assertTrue(box(again, 2).isChecked() && box(again, 5).isChecked() && box(again, 7).isChecked());
        assertFalse(box(again, 1).isChecked());
        assertTrue(save(again).isEnabled());
    }

    @Test
    public void saveIsOnlyEnabledAtExactlyTheCountAndTooFewPicksGetTheCodesAnswer() {
        Activity issues = openIssues();
        assertFalse(save(issues).isEnabled());
        // A click on the box itself counts the same as a row tap.
        box(issues, 1).performClick();
        box(issues, 2).performClick();
        assertEquals("已选2/3个", count(issues));
        assertFalse(save(issues).isEnabled());

        box(issues, 3).performClick();
        assertTrue(save(issues).isEnabled());
        // a fourth pick is refused, on the check box as on the row
        box(issues, 4).performClick();
        assertFalse(box(issues, 4).isChecked());
        // The refusal shows as a toast and leaves the count at three.
        assertEquals("你已选满3道题", Screens.latestToast());
        tapRow(issues, 5);
        assertFalse(box(issues, 5).isChecked());
        assertEquals("已选3/3个", count(issues));

        // taking one back turns saving off again; a click then is answered, not saved
        tapRow(issues, 3);
        assertEquals("已选2/3个", count(issues));
        assertFalse(save(issues).isEnabled());
        // performClick reaches the click handler even while the button is disabled, so the
        // screen's too-few answer can be checked.
        save(issues).performClick();
        // Gives the click's work 200 ms to run before the toast is read.
        AndroidHost.runFor(200);
        assertEquals("提交失败，你还没选满2道题", Screens.latestToast());
        assertFalse(issues.isFinishing());
        // A fresh screen shows no picks, so neither the refused save nor the earlier picks were
        // stored.
        assertEquals("已选0/3个", count(openIssues()));
    }
}
