/*
 * Registers an account with BackendServer and saves its phone and password with auto-login, so
 * AndroidHost.launch goes on to MainActivity, which follow then waits up to ten seconds for. The
 * test then opens the product tab and checks its visible texts and avatar. The avatar begins as
 * the default woman's icon; after a photo is added and PhotoUploadedEvent is posted, the test
 * polls until the drawable is no longer built from a resource.
 */
package com.jieli.remarry.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.event.PhotoUploadedEvent;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.settings.notify.CommonPrefs;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.my.Accounts;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The product job: the main screen's product tab loads the account's products, privileges and
 * intro from /product/checkstand.do, and follows the account's avatar when the main screen
 * reloads the account (AccountUpdatedEvent).
 */
@RunWith(RobolectricTestRunner.class)
public class ProductTabTest {

    @Before
    public void setUp() {
        // Each test starts a fresh backend, and tearDown destroys every activity the test started,
        // so accounts and screens do not carry over between tests.
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
    }

    @Test
    public void theProductTabShowsTheAccountsProductsAndPrivilegesAndFollowsItsAvatar() {
        String phone = Accounts.register(1, "小美");
        // Without the first-open flag cleared and the credentials saved with auto-login, the
        // launch would not reach MainActivity on its own.
        CommonPrefs.getInstance().setFirstOpenApp(false);
        UserDataPrefs.getInstance().saveAccount(phone, Accounts.PASSWORD);
        UserDataPrefs.getInstance().setAutoLogin(true);
        AndroidHost.launch();
        final Activity main = AndroidHost.follow(MainActivity.class, 10000);

        // The tab's product list uses the same list_product id as the product screen, so
        // PayRun.waitForProducts can poll it inside MainActivity.
        main.findViewById(R.id.tab_vip_rb).performClick();
        PayRun.waitForProducts(main);

        // The failure message prints every visible text, which shows which expected string is
        // missing.
        List<String> texts = AndroidHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("小美", "会员服务按月计算，到期后可续费",
                "1个月", "¥30.00", "3个月", "8.7折", "¥78.00", "12个月", "6.6折", "¥238.00", "立即开通",
                "无限聊天", "不限次数收发消息", "每日更多推荐", "查看全部照片")));
        final ImageView avatar = (ImageView) main.findViewById(R.id.avatar_view);
        // The account was registered as a woman with no photos, so the avatar comes from the
        // default woman's icon resource.
        assertEquals(R.mipmap.icon_def_avatar_woman, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // a photo becomes the avatar; the upload screen tells the main screen, which reloads the account
        Accounts.addPhotos(1);
        // Posting the event stands for the upload screen's notice; the photo must be added before
        // the post so that the account reload finds it.
        EventBus.getDefault().post(new PhotoUploadedEvent());
        assertTrue("avatar shown", AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric reports -1 for a drawable not created from a resource, which means a
                // loaded photo has replaced the default icon.
                return shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1;
            }
        }, 8000));
    }
}
