/*
 * Checks the pay flow's rules against the local backend. The first test has the Alipay payer
 * answer "9000" without the backend marking the order paid, and expects a failure with no VIP on
 * server or account. The second pays once through each type and checks that each new order id
 * reaches its own handler: the WeChat payer, UnionPay's pay screen, or the in-app web page.
 * Teardown clears both payers so none carries over.
 */
package com.jieli.remarry.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.ui.my.Accounts;
import com.jieli.remarry.ui.my.Screens;
import com.jieli.remarry.ui.payment.PayRun;
import com.tencent.mm.pay.WXPay;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * The rules the pay job rests on: a provider's "paid" counts only when the backend has the order
 * paid (/payment/check.do), and each pay type of /product/payType.do hands its new order to its
 * own handler.
 */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        PayTask.setPayerForTest(null);
        WXPay.setPayerForTest(null);
        AndroidHost.destroyStarted();
    }

    @Test
    public void aProviderPaidAnswerForAnOrderTheBackendHasUnpaidIsRefused() {
        Accounts.login(Accounts.register(0, "老李"));
        Activity screen = PayRun.openFromChat();
        PayTask.setPayerForTest(new PayTask.Payer() {
            @Override
            public String pay(String orderInfo) {
                // Answers "9000" without marking the backend order, so only the provider's answer
                // says paid.
                return "9000";
            }
        });

        PayRun.payWith(PayRun.openPayDialog(screen), "支付宝");

        // The order check refuses the answer: the fail dialog, a failure toast, and no VIP either
        // on the server or in the local account.
        PayRun.waitForDialog(OrderFailDialog.class);
        assertEquals("支付失败", Screens.latestToast());
        assertFalse(PayRun.serverVip());
        assertFalse(AccountManager.getInstance().getAccount().isVip);
    }

    @Test
    public void eachPayTypeHandsItsNewOrderToItsHandler() {
        final String phone = Accounts.register(1, "小丽");
        Accounts.login(phone);
        Activity screen = PayRun.openFromChat();

        // 微信: WeChat's stand-in answers "not paid", so paying fails
        PayRun.payWith(PayRun.openPayDialog(screen), "微信支付");
        // The failed WeChat attempt has still created an order on the backend.
        Dialog fail = PayRun.waitForDialog(OrderFailDialog.class);
        String wechatOrder = BackendServer.lastOrderId(phone);
        assertNotNull(wechatOrder);
        // Closing the fail dialog lets the next openPayDialog start from the pay screen.
        fail.findViewById(R.id.cancel_btn).performClick();

        // 银联: UnionPay's pay screen gets the order as its trade number and answers "fail"
        PayRun.payWith(PayRun.openPayDialog(screen), "银联支付");
        // One-element array so the anonymous Callable can hand the started intent back.
        final Intent[] request = new Intent[1];
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls for the next activity the app starts, up to 8000 ms.
                request[0] = AndroidHost.nextStarted();
                return request[0] != null;
            }
        }, 8000));
        assertEquals(PayActivity.class.getName(), request[0].getComponent().getClassName());
        String unionOrder = BackendServer.lastOrderId(phone);
        assertNotEquals(wechatOrder, unionOrder);
        // UnionPay receives the backend's newest order id as its "tn" extra.
        assertEquals(unionOrder, request[0].getStringExtra("tn"));
        ShadowActivity union = shadowOf(AndroidHost.start(request[0]));
        // Runs UnionPay's screen and hands its result back to the pay screen as if it had
        // returned.
        shadowOf(screen).receiveResult(request[0], union.getResultCode(), union.getResultIntent());
        fail = PayRun.waitForDialog(OrderFailDialog.class);
        fail.findViewById(R.id.cancel_btn).performClick();
        assertFalse(PayRun.serverVip());

        // 微信 again, paid by the test at WeChat and at the backend: the order check passes
        final String[] payData = new String[1];
        WXPay.setPayerForTest(new WXPay.Payer() {
            @Override
            public int pay(String data) {
                payData[0] = data;
                // Records what the app passed to WeChat, marks the latest order paid, and answers
                // WXPay.PAID only if marking worked.
                return BackendServer.markPaid(BackendServer.lastOrderId(phone)) ? WXPay.PAID : -1;
            }
        });
        PayRun.payWith(PayRun.openPayDialog(screen), "微信支付");
        PayRun.waitForDialog(OrderSuccessDialog.class);
        // The data passed to WeChat names the order as out_trade_no in double quotes.
        assertTrue(payData[0], payData[0].contains("out_trade_no=\"" + BackendServer.lastOrderId(phone) + "\""));
        assertTrue(PayRun.serverVip());

        // 支付宝网页: the order's pay page opens in the app's web screen
        PayRun.payWith(PayRun.openPayDialog(screen), "支付宝网页支付");
        Activity web = AndroidHost.follow(PayWebActivity.class, 8000);
        String webOrder = BackendServer.lastOrderId(phone);
        assertNotEquals(unionOrder, webOrder);
        // The string startBackend returns is taken as the base address, and the expected URL
        // appends the path to it directly.
        assertEquals(AndroidHost.startBackend() + "payment/page.do?orderId=" + webOrder,
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
