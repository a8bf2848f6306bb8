package com.jieli.remarry.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.RegisterService;
import com.jieli.remarry.ui.register_login.module_login.contract.LoginView;
import com.jieli.remarry.ui.register_login.module_login.presenter.LoginPresenter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * The Android host's part, played under Robolectric for the start command and the job tests: the
 * backend stand-in on loopback with the app pointed at it, activities started the way the system
 * starts them (the launcher's, then each one the app asks for), and the main looper run.
 */
public final class AndroidHost {

    private AndroidHost() {
    }

    /** Starts the backend stand-in (once per JVM) and points the app's network clients at it. */
    public static String startBackend() {
        String url = BackendServer.start();
        RetrofitClient.reset();
        return url;
    }

    /**
     * Makes an account with a finished basic profile on the stand-in, through the app's own
     * register service, as the register screens and the basic-profile steps do.
     */
    public static void registerAccount(String phone, String password, int gender, String nickname) {
        RegisterService service = RetrofitClient.create2(app(), RegisterService.class);
        check(service.phoneRegister(phone, password).toBlocking().single());
        check(service.phoneVerify(phone, BackendServer.lastSmsCode(phone)).toBlocking().single());
        check(service.register(phone, gender, 3, 10102001, "1980-05-06", 170, 3, 4, nickname).toBlocking().single());
    }

    /**
     * Logs in through the login screen's presenter, as a tap on its button does. Returns null on
     * success, or the message the login screen would show; fails when neither comes within 10 s.
     */
    public static String logIn(String phone, String password) {
        AccountManager.getInstance().setAccount(null);
        final String[] error = new String[1];
        new LoginPresenter(app(), new LoginView() {
            @Override
            public void showPhoneError(String tips) {
                if (tips != null) error[0] = tips;
            }

            @Override
            public void showPasswordError(String tips) {
                if (tips != null) error[0] = tips;
            }

            @Override
            public void onLoginSucceeded() {
            }

            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }
        }).login(phone, password);
        boolean answered = runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ZAAccount account = AccountManager.getInstance().getAccount();
                return error[0] != null || account != null && account.uid > 0;
            }
        }, 10000);
        if (!answered) {
            throw new AssertionError("no answer to the login of " + phone + " within 10 s");
        }
        return error[0];
    }

    private static void check(ZAResponse response) {
        if (response.isError) {
            throw new AssertionError(response.errorCode + " " + response.errorMessage);
        }
    }

    /** A phone number no other account of this run has. */
    public static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, as a tap on the launcher icon does. */
    public static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            STARTED.add(controller);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    /**
     * Destroys, newest first, every activity start() made that is not destroyed yet, so that the
     * observers and receivers they registered in process-wide places (the messaging stand-in,
     * EventBus, the activity stack) do not reach into the next test. For a test's @After.
     */
    public static void destroyStarted() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = STARTED.get(i);
            if (!controller.get().isDestroyed()) {
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException e) {
                    System.err.println("destroying " + controller.get() + ": " + e);
                }
            }
        }
        STARTED.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next activity the app asked to start, or null. The main screen's identity guide, which
     * opens on its own timer for an unverified account, is passed over; follow() still sees it.
     */
    public static Intent nextStarted() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        while (next != null && next.getBooleanExtra("oldUserFirstAuth", false)) {
            next = shadowOf(app()).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Runs the main looper, and lets background work finish, until the activity asked for next is
     * of the given type; then starts it. Fails after the timeout.
     */
    public static Activity follow(final Class<? extends Activity> type, long timeoutMs) {
        final Intent[] found = new Intent[1];
        boolean ok = runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        }, timeoutMs);
        if (!ok) {
            throw new AssertionError("no start of " + type.getSimpleName() + " within " + timeoutMs + " ms");
        }
        return start(found[0]);
    }

    /** Idles the main looper, giving io threads time, until the condition holds or time runs out. */
    public static boolean runUntil(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper for the given real time, for timers that run on other threads. */
    public static void runFor(long ms) {
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, ms);
    }

    /** The texts a person sees on the activity's window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
