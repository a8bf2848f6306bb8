/*
 * Tests the divorce reason screens against the backend. An account is registered, logged in and
 * given its extra profile, whose reasons and detail then show on DivorceReasonActivity. The picker
 * and detail editor are started by hand from the intents the reasons screen fires, read through
 * AndroidHost.nextStarted. Each save is confirmed by waiting for the editor to finish and reading
 * the reasons screen, then by reopening it to see what the server kept. openReasons holds the
 * timing this needs.
 */
package com.jieli.remarry.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Divorce reasons (/divorce/getPreviousReason.do, divorce/saveReasonLabel.do, divorce/saveReason.do):
 * the main reasons picked and the detail written are saved and shown again. Nothing in the app
 * starts DivorceReasonActivity; it is opened here from its manifest entry.
 */
@RunWith(RobolectricTestRunner.class)
public class DivorceReasonTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
    }

    /** A man whose extra profile gave the reasons 性格不合 and 经济问题 and a detail. */
    private static void loggedInWithReasons() {
        // fillExtraProfile sends the reason ids [1, 3] along with the detail text that both tests
        // expect.
        String phone = Accounts.register(0, "老王");
        Accounts.login(phone);
        Accounts.fillExtraProfile();
    }

    private static Activity openReasons() {
        final Activity reasons = AndroidHost.start(new Intent(AndroidHost.app(), DivorceReasonActivity.class));
        // the saved reason is asked for 200 ms after the screen opens
        Screens.idleFor(250);
        // The content stays hidden until the reason arrives, so its turning VISIBLE marks the
        // load, allowed up to 8 s.
        assertTrue("reason loaded", AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reasons.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE;
            }
        }, 8000));
        return reasons;
    }

    private static String labels(Activity reasons) {
        // Screens.texts lists the label texts in order, so the result reads like [性格不合, 经济问题].
        return Screens.texts(reasons.findViewById(R.id.divorce_main_reason_label_text)).toString();
    }

    private static String detail(Activity reasons) {
        return ((TextView) reasons.findViewById(R.id.tv_detail_reason)).getText().toString();
    }

    private static void waitUntilFinished(final Activity activity) {
        assertTrue(activity + " closes", AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both editors finish after a save, and the tests take finishing as the end of the
                // save.
                return activity.isFinishing();
            }
        }, 8000));
    }

    @Test
    public void changedMainReasonsAndDetailAreSavedAndShownAgain() {
        loggedInWithReasons();
        Activity reasons = openReasons();
        assertEquals("[性格不合, 经济问题]", labels(reasons));
        assertEquals("我们性格不合，经常吵架", detail(reasons));
        // An accepted reason shows no refusal block.
        assertEquals(View.GONE, reasons.findViewById(R.id.layout_unpass).getVisibility());

        reasons.findViewById(R.id.tv_modify).performClick();
        // The modify tap starts the picker. Its intent is taken and started by hand, and it
        // carries the chosen ids [1, 3].
        Intent pick = AndroidHost.nextStarted();
        assertEquals(Arrays.asList(1, 3), pick.getIntegerArrayListExtra("selDatas"));
        Activity main = AndroidHost.start(pick);
        View choices = main.findViewById(R.id.divorce_main_reason_label_text);
        // Tapping a chosen label clears it and tapping an unchosen one adds it: [1, 3] without
        // 经济问题 and with 婚外情 gives [性格不合, 婚外情].
        Screens.row((android.view.ViewGroup) choices, "经济问题").performClick();
        Screens.row((android.view.ViewGroup) choices, "婚外情").performClick();
        main.findViewById(R.id.ensure_btn).performClick();
        waitUntilFinished(main);
        assertEquals("[性格不合, 婚外情]", labels(reasons));

        reasons.findViewById(R.id.tv_detail_modify).performClick();
        Intent write = AndroidHost.nextStarted();
        assertEquals("我们性格不合，经常吵架", write.getStringExtra("detailReason"));
        Activity detail = AndroidHost.start(write);
        ((EditText) detail.findViewById(R.id.divorce_reason_edit_text)).setText("他常年在外地工作，我们很少见面");
        // The hint counts typed characters against 1500, and the new text is 15 characters.
        assertEquals("15/1500", ((TextView) detail.findViewById(R.id.divorce_reason_word_count_hint)).getText().toString());
        detail.findViewById(R.id.rl_operation).performClick();
        waitUntilFinished(detail);
        // The reasons screen shows the new detail as soon as the editor closes.
        assertEquals("他常年在外地工作，我们很少见面", detail(reasons));

        // A fresh screen reads both labels and detail back from the server.
        Activity again = openReasons();
        assertEquals("[性格不合, 婚外情]", labels(again));
        assertEquals("他常年在外地工作，我们很少见面", detail(again));
        assertEquals(View.GONE, again.findViewById(R.id.layout_unpass).getVisibility());
    }

    @Test
    public void aTooShortDetailIsRefusedOnTheSpotAndARefusedDetailShowsWhy() {
        loggedInWithReasons();
        Intent write = new Intent(AndroidHost.app(), DivorceDetailReasonActivity.class);
        write.putExtra("detailReason", "我们性格不合，经常吵架");
        Activity detail = AndroidHost.start(write);
        EditText input = (EditText) detail.findViewById(R.id.divorce_reason_edit_text);

        // A text with only 不合 between spaces is refused locally: a toast appears, the editor stays
        // open, and the saved detail does not change.
        input.setText("  不合 ");
        detail.findViewById(R.id.rl_operation).performClick();
        AndroidHost.runFor(200);
        assertEquals("请填写离婚的详细原因", Screens.latestToast());
        assertFalse(detail.isFinishing());
        // Reopening the reasons screen shows the server still holds the earlier detail.
        assertEquals("我们性格不合，经常吵架", detail(openReasons()));

        // the stand-in's review refuses a detail with a sensitive word
        input.setText("请加我QQ，我们细聊离婚的事");
        // This text passes the local check, so the editor saves and closes. The refusal comes
        // later from the server's review.
        detail.findViewById(R.id.rl_operation).performClick();
        waitUntilFinished(detail);
        Activity reasons = openReasons();
        // The reasons screen then shows the refusal block with the server's reason.
        assertEquals(View.VISIBLE, reasons.findViewById(R.id.layout_unpass).getVisibility());
        assertEquals("你填写的离婚原因未通过审核：包含敏感词“加我QQ”",
                ((TextView) reasons.findViewById(R.id.tv_unpass_content)).getText().toString());
    }
}
