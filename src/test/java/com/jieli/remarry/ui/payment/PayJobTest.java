package com.jieli.remarry.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.event.FlagMessage;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.pay.OrderFailDialog;
import com.jieli.remarry.pay.OrderSuccessDialog;
import com.jieli.remarry.pay.PayDialog;
import com.jieli.remarry.ui.my.Accounts;
import com.jieli.remarry.ui.my.Screens;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * The pay job: on the product screen (as the chat opens it) a product and a pay type create an
 * order on the backend stand-in and hand it to that pay type's handler. The payment provider says
 * "not paid", so the order stays unpaid, the fail dialog shows and the account stays non-VIP. Only
 * the test's own payer pays; then the order check passes, the success dialog shows and the
 * account is VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {

    private final List<Boolean> flags = new ArrayList<>();

    @Before
    public void setUp() {
        AndroidHost.startBackend();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        PayTask.setPayerForTest(null);
        AndroidHost.destroyStarted();
    }

    @Subscribe
    public void onEvent(FlagMessage message) {
        flags.add(message.getFlag());
    }

    @Test
    public void anOrderTheProviderDoesNotPayShowsTheFailDialogAndRepayReopensThePayTypes() {
        String phone = Accounts.register(0, "老王");
        Accounts.login(phone);
        Activity screen = PayRun.openFromChat();
        PayRun.choose(screen, "3个月");

        PayRun.payWith(PayRun.openPayDialog(screen), "支付宝");
        Dialog fail = PayRun.waitForDialog(OrderFailDialog.class);

        assertNotNull(BackendServer.lastOrderId(phone));
        assertEquals("支付失败", Screens.latestToast());
        assertEquals(1, flags.size());
        assertFalse(flags.get(0));
        assertFalse(PayRun.serverVip());
        assertFalse(AccountManager.getInstance().getAccount().isVip);

        fail.findViewById(R.id.repay_btn).performClick();
        assertTrue(PayRun.waitForPayDialog() instanceof PayDialog);
    }

    @Test
    public void anOrderTheTestPaysPassesTheCheckShowsTheSuccessDialogAndMakesTheAccountVip() {
        final String phone = Accounts.register(1, "小美");
        Accounts.login(phone);
        Activity screen = PayRun.openFromChat();
        PayRun.choose(screen, "3个月");
        final String[] orderInfo = new String[1];
        PayTask.setPayerForTest(new PayTask.Payer() {
            @Override
            public String pay(String info) {
                orderInfo[0] = info;
                return BackendServer.markPaid(BackendServer.lastOrderId(phone)) ? "9000" : "4000";
            }
        });

        PayRun.payWith(PayRun.openPayDialog(screen), "支付宝");
        PayRun.waitForDialog(OrderSuccessDialog.class);

        // the order is for the chosen product, from the screen the chat opened
        assertTrue(orderInfo[0], orderInfo[0].contains("total_fee=\"78.00\"&subject=\"remarry2\"&channel=\"1007\""));
        assertEquals(1, flags.size());
        assertTrue(flags.get(0));
        assertTrue(PayRun.serverVip());
        // the product screen reloads a second later and the account follows
        Screens.idleFor(1000);
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountManager.getInstance().getAccount().isVip;
            }
        }, 8000));
    }
}
