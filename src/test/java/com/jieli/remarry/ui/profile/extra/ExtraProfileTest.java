/*
 * Runs the whole extra-profile flow against the local backend. The first test starts from a
 * third-party profile page, answers every step, uploads a generated image as the avatar, then
 * checks that the logged-in account, the waiting screens and the backend's saved profile all
 * reflect the answers. The second test follows the other entry points, the opinion tab and the
 * my-page guide, and checks that once user info is filled the same tab button leads to
 * authentication. The photo step is fed its image through a system property that tearDown clears.
 */
package com.jieli.remarry.ui.profile.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.entity.CityItem;
import com.jieli.remarry.entity.Issue;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.retrofit.services.ManualAuthService;
import com.jieli.remarry.retrofit.services.UserService;
import com.jieli.remarry.ui.identify.AuthenticationActivity;
import com.jieli.remarry.ui.info_modify.UserInfoModifyGuideActivity;
import com.jieli.remarry.ui.opinion.OpinionFragment;
import com.jieli.remarry.ui.recommend.entity.VisibleData;
import com.jieli.remarry.ui.thirdparty.ThirdpartyActivity;
import com.jieli.remarry.util.DictionaryManager;
import com.jieli.remarry.widget.LabelTextView;
import com.jieli.remarry.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The extra-profile job: an account that still has to fill its user info is sent to
 * ExtraProfileActivity (by ProfileGuard from the tabs, by a profile page and by the my-page guide),
 * answers each step, and the avatar upload submits everything to /user/fillUserInfo.do; afterwards
 * the account no longer needs filling and the screens waiting for it unlock.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtraProfileTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        // The property is set by the upload test; clearing it keeps a later test in the same JVM
        // from picking that file.
        System.clearProperty("remarry.takephoto.image");
        AndroidHost.destroyStarted();
    }

    @Test
    public void fillingFromAProfilePageSubmitsEveryAnswerAndUnlocksTheScreens() throws Exception {
        // A woman's account is created and logged in only to learn its uid, the profile page the
        // test later opens.
        int herUid = ProfileRun.login(ProfileRun.register(1, 3, "小美")).uid;
        String me = ProfileRun.register(0, 3, "老李");
        ProfileRun.login(me);
        // A manual authentication request is recorded first; the login after it still reports
        // needFillUserInfo, so that flag stays set despite it.
        ProfileRun.check(RetrofitClient.create2(AndroidHost.app(), ManualAuthService.class)
                .addManualAuth("id.jpg", "hand.jpg", "李四", "11010519491231002X").toBlocking().single());
        // Kept so the checks after the upload read this same object, which the flow is expected to
        // change in place.
        final ZAAccount account = ProfileRun.login(me);
        assertTrue(account.needFillUserInfo);

        MainActivity main = (MainActivity) AndroidHost.start(new Intent(AndroidHost.app(), MainActivity.class));
        main.findViewById(R.id.tab_opinion_rb).performClick();
        // Lets the tab fragment attach and load before its views are read.
        AndroidHost.runFor(300);
        // Kept by reference so the same view can be checked for GONE after the flow, without
        // looking it up again.
        final View opinionEmpty = opinionTab(main).findViewById(R.id.ll_empty);
        assertEquals(View.VISIBLE, opinionEmpty.getVisibility());

        Activity profile = AndroidHost.start(new Intent(AndroidHost.app(), ThirdpartyActivity.class).putExtra("uid", herUid));
        final View profileEmpty = profile.findViewById(R.id.ll_empty);
        assertEquals(View.VISIBLE, profileEmpty.getVisibility());
        profile.findViewById(R.id.btn_fill_immediately).performClick();
        // Waits up to 3000 ms for the button to start ExtraProfileActivity and returns it.
        final FragmentActivity extra = (FragmentActivity) AndroidHost.follow(ExtraProfileActivity.class, 3000);

        ProfileRun.view(extra, R.id.btn_has_house).performClick();
        ProfileRun.view(extra, R.id.btn_dont_has_car).performClick();

        // Native place: the second province, its first city (or that city's first district).
        ((WheelView<?>) ProfileRun.view(extra, R.id.wheelView_province)).setSelection(1);
        // The expected saved code is worked out from the dictionary the wheel uses: the city's own
        // code when it has no districts, otherwise its first district's code.
        CityItem city = DictionaryManager.getInstance().getProvinces().get(1).cities.get(0);
        int birthplace = city.districts == null || city.districts.isEmpty() ? city.code : city.districts.get(0).code;
        ProfileRun.view(extra, R.id.btn_ok).performClick();

        // Index 2 taps container child 3; the detail step then shows two pickers.
        ProfileRun.option(extra, R.id.ll_has_children, 2); // 2个
        ViewGroup pickers = (ViewGroup) ProfileRun.view(extra, R.id.ll_children_detail);
        // The second child alone gets cohabit checked. The saved triples below show how the picks
        // map: man is saved as 0 and woman as 1, while checked cohabit is 1 and unchecked is 2.
        pickers.getChildAt(1).findViewById(R.id.btn_sex_man).performClick();
        pickers.getChildAt(2).findViewById(R.id.btn_sex_woman).performClick();
        pickers.getChildAt(2).findViewById(R.id.cb_cohabit).performClick();
        ProfileRun.view(extra, R.id.btn_ok).performClick();

        ProfileRun.option(extra, R.id.ll_plan_for_marraige, 2); // 两年内结婚 -> 3
        // A container id of 0 makes option use the fragment's root view, because this step's
        // options sit directly in it.
        ProfileRun.option(extra, 0, 1);                          // 不想要孩子 -> 2
        ProfileRun.option(extra, R.id.ll_divorce_years, 2);      // 2-3年 -> 3

        // Tapping label children 0 and 2 is expected to save the values [1, 3].
        LabelTextView labels = (LabelTextView) ProfileRun.view(extra, R.id.label_text_view);
        labels.getChildAt(0).performClick(); // 性格不合 -> 1
        labels.getChildAt(2).performClick(); // 经济问题 -> 3
        ((EditText) ProfileRun.view(extra, R.id.edt_divorce_reason_detail)).setText("  性格不合，常常吵架  ");
        ProfileRun.view(extra, R.id.btn_ok).performClick();

        // The want-house step reuses the btn_has_house id.
        ProfileRun.view(extra, R.id.btn_has_house).performClick(); // 要求有房 -> 1
        ProfileRun.option(extra, R.id.ll_other_has_children, 3);   // 有孩子且同住 -> 2

        final ListView list = (ListView) ProfileRun.view(extra, R.id.lv);
        assertTrue(ProfileRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        }));
        // Kept so the saved question ids can be compared in the adapter's order.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < 3; i++) {
            // Clicks go to views built by the adapter rather than on-screen rows, and three picks
            // are the exact count that turns OK on.
            list.performItemClick(adapter.getView(i, null, list), i, 0);
        }
        ProfileRun.view(extra, R.id.btn_ok).performClick();

        // A blank 1400 x 1600 PNG in the cache directory; the system property points the album
        // pick at this file.
        File image = new File(AndroidHost.app().getCacheDir(), "face.png");
        ImageIO.write(new BufferedImage(1400, 1600, BufferedImage.TYPE_INT_RGB), "png", image);
        System.setProperty("remarry.takephoto.image", image.getPath());
        // Granting storage write access lets the album pick go ahead instead of stopping at a
        // permission request.
        shadowOf(AndroidHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileRun.view(extra, R.id.btn_from_album).performClick();

        // The activity finishes only after the upload and the submit have completed, so waiting on
        // isFinishing waits for both.
        assertTrue(ProfileRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return extra.isFinishing();
            }
        }));
        assertFalse(account.needFillUserInfo);
        assertEquals(View.GONE, profileEmpty.getVisibility());
        assertEquals(View.GONE, opinionEmpty.getVisibility());

        VisibleData saved = ProfileRun.myInfo();
        assertEquals(1, saved.hasHouse);
        assertEquals(0, saved.hasCar);
        assertEquals(birthplace, saved.birthplace);
        assertEquals(2, saved.children.size());
        assertEquals(Arrays.asList(1, 0, 2), Arrays.asList(saved.children.get(0).index, saved.children.get(0).gender, saved.children.get(0).cohabit));
        assertEquals(Arrays.asList(2, 1, 1), Arrays.asList(saved.children.get(1).index, saved.children.get(1).gender, saved.children.get(1).cohabit));
        assertEquals(3, saved.remarriagePlan);
        assertEquals(2, saved.wantChild);
        assertEquals(3, saved.divorceYears);
        assertEquals("[1, 3]", Arrays.toString(saved.divorceReasonLabels));
        assertEquals("性格不合，常常吵架", saved.divorceReasonDetail);
        assertEquals(1, saved.wantHouse);
        assertEquals(2, saved.childCondition);
        assertEquals(3, saved.questions.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(((Issue) adapter.getItem(i)).questionId, saved.questions.get(i).questionId);
        }
        assertEquals(1, saved.pictures.size());
        assertTrue(saved.pictures.get(0).isAvatar);
        // Closing every screen and logging in again shows that the backend itself, not only the
        // in-memory account, no longer asks for filling.
        AndroidHost.destroyStarted();
        assertFalse(ProfileRun.login(me).needFillUserInfo);
    }

    @Test
    public void theTabsAndTheMyPageGuideOpenTheFirstStepAndIdentityComesOnlyAfterIt() {
        // A woman with marital status 1; identify.status 0 shows no identity check has been
        // started.
        String me = ProfileRun.register(1, 1, "小丽");
        ZAAccount account = ProfileRun.login(me);
        assertTrue(account.needFillUserInfo);
        assertEquals(0, account.identify.status);

        MainActivity main = (MainActivity) AndroidHost.start(new Intent(AndroidHost.app(), MainActivity.class));
        main.findViewById(R.id.tab_opinion_rb).performClick();
        AndroidHost.runFor(300);
        opinionTab(main).findViewById(R.id.btn_try).performClick();
        FragmentActivity fromTab = (FragmentActivity) AndroidHost.follow(ExtraProfileActivity.class, 3000);
        assertTrue(ProfileRun.top(fromTab) instanceof HasHouseCarFragment);

        main.findViewById(R.id.tab_my_rb).performClick();
        AndroidHost.runFor(300);
        main.findViewById(R.id.ll_edit_profile).performClick();
        Activity guide = AndroidHost.follow(UserInfoModifyGuideActivity.class, 3000);
        guide.findViewById(R.id.btn_fill_immediately).performClick();
        FragmentActivity fromMy = (FragmentActivity) AndroidHost.follow(ExtraProfileActivity.class, 3000);
        assertTrue(ProfileRun.top(fromMy) instanceof HasHouseCarFragment);
        // The housing title is on screen, so the first step is really shown and not merely added.
        assertTrue(AndroidHost.visibleTexts(fromMy).contains("您的住房情况"));

        // With the user info filled, the same button leads to the identity check instead.
        ProfileRun.check(RetrofitClient.create2(AndroidHost.app(), UserService.class)
                .fillUserInfo(-1, 10102001, -1, null, null, 1, 1, 1, 1, 1, "[13]", "其他原因说明", null)
                .toBlocking().single());
        // Logging in again refreshes the account's flags after the direct submit.
        ProfileRun.login(me);
        main.findViewById(R.id.tab_opinion_rb).performClick();
        AndroidHost.runFor(300);
        opinionTab(main).findViewById(R.id.btn_try).performClick();
        AndroidHost.follow(AuthenticationActivity.class, 3000);
    }

    /**
     * Finds the opinion tab's view among the main activity's fragments, and fails the test with a
     * clear message when that tab is not attached.
     */
    private static View opinionTab(FragmentActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OpinionFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no opinion tab");
    }
}
