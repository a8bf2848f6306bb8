/*
 * Drives the recommendation tab end to end against the backend that setUp starts. Each screen test
 * registers accounts through RecommendHost, logs one in, opens MainActivity and waits until the
 * card pager fills or the empty state shows, then checks cards, buttons, dialogs and the
 * activities that get started. The logged-in account lives in the AccountManager singleton, so
 * order matters: profile, photo and payment calls act on whoever logged in last, and a later login
 * reads the account again. The last test skips the screens and checks needsProfileCompletion
 * against a hand-built account.
 */
package com.jieli.remarry.ui.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.retrofit.services.RecommendService;
import com.jieli.remarry.ui.identify.AuthenticationActivity;
import com.jieli.remarry.ui.identify.entity.AuthStatusEntity;
import com.jieli.remarry.ui.profile.extra.ExtraProfileActivity;
import com.jieli.remarry.ui.recommend.widget.RecommendCard;
import com.jieli.remarry.ui.recommend.widget.RecommendMemberNextCard;
import com.jieli.remarry.ui.recommend.widget.RecommendNextCard;
import com.jieli.remarry.widget.ScrollLayout;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.server.NimServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The recommendation job: the day's cards from /recommend/list.do, like and pass through
 * DeclarePresenter, the VIP and non-VIP tail cards, the empty state and the profile guard.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    /**
     * Every RecommendHost call and every screen goes through this backend, so it must be up before
     * anything else runs.
     */
    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    /**
     * Destroys the activities AndroidHost started during the test.
     */
    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
    }

    /**
     * completeProfile needs a logged-in account, and the second login reads the account again
     * after the profile and identity check changed.
     */
    private static void loginComplete(String phone) {
        RecommendHost.login(phone);
        RecommendHost.completeProfile();
        RecommendHost.login(phone);
    }

    /**
     * Keeps only RecommendCard children, in pager order, so tail cards are skipped. For example,
     * three cards plus a RecommendNextCard give a list of three.
     */
    private static List<String> nicknames(ScrollLayout scroll) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < scroll.getChildCount(); i++) {
            if (scroll.getChildAt(i) instanceof RecommendCard) {
                names.add(((RecommendCard) scroll.getChildAt(i)).visibleData.nickname);
            }
        }
        return names;
    }

    @Test
    public void daysCardsShowNewestMembersWithProfilePhotoAndOpinionThenLockedTail() {
        // Four women are registered after the man; the last one, 小丽, gets a photo and an opinion
        // while logged in. loginComplete comes last so the session ends on the man.
        String me = RecommendHost.register(0, "老王", 45);
        RecommendHost.register(1, "小红", 40);
        RecommendHost.register(1, "小兰", 41);
        RecommendHost.register(1, "小芳", 42);
        String newest = RecommendHost.register(1, "小丽", 43);
        RecommendHost.login(newest);
        RecommendHost.addPhotoAndOpinion();
        loginComplete(me);

        MainActivity main = RecommendHost.openMain();
        ScrollLayout scroll = RecommendHost.waitForCards(main);

        // A non-VIP gets three cards, the newest members first, then the locked next card.
        assertEquals(4, scroll.getChildCount());
        // The newest three come in reverse registration order, so 小红, registered first, is left
        // out.
        assertEquals(3, nicknames(scroll).size());
        assertEquals("小丽", nicknames(scroll).get(0));
        assertEquals("小芳", nicknames(scroll).get(1));
        assertEquals("小兰", nicknames(scroll).get(2));
        assertTrue(scroll.getChildAt(3) instanceof RecommendNextCard);

        final RecommendCard first = (RecommendCard) scroll.getChildAt(0);
        List<String> texts = AndroidHost.visibleTexts(main);
        // register subtracts 43 years and one more day from today, so 小丽 has already turned 43 and
        // shows as 43岁.
        assertTrue(texts.toString(), texts.contains("43岁\n北京北京"));
        assertTrue(texts.toString(), texts.contains("8000-12000元"));
        assertTrue(texts.toString(), texts.contains("她的观点"));
        assertTrue(texts.toString(), texts.contains("再婚后要不要再生一个孩子？"));
        // The photo loads asynchronously, so this waits up to 5 s for a bitmap wider than 1 pixel;
        // a 1-pixel drawable does not count.
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImageView photo = first.findViewById(R.id.iv_photo);
                return photo.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() > 1;
            }
        }, 5000));
        // Cards are present, so the empty-state layout must stay gone.
        assertEquals(View.GONE, main.findViewById(R.id.layout_no_match).getVisibility());
    }

    @Test
    public void likeDeclaresAndTheDeclareMessageReachesTheOtherAccount() {
        // Only one woman exists, so the first card must be hers.
        String me = RecommendHost.register(0, "老王", 45);
        RecommendHost.register(1, "小梅", 40);
        loginComplete(me);
        MainActivity main = RecommendHost.openMain();
        ScrollLayout scroll = RecommendHost.waitForCards(main);
        final RecommendCard card = (RecommendCard) scroll.getChildAt(0);
        assertEquals("小梅", card.visibleData.nickname);

        card.findViewById(R.id.btn_like).performClick();
        // Waits up to 5 s for the card's state text to change after the like request.
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已心动".equals(RecommendHost.text(card, R.id.tv_state));
            }
        }, 5000));
        // Once the like is declared, the like button is replaced by the chat button.
        assertEquals(View.GONE, card.findViewById(R.id.btn_like).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.btn_chat).getVisibility());

        // The other account finds the declare message in its chats.
        AndroidHost.runFor(200);
        // Ends the man's chat session so the test can log in as her, using the card's sessionId;
        // 200 is the result the test requires.
        NimServer.logout();
        assertEquals(200, NimServer.login(card.visibleData.sessionId, "her-token"));
        final List<RecentContact> contacts = new ArrayList<>();
        // The assertions that follow read the list right away, so they rely on the callback having
        // run before queryRecentContacts returns.
        NimServer.queryRecentContacts(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                contacts.addAll(result);
            }
        });
        // Exactly one conversation, holding the declare text with one unread message.
        assertEquals(1, contacts.size());
        assertEquals("老王对你心动了", contacts.get(0).getContent());
        assertEquals(1, contacts.get(0).getUnreadCount());
        NimServer.logout();
    }

    @Test
    public void passAsksTheFirstTimeThenMovesToTheNextCard() {
        // Two cards are needed so the second pass has somewhere to move to.
        String me = RecommendHost.register(0, "老王", 45);
        RecommendHost.register(1, "小雪", 40);
        RecommendHost.register(1, "小雨", 41);
        loginComplete(me);
        MainActivity main = RecommendHost.openMain();
        final ScrollLayout scroll = RecommendHost.waitForCards(main);
        RecommendCard first = (RecommendCard) scroll.getChildAt(0);

        first.findViewById(R.id.btn_not_like).performClick();
        // The first pass opens a confirm dialog instead of passing at once.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("选择“×”不喜欢，将再也找不到TA了", RecommendHost.text(confirm.getWindow().getDecorView(), R.id.tv_content));
        // Confirming moves the pager to screen 1 and marks the first card 没感觉.
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scroll.getmCurScreen() == 1;
            }
        }, 5000));
        assertEquals("没感觉", RecommendHost.text(first, R.id.tv_state));

        // The second pass asks no more.
        RecommendCard second = (RecommendCard) scroll.getChildAt(1);
        // No dialog is confirmed here; the pager must still reach screen 2.
        second.findViewById(R.id.btn_not_like).performClick();
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scroll.getmCurScreen() == 2;
            }
        }, 5000));
        // The latest dialog is still the first confirm, which shows that no new dialog opened.
        assertEquals(confirm, ShadowDialog.getLatestDialog());
    }

    @Test
    public void vipGetsMoreCardsAndTheMemberTailCard() {
        String me = RecommendHost.register(0, "老王", 45);
        for (String name : new String[]{"小一", "小二", "小三", "小四"}) {
            RecommendHost.register(1, name, 40);
        }
        // createOrder acts on the logged-in account, so login must come before buyVip. The later
        // logins inside loginComplete read the account again, after the backend has marked the
        // order paid.
        RecommendHost.login(me);
        RecommendHost.buyVip(me);
        loginComplete(me);
        assertTrue(AccountManager.getInstance().getAccount().isVip);

        MainActivity main = RecommendHost.openMain();
        ScrollLayout scroll = RecommendHost.waitForCards(main);
        int cards = nicknames(scroll).size();
        // A VIP must see at least four cards, more than the three a non-VIP gets, with the newest
        // member, 小四, first.
        assertTrue(cards >= 4);
        assertEquals("小四", nicknames(scroll).get(0));
        View tail = scroll.getChildAt(scroll.getChildCount() - 1);
        assertTrue(tail instanceof RecommendMemberNextCard);
        // The member tail card's grid holds one entry for each card shown.
        assertEquals(cards, ((GridView) tail.findViewById(R.id.gv_data)).getAdapter().getCount());
    }

    @Test
    public void aFilterNobodyPassesShowsTheEmptyState() {
        String me = RecommendHost.register(0, "老王", 45);
        RecommendHost.register(1, "小月", 40);
        loginComplete(me);
        // The condition is saved before MainActivity opens, so the first list request already
        // applies it; the test expects that 小月 does not pass it.
        RecommendHost.check(RetrofitClient.create2(AndroidHost.app(), RecommendService.class)
                .saveRecommendCondition(86, 88, -1, -1, -1, -1).toBlocking().single());

        MainActivity main = RecommendHost.openMain();
        ScrollLayout scroll = RecommendHost.waitForCards(main);

        // In the empty state the pager is hidden, the tip is shown and the try button stays gone.
        assertEquals(View.GONE, scroll.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_match).getVisibility());
        assertEquals("暂时没有符合条件的推荐，明天再来看看吧", RecommendHost.text(main.findViewById(R.id.layout_no_match), R.id.tv_tip));
        assertEquals(View.GONE, main.findViewById(R.id.btn_try).getVisibility());
    }

    @Test
    public void anAccountThatStillNeedsItsProfileIsSentOnByProfileGuard() {
        String me = RecommendHost.register(0, "老王", 45);
        RecommendHost.register(1, "小云", 40);
        // This login comes without completeProfile, so the account still needs its profile.
        RecommendHost.login(me);
        MainActivity main = RecommendHost.openMain();
        ScrollLayout scroll = RecommendHost.waitForCards(main);
        RecommendCard card = (RecommendCard) scroll.getChildAt(0);
        // Advances the main looper by 600 ms so delayed work posted on it runs before the lock is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(card.isLockShown());
        assertTrue(AndroidHost.visibleTexts(main).contains("完善资料后才能查看"));

        // Like opens the tip instead of declaring; its button goes on to the extra profile.
        card.findViewById(R.id.btn_like).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.btn_ok).performClick();
        // The like button stays visible because no like was declared.
        assertEquals(ExtraProfileActivity.class.getName(), lastStarted());
        assertEquals(View.VISIBLE, card.findViewById(R.id.btn_like).getVisibility());

        // With the extra profile filled but no identity check yet, it goes to the identity check.
        RecommendHost.fillExtraProfile();
        // Logging in again and opening a new MainActivity lets the guard see the filled extra
        // profile.
        RecommendHost.login(me);
        main = RecommendHost.openMain();
        card = (RecommendCard) RecommendHost.waitForCards(main).getChildAt(0);
        card.findViewById(R.id.btn_like).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(AuthenticationActivity.class.getName(), lastStarted());
    }

    /**
     * Drains AndroidHost's queue of started intents and returns the class of the last one that
     * names a component. It returns null if none do; because the queue is emptied, a later call
     * sees only newer starts.
     */
    private static String lastStarted() {
        String started = null;
        Intent next;
        while ((next = AndroidHost.nextStarted()) != null) {
            if (next.getComponent() != null) {
                started = next.getComponent().getClassName();
            }
        }
        return started;
    }

    @Test
    public void needsProfileCompletionFollowsFillFlagIdentityAndVip() {
        // The account is built by hand and set directly, with no backend; each step changes one
        // field from the step before.
        ZAAccount account = new ZAAccount();
        account.identify = new AuthStatusEntity();
        AccountManager.getInstance().setAccount(account);
        RemarryApplication app = RemarryApplication.getInstance();

        account.identify.status = 2; // handed in, waiting for review
        assertFalse(app.needsProfileCompletion());
        account.needFillUserInfo = true;
        assertTrue(app.needsProfileCompletion());
        account.needFillUserInfo = false;
        account.identify.status = 0; // never verified
        assertTrue(app.needsProfileCompletion());
        // Status -3 also counts as needing completion.
        account.identify.status = -3;
        assertTrue(app.needsProfileCompletion());
        // With isVip set, the same -3 status no longer needs completion.
        account.isVip = true;
        assertFalse(app.needsProfileCompletion());
        // isVip is still true here, so the null identify is checked together with VIP.
        account.identify = null;
        assertFalse(app.needsProfileCompletion());
    }
}
