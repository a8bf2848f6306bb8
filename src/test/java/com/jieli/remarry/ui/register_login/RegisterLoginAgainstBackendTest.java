package com.jieli.remarry.ui.register_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.ui.register_login.module_login.contract.LoginView;
import com.jieli.remarry.ui.register_login.module_login.presenter.LoginPresenter;
import com.jieli.remarry.ui.register_login.module_register.contract.RegisterVerifyView;
import com.jieli.remarry.ui.register_login.module_register.contract.RegisterView;
import com.jieli.remarry.ui.register_login.module_register.presenter.RegisterStep1Presenter;
import com.jieli.remarry.ui.register_login.module_register.presenter.RegisterStep2Presenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.backend.BackendServer;

/**
 * Registration and login through the app's own presenters against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginAgainstBackendTest {

    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private Context context;

    @Before
    public void setUp() {
        BackendServer.start();
        RetrofitClient.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /** A view that records each call as "method(arg, ...)". */
    @SuppressWarnings("unchecked")
    private <T> T view(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            calls.add(method.getName() + (args == null ? "()" : Arrays.toString(args).replace('[', '(').replace(']', ')')));
            return null;
        });
    }

    /** Runs the main looper until a call starting with prefix arrives, and returns it. */
    private String await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (calls) {
                for (String call : calls) {
                    if (call.startsWith(prefix)) return call;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + prefix + " among " + calls);
    }

    @Test
    public void registeredAccountLogsInWithItsPasswordAndNotWithAnother() throws Exception {
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);

        new RegisterStep1Presenter(context, view(RegisterView.class)).register(phone, "secret12");
        await("onRegisterSuccess");
        String code = BackendServer.lastSmsCode(phone);
        new RegisterStep2Presenter(context, view(RegisterVerifyView.class)).verifyCode(phone, code);
        await("onVerifySuccess");

        LoginPresenter login = new LoginPresenter(context, view(LoginView.class));
        login.login(phone, "wrong999");
        assertEquals("showPasswordError(密码错误，请重新输入)", await("showPasswordError"));
        assertFalse(calls.contains("onLoginSucceeded()"));

        login.login(phone, "secret12");
        await("onLoginSucceeded");
        assertTrue(AccountManager.getInstance().getAccount().uid > 0);
    }
}
