/*
 * Checks the entrance screen's buttons, the swipeable guide pages and the web page that the
 * register screen's privacy link opens. Most tests start an activity through AndroidHost, act on
 * it, then use follow to wait up to 3 s for the next activity. The video test instead builds
 * EntranceActivity with an ActivityController so it can fire the surface callbacks and lifecycle
 * steps itself. swipeLeft and lastPageButton are the guide test's helpers for dragging the
 * ViewPager and finding the page on screen.
 */
package com.jieli.remarry.ui.register_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.ui.register_login.module_login.LoginActivity;
import com.jieli.remarry.ui.register_login.module_register.RegisterActivity;
import com.jieli.remarry.widget.CirclePageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/**
 * The entrance's two buttons, the guide pages that lead to the entrance, and the web page that the
 * register screen's privacy link opens.
 */
@RunWith(RobolectricTestRunner.class)
public class EntranceGuideWebTest {

    @Before
    public void setUp() {
        // AndroidHost needs the backend running before any activity starts.
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
    }

    @Test
    public void entranceButtonsOpenRegisterAndLogin() {
        Activity entrance = AndroidHost.start(new Intent(AndroidHost.app(), EntranceActivity.class));

        // Both taps go to the same entrance, so it must still take a tap after the register screen
        // has opened.
        Screen.tap(entrance, R.id.register_btn);
        Activity register = AndroidHost.follow(RegisterActivity.class, 3000);
        assertTrue(AndroidHost.visibleTexts(register).contains("下一步"));

        Screen.tap(entrance, R.id.login_btn);
        Activity login = AndroidHost.follow(LoginActivity.class, 3000);
        assertTrue(AndroidHost.visibleTexts(login).contains("忘记密码？"));
    }

    @Test
    public void aVideoThatCannotBeReadLeavesNoPlayerBehindToStartOrStop() throws Exception {
        // a player used in a state it does not allow throws, as a device's does
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // Any MediaPlayer given this package's resource URI as its data source throws IOException,
        // so the entrance's video can never be read.
        ShadowMediaPlayer.addException(DataSource.toDataSource(AndroidHost.app(),
                Uri.parse("android.resource://" + AndroidHost.app().getPackageName())), new IOException("no video"));
        ActivityController<EntranceActivity> entrance = Robolectric.buildActivity(EntranceActivity.class).setup();
        SurfaceView video = (SurfaceView) entrance.get().findViewById(R.id.surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
        // The fake holder does not fire its callbacks itself, so each registered callback is
        // called by hand.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Because of the ASSERT behavior, any player call made in a state it does not allow fails
        // the test; the test passes if nothing throws.
        entrance.pause().resume().pause();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        entrance.stop().destroy();
    }

    @Test
    public void guidePagesSwipeWithTheIndicatorAndTheLastLeadsToTheEntrance() {
        Activity guide = AndroidHost.start(new Intent(AndroidHost.app(), GuidePageActivity.class));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        CirclePageIndicator indicator = (CirclePageIndicator) guide.findViewById(R.id.circle_indicator);
        // At least two pages are needed for a swipe to mean anything.
        int pages = pager.getAdapter().getCount();
        assertTrue(pages > 1);
        assertEquals(0, indicator.getCurrentItem());

        for (int page = 1; page < pages; page++) {
            swipeLeft(pager);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, indicator.getCurrentItem());
        }
        // One more swipe on the last page must leave the pager there.
        swipeLeft(pager);
        assertEquals(pages - 1, pager.getCurrentItem());

        View start = lastPageButton(pager);
        // The button's parent must be visible on the last page before it is clicked.
        assertEquals(View.VISIBLE, ((View) start.getParent()).getVisibility());
        start.performClick();
        AndroidHost.follow(EntranceActivity.class, 3000);
    }

    /** The "立即体验" button of the page the pager shows. */
    private View lastPageButton(ViewPager pager) {
        // ViewPager keeps neighbouring pages as children too; the shown page is the one whose left
        // edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == 0) {
                return page.findViewById(R.id.to_login_page_btn);
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** A finger drag from the right edge to the left, then the pager's settling scroll. */
    private void swipeLeft(ViewPager pager) {
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // Drags from 90% to 10% of the width at mid-height in ten moves 20 ms apart. For a width
        // of 480 that is 432 to 48, in steps of 38.4.
        float from = pager.getWidth() * 0.9f;
        float to = pager.getWidth() * 0.1f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            float x = from + (to - from) * i / 10;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, to, y, 0));
        // Lets a second pass so the pager's settling scroll finishes before the page is read.
        Screen.passSeconds(1);
    }

    @Test
    public void privacyLinkOpensTheWebPageOfItsUrl() {
        Activity register = AndroidHost.start(new Intent(AndroidHost.app(), RegisterActivity.class));

        Screen.tap(register, R.id.tv_private_policy);
        Activity page = AndroidHost.follow(HtmlActivity.class, 3000);

        // The page takes its URL from the intent's url extra; the WebView must have loaded exactly
        // that URL.
        String url = page.getIntent().getStringExtra("url");
        assertTrue(url.endsWith("/policy/privacy_policy.html"));
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
