/*
 * Drives MainActivity under Robolectric, calling AndroidHost.startBackend before each test and
 * AndroidHost.destroyStarted after it. Each test first builds accounts through RecommendHost
 * (register, login, completeProfile), then opens the main screen and waits for recommendation
 * cards before it acts. The helpers look fragments up by the tags in TAGS, whose order matches the
 * tab indexes that MainActivity.getSelectedIndex returns. They also read the header title and the
 * message badge straight from the view tree. Chat messages are injected through NimServer, and
 * notifications are read from Robolectric's NotificationManager shadow.
 */
package com.jieli.remarry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.im.ImManager;
import com.jieli.remarry.im.custom.message.CustomMessageFactory;
import com.jieli.remarry.ui.profile.UploadAvatarActivity;
import com.jieli.remarry.ui.profile.entity.ExtraProfileEntity;
import com.jieli.remarry.ui.profile.extra.ExtraProfileActivity;
import com.jieli.remarry.ui.recommend.RecommendHost;
import com.jieli.remarry.ui.recommend.widget.RecommendCard;
import com.jieli.remarry.widget.ScrollLayout;
import com.netease.nimlib.server.NimServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The main screen job: the five tabs switch and lazy-load their fragments, the message badge
 * follows instant messaging, a notification's data opens its tab, and the profile events reach
 * MainActivity from the screens that post them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Position i is the tab index that getSelectedIndex reports; for example, 2 is
     * MessageFragment, the message tab, and 1 is OpinionFragment.
     */
    private static final String[] TAGS = {"RecommendFragment", "OpinionFragment", "MessageFragment",
            "ProductFragment", "MyFragment"};

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
    }

    /** A man with a complete profile and one woman; returns his phone, logged in. */
    private static String manWithComplete(String... women) {
        // The man registers with 0 and each woman with 1 as the first argument. He logs in,
        // completes the profile, then logs in once more, so the account left logged in is his and
        // its phone is returned. With no names passed, only he is registered.
        String me = RecommendHost.register(0, "老王", 45);
        for (String woman : women) {
            RecommendHost.register(1, woman, 40);
        }
        RecommendHost.login(me);
        RecommendHost.completeProfile();
        RecommendHost.login(me);
        return me;
    }

    private static Fragment fragment(MainActivity main, int index) {
        // Looks the fragment up by the tag at that tab index; findFragmentByTag returns null for a
        // tag that was never added.
        return main.getSupportFragmentManager().findFragmentByTag(TAGS[index]);
    }

    private static boolean shown(MainActivity main, int index) {
        Fragment f = fragment(main, index);
        // A tab counts as shown only when its fragment is attached and has built its view. The
        // first test expects every tab but recommend to fail this until it is tapped, and an
        // unknown tag makes this line throw rather than return false.
        return !f.isDetached() && f.getView() != null;
    }

    private static String headerTitle(MainActivity main) {
        // The title is read even while the header is hidden, so callers check the header's
        // visibility separately.
        return ((TextView) main.findViewById(R.id.layout_header).findViewById(R.id.tv_title)).getText().toString();
    }

    private static String badge(MainActivity main) {
        TextView count = main.findViewById(R.id.message_red_dot_count);
        // A hidden badge reads as an empty string, so one assertEquals covers both the count and
        // whether the badge shows.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static void tap(MainActivity main, int tabId) {
        ((RadioButton) main.findViewById(tabId)).performClick();
        // Passes 300 to AndroidHost.runFor after the click, before the caller reads the tab state.
        AndroidHost.runFor(300);
    }

    /** Sends a chat message from one IM account to another, as the messaging server delivers it. */
    private static void sendChat(String from, String to, String text) {
        // The attachment is CustomMessageFactory's message built with the text as both arguments
        // and serialised by toJson(true); the last argument is the text with a fixed prefix.
        NimServer.sendMessage(from, to, text,
                CustomMessageFactory.createAttachment(CustomMessageFactory.create(text, text)).toJson(true),
                "老李: " + text);
    }

    @Test
    public void theFiveTabsSwitchAndLazyLoadTheirFragments() {
        // One woman is registered so the recommend tab has a card for the final check.
        manWithComplete("小红");
        MainActivity main = RecommendHost.openMain();
        RecommendHost.waitForCards(main);
        assertTrue(shown(main, 0));
        // Before any tap, only the recommend fragment (index 0) may be shown.
        for (int i = 1; i < TAGS.length; i++) {
            assertFalse(shown(main, i));
        }

        // tabs and indexes are parallel: tapping tabs[t] must select indexes[t]. The last tap
        // returns to recommend (0) after every other tab has been visited once.
        int[] tabs = {R.id.tab_opinion_rb, R.id.tab_message_rb, R.id.tab_vip_rb, R.id.tab_my_rb, R.id.tab_recommend_rb};
        int[] indexes = {1, 2, 3, 4, 0};
        // Only the first three taps (opinion, message, vip) show the header with these titles; for
        // t = 3 (my) and t = 4 (recommend) the header must be GONE.
        String[] titles = {"观点", "消息", "会员"};
        for (int t = 0; t < tabs.length; t++) {
            tap(main, tabs[t]);
            assertEquals(indexes[t], main.getSelectedIndex());
            for (int i = 0; i < TAGS.length; i++) {
                // The tag is the failure message. Exactly the selected fragment may be shown, so a
                // tab left attached after switching away fails here.
                assertEquals(TAGS[i], i == indexes[t], shown(main, i));
            }
            if (tabs[t] == R.id.tab_vip_rb) { // its lazy load puts the account's nickname in
                assertTrue(AndroidHost.visibleTexts(main).contains("老王"));
            }
            if (t < titles.length) {
                assertEquals(titles[t], headerTitle(main));
                assertEquals(View.VISIBLE, main.findViewById(R.id.layout_header).getVisibility());
            } else {
                assertEquals(View.GONE, main.findViewById(R.id.layout_header).getVisibility());
            }
        }
        // The recommend tab keeps its cards when it comes back.
        assertTrue(((ScrollLayout) main.findViewById(R.id.scroll_content)).getChildAt(0) instanceof RecommendCard);
    }

    @Test
    public void theMessageBadgeFollowsInstantMessaging() {
        String her = RecommendHost.register(1, "老李", 40);
        RecommendHost.login(her);
        // Each getAccount call sits right after the login whose account it records, so her steps
        // come before manWithComplete and this order must stay.
        String herAccount = ImManager.getAccount();
        manWithComplete();
        String myAccount = ImManager.getAccount();

        // The first message is sent before the main screen exists, so the badge of 1 must come
        // from a message already waiting when it opens.
        sendChat(herAccount, myAccount, "你好");
        MainActivity main = RecommendHost.openMain();
        RecommendHost.waitForCards(main);
        AndroidHost.runFor(500);
        assertEquals("1", badge(main));

        // Once the message tab has loaded, each new message updates the badge at once.
        tap(main, R.id.tab_message_rb);
        AndroidHost.runFor(1000);
        // The test goes back to recommend so the second message arrives while the message tab is
        // not shown, and the count must go from 1 to 2.
        tap(main, R.id.tab_recommend_rb);
        sendChat(herAccount, myAccount, "在吗");
        AndroidHost.runFor(500);
        assertEquals("2", badge(main));
    }

    @Test
    public void tappingANotificationOpensItsTab() {
        String her = RecommendHost.register(1, "老李", 40);
        RecommendHost.login(her);
        String herAccount = ImManager.getAccount();
        manWithComplete();
        String myAccount = ImManager.getAccount();
        // The activity is built through a controller rather than openMain, so the test can pause,
        // stop, send a new intent to and destroy this same instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(AndroidHost.app(), MainActivity.class)).setup();
        MainActivity main = controller.get();
        RecommendHost.waitForCards(main);
        assertEquals(0, main.getSelectedIndex());

        // A chat message while the app is in the background: IMReceiver shows a notification.
        controller.pause().stop();
        sendChat(herAccount, myAccount, "你好");
        AndroidHost.runFor(300);
        NotificationManager manager = (NotificationManager) AndroidHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        ArrayList<Notification> notifications = new ArrayList<>(shadowOf(manager).getAllNotifications());
        // Exactly one notification is expected for the one message, and its content intent must
        // carry notify_data "message".
        assertEquals(1, notifications.size());
        Intent tapped = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals("message", tapped.getStringExtra("notify_data"));

        try {
            // newIntent hands the tapped intent to the existing instance, then restart and resume
            // bring it back; index 2 is the message tab.
            controller.newIntent(tapped).restart().resume();
            AndroidHost.runFor(300);
            assertEquals(2, main.getSelectedIndex());
            assertTrue(((RadioButton) main.findViewById(R.id.tab_message_rb)).isChecked());
        } finally {
            // Destroyed in finally, so a failed assertion does not leave this instance alive
            // during the fresh start below.
            controller.pause().stop().destroy();
        }

        // A praise notification's data opens the opinion tab, also on a fresh start.
        Intent praise = new Intent(AndroidHost.app(), MainActivity.class).putExtra("notify_data", "{\"type\":3001}");
        // AndroidHost.start creates a new MainActivity with the extra in its launch intent, so the
        // data is handled at creation rather than through newIntent; index 1 is the opinion tab.
        MainActivity fresh = (MainActivity) AndroidHost.start(praise);
        AndroidHost.runFor(300);
        assertEquals(1, fresh.getSelectedIndex());
        assertTrue(((RadioButton) fresh.findViewById(R.id.tab_opinion_rb)).isChecked());
    }

    @Test
    public void filledProfileReachesMainActivityAndUnlocksTheCards() {
        // Unlike manWithComplete, there is no completeProfile call here, so the card must start
        // locked.
        String me = RecommendHost.register(0, "老王", 45);
        RecommendHost.register(1, "小云", 40);
        RecommendHost.login(me);
        MainActivity main = RecommendHost.openMain();
        RecommendCard card = (RecommendCard) RecommendHost.waitForCards(main).getChildAt(0);
        // Runs 600 ms of the main looper's posted work before the lock is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(card.isLockShown());

        card.findViewById(R.id.btn_like).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Like, then the dialog's OK, must lead to ExtraProfileActivity, which follow waits up to
        // 3000 for.
        ExtraProfileActivity extra = (ExtraProfileActivity) AndroidHost.follow(ExtraProfileActivity.class, 3000);
        // The last step hands the collected answers to save(), as UploadAvatarFragment does.
        ExtraProfileEntity answers = new ExtraProfileEntity();
        answers.birthplace = 10102001;
        answers.remarriagePlan = 1;
        answers.wantChild = 1;
        answers.hasHouse = 1;
        // The child list is empty rather than null.
        answers.childDetail = new ArrayList<>();
        extra.save(answers);
        // The screen must finish within 5000 before the account and card checks below are read.
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return extra.isFinishing();
            }
        }, 5000));

        // The account flag, the card lock and the fill button must all change on the main screen
        // that is already open, without reopening it.
        assertFalse(AccountManager.getInstance().getAccount().needFillUserInfo);
        assertFalse(card.isLockShown());
        assertEquals(View.GONE, main.findViewById(R.id.btn_fill_immediately).getVisibility());
    }

    @Test
    public void uploadedAvatarReachesMainActivityAndUnlocksThePhotos() throws Exception {
        String me = RecommendHost.register(0, "老王", 45);
        String her = RecommendHost.register(1, "小霞", 40);
        // She logs in first to add a photo and an opinion, so her card has a photo to lock; then
        // he logs in, completes his profile and logs in again.
        RecommendHost.login(her);
        RecommendHost.addPhotoAndOpinion();
        RecommendHost.login(me);
        RecommendHost.completeProfile();
        RecommendHost.login(me);
        assertFalse(AccountManager.getInstance().getAccount().canLookPhotos);
        MainActivity main = RecommendHost.openMain();
        RecommendCard card = (RecommendCard) RecommendHost.waitForCards(main).getChildAt(0);
        assertTrue(card.isPhotoLocked());

        card.findViewById(R.id.iv_photo).performClick();
        Dialog upload = ShadowDialog.getLatestDialog();
        assertTrue(upload.isShowing());
        upload.findViewById(R.id.btn_confirm).performClick();
        // Started intents are taken in order, and those without a component are skipped until the
        // explicit one; null means none was left.
        Intent next = AndroidHost.nextStarted();
        while (next != null && next.getComponent() == null) {
            next = AndroidHost.nextStarted();
        }
        assertNotNull(next);
        assertEquals(UploadAvatarActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent is started by hand through AndroidHost.start.
        final Activity uploader = AndroidHost.start(next);

        // A 400x400 PNG, written with javax.imageio into the cache directory, is the picture
        // handed to the album pick; a new TYPE_INT_RGB image is all black.
        File picture = new File(AndroidHost.app().getCacheDir(), "avatar.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 400,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        System.setProperty("remarry.takephoto.image", picture.getPath());
        shadowOf(AndroidHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        try {
            uploader.findViewById(R.id.btn_from_album).performClick();
            assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return uploader.isFinishing();
                }
            }, 8000));
        } finally {
            // Cleared in finally so the path does not reach later tests even when the wait fails.
            System.clearProperty("remarry.takephoto.image");
        }

        // As in the profile test, the flag and the card's photo lock change on the open main
        // screen.
        assertTrue(AccountManager.getInstance().getAccount().canLookPhotos);
        assertFalse(card.isPhotoLocked());
    }
}
