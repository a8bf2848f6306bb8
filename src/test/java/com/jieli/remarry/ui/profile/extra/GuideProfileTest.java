/*
 * Checks GuideProfileActivity against the local backend. Each test registers and logs in an
 * account, opens the activity by intent, answers the steps it shows, waits for it to finish and
 * then reads the saved profile back. The first test goes through birthplace then plan and reopens
 * the activity with neither needed. The second saves the birthplace by request first, so the guide
 * starts at the plan.
 */
package com.jieli.remarry.ui.profile.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.jieli.remarry.R;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.retrofit.services.UserService;
import com.jieli.remarry.ui.profile.GuideProfileActivity;
import com.jieli.remarry.ui.recommend.entity.VisibleData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The guide-profile job: GuideProfileActivity asks the birthplace and then the remarriage plan when
 * the account (as the login helper reports it) needs them, saves each through its own request, and
 * finishes when neither is needed. Nothing in the app starts it, so it is opened by its manifest
 * entry.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideProfileTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
    }

    @Test
    public void guideAsksBirthplaceThenPlanSavesEachAndFinishes() {
        String phone = ProfileRun.register(1, 3, "小芳");
        final ZAAccount account = ProfileRun.login(phone);
        // A newly registered account needs both answers.
        assertTrue(account.needBirthplace);
        assertTrue(account.needRemarriagePlan);

        final FragmentActivity guide = (FragmentActivity) AndroidHost.start(new Intent(AndroidHost.app(), GuideProfileActivity.class));
        assertTrue(ProfileRun.top(guide) instanceof NativePlaceFragment);
        // OK with the wheel's default place saves a birthplace.
        ProfileRun.view(guide, R.id.btn_ok).performClick();
        // The plan step appears only after the birthplace save returns, so the test runs the
        // looper until it does.
        assertTrue(ProfileRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ProfileRun.top(guide) instanceof PlanForMarriageFragment;
            }
        }));
        // The flag is cleared on the same account object login returned.
        assertFalse(account.needBirthplace);
        // Only checks that some place code was saved, since the default wheel pick is not fixed
        // here.
        assertTrue(ProfileRun.myInfo().birthplace > 0);

        // The first option is expected to save plan value 1, after which nothing is left to ask.
        ProfileRun.option(guide, R.id.ll_plan_for_marraige, 0); // 尽快结婚 -> 1
        waitFinishing(guide);
        assertFalse(account.needRemarriagePlan);
        assertEquals(1, ProfileRun.myInfo().remarriagePlan);

        ZAAccount again = ProfileRun.login(phone);
        assertFalse(again.needBirthplace);
        assertFalse(again.needRemarriagePlan);
        // With neither answer needed, the reopened guide finishes without showing a step.
        waitFinishing(AndroidHost.start(new Intent(AndroidHost.app(), GuideProfileActivity.class)));
    }

    @Test
    public void guideStartsAtThePlanWhenTheBirthplaceIsKnown() {
        String phone = ProfileRun.register(0, 3, "老孙");
        ProfileRun.login(phone);
        // The birthplace is saved directly by request, and the login after it refreshes
        // needBirthplace.
        ProfileRun.check(RetrofitClient.create2(AndroidHost.app(), UserService.class)
                .fillBirthPlace(10102001).toBlocking().single());
        ZAAccount account = ProfileRun.login(phone);
        assertFalse(account.needBirthplace);

        FragmentActivity guide = (FragmentActivity) AndroidHost.start(new Intent(AndroidHost.app(), GuideProfileActivity.class));
        assertTrue(ProfileRun.top(guide) instanceof PlanForMarriageFragment);
        ProfileRun.option(guide, R.id.ll_plan_for_marraige, 3); // 时机成熟就结婚 -> 4
        waitFinishing(guide);
        VisibleData saved = ProfileRun.myInfo();
        assertEquals(4, saved.remarriagePlan);
        // Saving the plan leaves the earlier birthplace code as it was.
        assertEquals(10102001, saved.birthplace);
    }

    /**
     * Fails the test unless the activity starts finishing within ProfileRun's 8000 ms wait.
     */
    private static void waitFinishing(final Activity activity) {
        assertTrue(ProfileRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        }));
    }
}
