/*
 * Pays for the identity-check product through the identity screens. The test registers and logs
 * in, fills in ID details until the price page shows, and pays once with no test payer installed,
 * which fails and leaves no attempts. It then installs a payer that marks the latest order paid on
 * the backend, pays again, and waits for the account to show three attempts and the bought flag.
 * Teardown clears the payer so it cannot answer for a later test.
 */
package com.jieli.remarry.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.ui.identify.AuthFragment;
import com.jieli.remarry.ui.identify.AuthenticationActivity;
import com.jieli.remarry.ui.my.Accounts;
import com.jieli.remarry.ui.my.Screens;
import com.jieli.remarry.ui.payment.PayRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * The identity-check product (/identify/checkstand.do): with no face-check attempts left, the
 * identity screens ask for its price and pay for it the way the VIP products are paid.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityPayTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        PayTask.setPayerForTest(null);
        AndroidHost.destroyStarted();
    }

    /** Opens identity checking, enters a name and ID number, and waits for the price page. */
    private static View openPricePage() {
        // Name and ID number are entered on the first page; tapping its button leads on to the
        // price page for an account without attempts.
        final Activity auth = AndroidHost.start(new Intent(AndroidHost.app(), AuthenticationActivity.class));
        ((EditText) auth.findViewById(R.id.et_name)).setText("张三");
        ((EditText) auth.findViewById(R.id.et_identify)).setText("11010519491231002X");
        auth.findViewById(R.id.btn_auth).performClick();
        // Waits up to 8000 ms for the price text to appear.
        assertTrue("price shown", AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AndroidHost.visibleTexts(auth).contains("6.00元");
            }
        }, 8000));
        // The price page is the AuthFragment found by its simple class name as tag; its view holds
        // the pay button reused by the test.
        return ((AppCompatActivity) auth).getSupportFragmentManager()
                .findFragmentByTag(AuthFragment.class.getSimpleName()).getView();
    }

    @Test
    public void theIdentityCheckIsPaidOnlyByTheTestsPayerAndThenBuysAttempts() {
        final String phone = Accounts.register(0, "老陈");
        Accounts.login(phone);
        View pricePage = openPricePage();

        // On the price page btn_auth is the pay button; this first attempt has no test payer.
        pricePage.findViewById(R.id.btn_auth).performClick();
        PayRun.payWith(PayRun.waitForPayDialog(), "支付宝");
        AndroidHost.runFor(500);
        assertEquals("支付失败", Screens.latestToast());
        // A failed payment leaves the account with zero face-check attempts.
        assertEquals(0, AccountManager.getInstance().getAccount().identify.remindFaceDetectCount);

        PayTask.setPayerForTest(new PayTask.Payer() {
            @Override
            public String pay(String orderInfo) {
                // Marks this phone's latest order paid on the backend, answering "9000" when that
                // worked and "4000" otherwise.
                return BackendServer.markPaid(BackendServer.lastOrderId(phone)) ? "9000" : "4000";
            }
        });
        pricePage.findViewById(R.id.btn_auth).performClick();
        PayRun.payWith(PayRun.waitForPayDialog(), "支付宝");
        AndroidHost.runFor(500);
        assertEquals("支付成功", Screens.latestToast());
        // After the success toast, waits for the refreshed account to show three attempts, polling
        // for up to 8000 ms.
        Screens.idleFor(1000);
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountManager.getInstance().getAccount().identify.remindFaceDetectCount == 3;
            }
        }, 8000));
        assertTrue(AccountManager.getInstance().getAccount().identify.isFaceDetectBought);
    }
}
