package com.jieli.remarry.ui.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.pay.PayDialog;
import com.jieli.remarry.retrofit.services.PayService;
import com.jieli.remarry.ui.my.Screens;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * What a person does on the product and pay screens in these tests: opening the product screen as
 * the chat does, choosing a product, opening the pay dialog and tapping a pay type; and what the
 * backend stand-in says of the account afterwards.
 */
public final class PayRun {

    private PayRun() {
    }

    /** Opens the product screen the way the chat's VIP prompt does, and waits for its products. */
    public static Activity openFromChat() {
        Intent intent = new Intent(AndroidHost.app(), PayProductActivity.class);
        intent.putExtra("pay_request_from", 1007);
        Activity screen = AndroidHost.start(intent);
        waitForProducts(screen);
        return screen;
    }

    public static void waitForProducts(final Activity screen) {
        if (!AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup list = (ViewGroup) screen.findViewById(R.id.list_product);
                return list != null && list.getChildCount() > 0;
            }
        }, 8000)) {
            throw new AssertionError("no products shown");
        }
    }

    /** Taps the product row that shows text (e.g. "3个月"). */
    public static void choose(Activity screen, String text) {
        View row = Screens.row((ViewGroup) screen.findViewById(R.id.list_product), text);
        row.performClick();
        AndroidHost.runFor(100);
    }

    /** Taps 立即开通 and waits for the pay dialog to list its pay types. */
    public static Dialog openPayDialog(Activity screen) {
        screen.findViewById(R.id.btn_pay).performClick();
        return waitForPayDialog();
    }

    public static Dialog waitForPayDialog() {
        final Dialog[] dialog = new Dialog[1];
        if (!AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                dialog[0] = ShadowDialog.getLatestDialog();
                return dialog[0] instanceof PayDialog && dialog[0].isShowing()
                        && ((RecyclerView) dialog[0].findViewById(R.id.pay_type_recycler_view)).getChildCount() > 0;
            }
        }, 8000)) {
            throw new AssertionError("no pay dialog with pay types");
        }
        return dialog[0];
    }

    /** Taps the pay type row of the dialog titled title (e.g. "支付宝") and lets the app run. */
    public static void payWith(Dialog payDialog, String title) {
        Screens.row((ViewGroup) payDialog.findViewById(R.id.pay_type_recycler_view), title).performClick();
    }

    /** Runs the app until the latest dialog is of the given type and showing. */
    public static Dialog waitForDialog(final Class<? extends Dialog> type) {
        final Dialog[] dialog = new Dialog[1];
        if (!AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                dialog[0] = ShadowDialog.getLatestDialog();
                return type.isInstance(dialog[0]) && dialog[0].isShowing();
            }
        }, 8000)) {
            throw new AssertionError("no " + type.getSimpleName() + " shown; latest " + ShadowDialog.getLatestDialog());
        }
        return dialog[0];
    }

    /** Whether the backend stand-in has the logged-in account as VIP (what the product screen loads). */
    public static boolean serverVip() {
        return RetrofitClient.create2(AndroidHost.app(), PayService.class).getProduct().toBlocking().single().data.isVip;
    }
}
