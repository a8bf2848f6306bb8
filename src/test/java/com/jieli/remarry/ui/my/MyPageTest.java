/*
 * Tests the my tab of the main screen against a backend started for each test. openMyTab clicks
 * the tab and waits until the work-city line has text, taken as the sign that my info has arrived.
 * opened clicks a view and returns the class name of the activity it started. The first test
 * stores a phone and password with auto-login, launches the app from the launcher, then checks the
 * name, the age line, the hidden badges and where the avatar and rows lead. The second fills the
 * extra profile, posts an identity-check status and checks the verification banner and that
 * editing now opens the editor.
 */
package com.jieli.remarry.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.event.CodeHolder;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.settings.notify.CommonPrefs;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.identify.AuthenticationActivity;
import com.jieli.remarry.ui.info_modify.UserInfoModifyActivity;
import com.jieli.remarry.ui.info_modify.UserInfoModifyGuideActivity;
import com.jieli.remarry.ui.settings.SettingsActivity;
import com.jieli.remarry.ui.thirdparty.ThirdpartyActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.Period;
import java.util.concurrent.Callable;

/**
 * The my page (the fifth tab of the main screen): my name, age and city from /myInfo/myInfo.do,
 * the verification status, and the rows that open my profile, profile editing or its guide,
 * verification, the people I like and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    /** registerAccount's birthday. */
    private static final int AGE = Period.between(LocalDate.of(1980, 5, 6), LocalDate.now()).getYears();

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
    }

    private static Activity openMyTab(Activity main) {
        main.findViewById(R.id.tab_my_rb).performClick();
        final TextView workCity = (TextView) main.findViewById(R.id.tv_workcity);
        assertTrue("my info shown", AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The line stays empty until the info request has answered, so a non-empty text
                // means the page is filled. Polls for up to 8000 ms.
                return workCity.getText().length() > 0;
            }
        }, 8000));
        return main;
    }

    private static String opened(View row) {
        row.performClick();
        // nextStarted returns the intent the click started, and its component names the target
        // screen.
        Intent next = AndroidHost.nextStarted();
        return next.getComponent().getClassName();
    }

    @Test
    public void fromTheLauncherMyPageShowsMyInfoAndItsRowsOpenTheirScreens() {
        String phone = Accounts.register(1, "小美");
        // The uid is kept to compare with the avatar's profile intent.
        int uid = Accounts.login(phone);
        Accounts.addPhotos(1);
        // Clearing the account in memory makes the launch log in by itself from the saved phone
        // and password. Auto-login is on and the app is marked as opened before.
        AccountManager.getInstance().setAccount(null);
        CommonPrefs.getInstance().setFirstOpenApp(false);
        UserDataPrefs.getInstance().saveAccount(phone, Accounts.PASSWORD);
        UserDataPrefs.getInstance().setAutoLogin(true);

        // Waits up to 10000 ms for the launch to reach MainActivity.
        AndroidHost.launch();
        Activity main = openMyTab(AndroidHost.follow(MainActivity.class, 10000));

        assertEquals("小美", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        // The age line starts with AGE, then 岁 and a space. AGE is worked out from the registered
        // birthday as of the day the test runs.
        assertTrue(((TextView) main.findViewById(R.id.tv_workcity)).getText().toString().startsWith(AGE + "岁 "));
        // A new account shows no avatar-auditing label, no VIP icon and no verification banner.
        assertEquals(View.GONE, main.findViewById(R.id.tv_avatar_auditing).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_vip_icon).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.verify_status_layout).getVisibility());

        main.findViewById(R.id.iv_avatar).performClick();
        Intent profile = AndroidHost.nextStarted();
        assertEquals(ThirdpartyActivity.class.getName(), profile.getComponent().getClassName());
        // The default of 0 makes the check fail if the uid extra is missing.
        assertEquals(uid, profile.getIntExtra("uid", 0));
        // the extra profile is not filled yet: editing goes to its guide
        assertEquals(UserInfoModifyGuideActivity.class.getName(), opened(main.findViewById(R.id.ll_edit_profile)));
        assertEquals(MyLikeActivity.class.getName(), opened(main.findViewById(R.id.item_people_i_want_know)));
        assertEquals(SettingsActivity.class.getName(), opened(main.findViewById(R.id.item_settings)));
    }

    @Test
    public void identityCheckEventsShowTheVerificationStatusAndAFilledProfileOpensTheEditor() {
        String phone = Accounts.register(0, "老王");
        Accounts.login(phone);
        // The second login comes after the extra profile is filled and before the main screen
        // opens.
        Accounts.fillExtraProfile();
        Accounts.login(phone);
        Activity main = openMyTab(AndroidHost.start(new Intent(AndroidHost.app(), MainActivity.class)));
        View banner = main.findViewById(R.id.verify_status_layout);
        // The banner stays hidden until an identity-check status arrives.
        assertEquals(View.GONE, banner.getVisibility());

        // the manual check is sent; its screen then posts the new status, as ManualAuthFragment does
        Accounts.submitIdentityCheck();
        EventBus.getDefault().post(new CodeHolder(2));
        // 300 ms lets the event reach its subscriber and the tab update.
        AndroidHost.runFor(300);

        assertEquals(View.VISIBLE, banner.getVisibility());
        // Status 2 shows the submitted-under-review tip with a view-progress button, and that
        // button opens AuthenticationActivity.
        assertEquals("认证资料已提交，正在审核", ((TextView) main.findViewById(R.id.verify_status_tips_view)).getText().toString());
        assertEquals("查看进度", ((TextView) main.findViewById(R.id.verify_status_btn)).getText().toString());
        assertEquals(AuthenticationActivity.class.getName(), opened(main.findViewById(R.id.verify_status_btn)));
        // With the extra profile filled, editing opens the editor, not the guide the first test
        // sees.
        assertEquals(UserInfoModifyActivity.class.getName(), opened(main.findViewById(R.id.ll_edit_profile)));
    }
}
