package com.jieli.remarry.ui.opinion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.ManualAuthService;
import com.jieli.remarry.retrofit.services.OpinionService;
import com.jieli.remarry.retrofit.services.UserService;
import com.jieli.remarry.settings.notify.CommonPrefs;
import com.jieli.remarry.ui.register_login.module_login.contract.LoginView;
import com.jieli.remarry.ui.register_login.module_login.presenter.LoginPresenter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.backend.BackendServer;

/**
 * What the opinion job tests share: accounts logged in through the app's own login presenter, the
 * main screen with its opinion tab, screens followed and closed as the system does, another user's
 * phone, and finding views by their text.
 */
final class OpinionRun {

    /** The stand-in's first question, the top card of the tab; its answers are 11 and 12. */
    static final String Q1 = "再婚后要不要再生一个孩子？";

    private OpinionRun() {
    }

    /** Registers an account and logs it in as the login screen does; returns its phone. */
    static String loggedIn(int gender, String nickname) {
        String phone = AndroidHost.newPhone();
        AndroidHost.registerAccount(phone, "secret12", gender, nickname);
        logIn(phone);
        completeProfile(phone);
        return phone;
    }

    static void logIn(String phone) {
        final boolean[] done = new boolean[1];
        LoginView view = (LoginView) Proxy.newProxyInstance(LoginView.class.getClassLoader(),
                new Class<?>[]{LoginView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onLoginSucceeded")) {
                        done[0] = true;
                    }
                    return method.getDeclaringClass() == Object.class ? method.invoke(done, args) : null;
                });
        new LoginPresenter(AndroidHost.app(), view).login(phone, "secret12");
        until(() -> done[0] && AccountManager.getInstance().getAccount() != null, "login of " + phone);
    }

    /**
     * Fills the extra profile and hands the identity in for review, as the profile steps and the
     * manual identity screen do, so the opinion tab shows its list rather than the fill-in guide.
     */
    static void completeProfile(String phone) {
        check(RetrofitClient.create2(AndroidHost.app(), UserService.class).fillUserInfo(1, 10102001, 1, "1,2,3", "",
                1, 1, 2, 0, 0, "", "", "").toBlocking().single());
        check(RetrofitClient.create2(AndroidHost.app(), ManualAuthService.class).addManualAuth("id.jpg", "hand.jpg",
                "张三", "110105198001011238").toBlocking().single());
        logIn(phone);
    }

    static void check(ZAResponse response) {
        if (response.isError) {
            throw new AssertionError(response.errorCode + " " + response.errorMessage);
        }
    }

    /** Starts the main screen as the login screen does and switches to the opinion tab. */
    static MainActivity openOpinionTab() {
        // A user who has seen the scroll guide before: its arrow repeats its animation without end,
        // which a paused looper never idles past.
        CommonPrefs.getInstance().setOpinionScrollGuide(false);
        MainActivity main = (MainActivity) AndroidHost.start(new Intent(AndroidHost.app(), MainActivity.class));
        main.findViewById(R.id.tab_opinion_rb).performClick();
        until(() -> !withText(root(main), Q1).isEmpty(), "questions on the opinion tab");
        return main;
    }

    /**
     * Runs the main looper, moving its clock on 50 ms a round (animations, delayed taps), and gives
     * io threads time, until the condition holds.
     */
    static void until(Callable<Boolean> condition, String what) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for this much of its clock (animations, delayed taps, timers). */
    static void advance(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        try {
            while (SystemClock.uptimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, end - SystemClock.uptimeMillis())));
                Thread.sleep(2);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's opinion service, as the logged-in account. */
    static OpinionService service() {
        return RetrofitClient.create2(AndroidHost.app(), OpinionService.class);
    }

    static <T extends ZAResponse> T ok(T response) {
        check(response);
        return response;
    }

    /**
     * Another account that votes for answerId (0: no vote) on the question and says text there;
     * returns its phone. The caller logs in again as the account it plays.
     */
    static String otherSays(int questionId, int answerId, String text) {
        String phone = AndroidHost.newPhone();
        AndroidHost.registerAccount(phone, "secret12", 1, "小美");
        logIn(phone);
        if (answerId > 0) {
            check(service().opinionAgree(questionId, answerId).toBlocking().single());
        }
        if (text != null) {
            check(service().publishPoint(1, text, questionId, 0).toBlocking().single());
        }
        return phone;
    }

    /**
     * Another user's phone: its own connection and session with the backend, next to the app's.
     */
    static final class OtherPhone {
        private final List<Cookie> cookies = new ArrayList<>();
        private final OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                cookies.addAll(list);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return cookies;
            }
        }).build();

        OtherPhone(String phone) {
            post("login/phoneLogin.do", "phone", phone, "password", "secret12");
        }

        void praise(int questionId, int pointId) {
            post("opinion/praisePoint.do", "questionId", questionId, "pointId", pointId, "praiseType", 1);
        }

        private void post(String path, Object... fields) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < fields.length; i += 2) {
                form.add((String) fields[i], String.valueOf(fields[i + 1]));
            }
            try (Response response = client.newCall(new Request.Builder()
                    .url(System.getProperty(BackendServer.API_URL) + path).post(form.build()).build()).execute()) {
                String body = response.body().string();
                if (!body.contains("\"isError\":false")) {
                    throw new AssertionError(path + ": " + body);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static View click(View view) {
        if (!view.performClick()) {
            throw new AssertionError("nothing handles a click on " + view);
        }
        return view;
    }

    /** The one visible view under root with this text. */
    static View the(View root, String text) {
        List<View> found = withText(root, text);
        if (found.size() != 1) {
            throw new AssertionError(found.size() + " views show \"" + text + "\"");
        }
        return found.get(0);
    }

    /**
     * Runs the looper until the app asks for an activity of this type and starts it as the system
     * does, keeping its controller so that the test can close it as the system does.
     */
    static <T extends Activity> ActivityController<T> follow(final Class<T> type) {
        return follow(type, null);
    }

    /** Does the action (a tap that opens the screen), then follows as above. */
    static <T extends Activity> ActivityController<T> follow(final Class<T> type, Runnable action) {
        if (action != null) {
            action.run();
        }
        final Intent[] found = new Intent[1];
        until(() -> {
            Intent next;
            while ((next = AndroidHost.nextStarted()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, "the start of " + type.getSimpleName());
        return Robolectric.buildActivity(type, found[0]).setup();
    }

    /** Closes the screen as the system does once it has finished (pause, stop, destroy). */
    static void close(ActivityController<? extends Activity> screen) {
        screen.pause().stop().destroy();
        advance(100);
    }

    /** The text of the latest toast. */
    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The visible views under root whose text equals text. */
    static List<View> withText(View root, String text) {
        List<View> out = new ArrayList<>();
        collect(root, text, out);
        return out;
    }

    private static void collect(View view, String text, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, out);
            }
        }
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
