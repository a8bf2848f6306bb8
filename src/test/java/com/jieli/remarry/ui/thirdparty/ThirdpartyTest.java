/*
 * Each test registers fresh accounts on a new backend and switches the logged-in account with
 * Accounts.login. It then opens the profile screen, either from the likes list or directly by uid,
 * and drives it through its views. waitForProfile treats the card as shown once its container has
 * children. The unfilled-viewer case instead checks the empty prompt. Two tests end by logging in
 * as the profile's owner and reading, through visitorsOfMe, the visitors the server recorded.
 */
package com.jieli.remarry.ui.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.base.widget.xrecylerview.XRecyclerView;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.retrofit.services.VisitorService;
import com.jieli.remarry.ui.info_modify.UserInfoModifyActivity;
import com.jieli.remarry.ui.my.Accounts;
import com.jieli.remarry.ui.my.MyLikeActivity;
import com.jieli.remarry.ui.my.Screens;
import com.jieli.remarry.ui.payment.PayProductActivity;
import com.jieli.remarry.ui.profile.extra.ExtraProfileActivity;
import com.jieli.remarry.ui.visitor.entity.VisitorEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Another user's profile (userinfo/info.do): opened from the lists, it records the visit
 * (/chat/visit.do), shows the card, opens the photos large to be swiped, leads to chat, and its
 * more menu reports the user (user/report.do).
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdpartyTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        // Destroys what AndroidHost started, so a profile or preview from one test does not keep
        // running into the next.
        AndroidHost.destroyStarted();
    }

    /** Nicknames of the logged-in account's visitors, newest first. */
    private static List<String> visitorsOfMe() {
        // Queries the server directly as whoever is logged in, so callers switch to the profile's
        // owner first.
        VisitorService service = RetrofitClient.create(AndroidHost.app(), VisitorService.class);
        List<String> names = new ArrayList<>();
        // Blocks the test thread for the first page of ten; single() fails unless exactly one
        // response arrives, and visitors past the tenth would not appear.
        List<VisitorEntity> visitors = service.getVisitorList(1, 10).toBlocking().single().data.visitors;
        for (VisitorEntity visitor : visitors) {
            names.add(visitor.nickname);
        }
        return names;
    }

    private static Activity waitForProfile(final Activity profile) {
        assertTrue("profile shown", AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The card counts as shown once its container has any child; the unfilled-viewer
                // case leaves it empty and never reaches this wait.
                return ((ViewGroup) profile.findViewById(R.id.layout_third_party)).getChildCount() > 0;
            }
        }, 8000));
        return profile;
    }

    private static Intent profileOf(int uid) {
        Intent intent = new Intent(AndroidHost.app(), ThirdpartyActivity.class);
        // Only the uid extra is set, which opens the screen directly rather than from a list.
        intent.putExtra("uid", uid);
        return intent;
    }

    @Test
    public void openedFromLikesItRecordsTheVisitShowsTheCardAndItsPhotosOpenLargeAndSwipe() {
        String her = Accounts.register(1, "小美");
        int herUid = Accounts.login(her);
        // Three photos added while logged in as her give the preview its "1/3" counter below.
        Accounts.addPhotos(3);
        String me = Accounts.register(0, "老王");
        Accounts.login(me);
        // Completing the viewer's profile lets the card show; the last test shows the prompt that
        // an unfilled viewer gets instead.
        Accounts.completeProfile();
        Accounts.like(herUid);
        Accounts.login(me);

        Activity likes = AndroidHost.start(new Intent(AndroidHost.app(), MyLikeActivity.class));
        final XRecyclerView list = (XRecyclerView) likes.findViewById(R.id.rv_user);
        // The likes list loads asynchronously, so the row is polled for before the click.
        AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.row(list, "小美") != null;
            }
        }, 8000);
        Screens.row(list, "小美").performClick();
        Activity profile = waitForProfile(AndroidHost.follow(ThirdpartyActivity.class, 3000));

        assertEquals("小美", ((TextView) profile.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_operation_icon).getVisibility());
        // Both the "ID" label and her numeric uid must be on screen.
        assertTrue(AndroidHost.visibleTexts(profile).contains("ID"));
        assertTrue(AndroidHost.visibleTexts(profile).contains(String.valueOf(herUid)));

        profile.findViewById(R.id.iv_photo).performClick();
        final Activity preview = AndroidHost.follow(PhotoPreviewActivity.class, 3000);
        TextView counter = (TextView) preview.findViewById(R.id.tv_count);
        assertEquals("1/3", counter.getText().toString());
        final View pager = preview.findViewById(R.id.pager_photo);
        // The swipe is made only after the first page's image view holds a drawable, so the pager
        // has its photos loaded.
        assertTrue("photo loaded", AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImageView photo = (ImageView) pager.findViewById(R.id.iv_photo);
                return photo != null && photo.getDrawable() != null;
            }
        }, 8000));
        Screens.swipeLeft(pager);
        // One left swipe moves the counter from 1/3 to 2/3; a tap then closes the preview.
        assertEquals("2/3", counter.getText().toString());
        Screens.tap(pager);
        assertTrue(preview.isFinishing());

        // without VIP, chat from the profile goes to the payment first
        profile.findViewById(R.id.btn_chat).performClick();
        Intent pay = AndroidHost.nextStarted();
        assertEquals(PayProductActivity.class.getName(), pay.getComponent().getClassName());
        // The payment is started here with request source 1003; the visitor list uses 2002.
        assertEquals(1003, pay.getIntExtra("pay_request_from", 0));

        Accounts.login(her);
        // The single opening from the likes list is recorded as one visitor, 老王.
        assertEquals("[老王]", visitorsOfMe().toString());
    }

    @Test
    public void theMoreMenuReportsTheUserOrCancels() {
        // register returns what login takes, and login returns the uid of the account it logs
        // into.
        int herUid = Accounts.login(Accounts.register(1, "小美"));
        String me = Accounts.register(0, "老王");
        Accounts.login(me);
        Accounts.completeProfile();
        Accounts.login(me);
        Activity profile = waitForProfile(AndroidHost.start(profileOf(herUid)));

        profile.findViewById(R.id.rl_operation).performClick();
        // The more menu is a PopupWindow, read from the application shadow as the most recent one.
        PopupWindow menu = shadowOf(AndroidHost.app()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) menu.getContentView();
        assertEquals("[举报, 取消]", Screens.texts(items).toString());
        // Index 1 is the second item, 取消: it only dismisses the menu, so no toast follows.
        items.getChildAt(1).performClick();
        AndroidHost.runFor(300);
        assertTrue(!menu.isShowing());
        assertNull(Screens.latestToast());

        profile.findViewById(R.id.rl_operation).performClick();
        // The popup is fetched again because the first one was dismissed.
        ViewGroup items2 = (ViewGroup) shadowOf(AndroidHost.app()).getLatestPopupWindow().getContentView();
        // Index 0, 举报, sends the report; its success toast may take up to 5000 ms to appear.
        items2.getChildAt(0).performClick();
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "举报成功".equals(Screens.latestToast());
            }
        }, 5000));
    }

    @Test
    public void myOwnProfileOffersEditingAndAnUnfilledViewerIsAskedToFillFirst() {
        String her = Accounts.register(1, "小美");
        int herUid = Accounts.login(her);
        Accounts.completeProfile();
        Accounts.login(her);
        // On her own profile, the operation slot reads 编辑 and opens the info editor instead of a
        // menu.
        Activity own = waitForProfile(AndroidHost.start(profileOf(herUid)));
        assertEquals("编辑", ((TextView) own.findViewById(R.id.tv_operation_title)).getText().toString());
        own.findViewById(R.id.rl_operation).performClick();
        assertEquals(UserInfoModifyActivity.class.getName(), AndroidHost.nextStarted().getComponent().getClassName());

        // a viewer who has not finished the extra profile sees the prompt; the visit still counts
        Accounts.login(Accounts.register(0, "老王"));
        // The new account skips completeProfile, so there is no waitForProfile here; 300 ms lets
        // the screen settle before the empty state is checked.
        Activity locked = AndroidHost.start(profileOf(herUid));
        AndroidHost.runFor(300);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.ll_empty).getVisibility());
        // The card container stays empty while the prompt is visible.
        assertEquals(0, ((ViewGroup) locked.findViewById(R.id.layout_third_party)).getChildCount());
        locked.findViewById(R.id.btn_fill_immediately).performClick();
        assertEquals(ExtraProfileActivity.class.getName(), AndroidHost.nextStarted().getComponent().getClassName());

        Accounts.login(her);
        // Her own opening of her profile is not listed; only 老王's visit is.
        assertEquals("[老王]", visitorsOfMe().toString());
    }
}
