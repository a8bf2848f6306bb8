package com.jieli.remarry.ui.recommend;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.entity.UploadSignEntity;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.pay.entity.PayOrder;
import com.jieli.remarry.retrofit.services.ManualAuthService;
import com.jieli.remarry.retrofit.services.OpinionService;
import com.jieli.remarry.retrofit.services.PayService;
import com.jieli.remarry.retrofit.services.QCloudService;
import com.jieli.remarry.retrofit.services.RegisterService;
import com.jieli.remarry.retrofit.services.UserService;
import com.jieli.remarry.ui.register_login.base.LoadView;
import com.jieli.remarry.ui.register_login.base.LoginPresenter;
import com.jieli.remarry.widget.ScrollLayout;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * Accounts and logins for the main screen and recommendation tests, made through the app's own
 * services and its LoginPresenter, as the register, profile and login screens make them.
 */
public final class RecommendHost {

    public static final String PASSWORD = "secret12";

    private RecommendHost() {
    }

    /** Registers an account with a finished basic profile, aged {@code age} today; returns its phone. */
    public static String register(int gender, String nickname, int age) {
        String phone = AndroidHost.newPhone();
        RegisterService service = RetrofitClient.create2(AndroidHost.app(), RegisterService.class);
        check(service.phoneRegister(phone, PASSWORD).toBlocking().single());
        check(service.phoneVerify(phone, BackendServer.lastSmsCode(phone)).toBlocking().single());
        String birthday = LocalDate.now().minusYears(age).minusDays(1).toString();
        check(service.register(phone, gender, 1, 10102001, birthday, 170, 3, 4, nickname).toBlocking().single());
        return phone;
    }

    /** Logs in through the app's LoginPresenter, as the login screen and the splash do. */
    public static void login(String phone) {
        AccountManager.getInstance().setAccount(null);
        final boolean[] done = new boolean[1];
        final String[] error = new String[1];
        LoadView view = new LoadView() {
            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }
        };
        new LoginPresenter(AndroidHost.app(), view) {
            @Override
            protected void onLoginSuccess(String p, String password) {
                done[0] = true;
            }

            @Override
            protected void onLoginError(String errorCode, String errorMessage) {
                error[0] = errorCode + " " + errorMessage;
                done[0] = true;
            }
        }.login(phone, PASSWORD);
        AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        }, 10000);
        if (error[0] != null || AccountManager.getInstance().getAccount() == null) {
            throw new AssertionError("login failed: " + error[0]);
        }
    }

    /**
     * Fills the extra profile and hands in the manual identity check (the account logged in), so
     * that nothing is left to complete.
     */
    public static void completeProfile() {
        fillExtraProfile();
        ManualAuthService auth = RetrofitClient.create2(AndroidHost.app(), ManualAuthService.class);
        check(auth.addManualAuth("card.jpg", "hand.jpg", "张三", "11010519491231002X").toBlocking().single());
    }

    /** Fills the extra profile of the account logged in, as ExtraProfileActivity.save does. */
    public static void fillExtraProfile() {
        UserService user = RetrofitClient.create2(AndroidHost.app(), UserService.class);
        check(user.fillUserInfo(0, 10102001, -1, null, "[]", 1, 1, 2, 0, 1, null, null, null).toBlocking().single());
    }

    /** Buys a month of VIP for the account logged in; the payment provider's notice marks it paid. */
    public static void buyVip(String phone) {
        PayService pay = RetrofitClient.create2(AndroidHost.app(), PayService.class);
        ZAResponse<PayOrder> order = pay.createOrder(1, "alipay", 1, 1).toBlocking().single();
        check(order);
        if (!BackendServer.markPaid(BackendServer.lastOrderId(phone))) {
            throw new AssertionError("order not paid");
        }
    }

    /** Adds an uploaded photo and a stand on opinion question 1 for the account logged in. */
    public static void addPhotoAndOpinion() {
        QCloudService cos = RetrofitClient.create2(AndroidHost.app(), QCloudService.class);
        ZAResponse<UploadSignEntity> sign = cos.getQCloudSign("jpg").toBlocking().single();
        check(sign);
        check(cos.savePicNames("[\"" + sign.data.fileName + "\"]").toBlocking().single());
        OpinionService opinion = RetrofitClient.create2(AndroidHost.app(), OpinionService.class);
        check(opinion.opinionAgree(1, 11).toBlocking().single());
    }

    /** Opens the main screen as the login screen does after a login. */
    public static MainActivity openMain() {
        Intent intent = new Intent(AndroidHost.app(), MainActivity.class);
        Activity main = AndroidHost.start(intent);
        return (MainActivity) main;
    }

    /** Waits until the recommend tab shows cards or its empty state; returns the card pager. */
    public static ScrollLayout waitForCards(final MainActivity main) {
        final ScrollLayout scroll = main.findViewById(R.id.scroll_content);
        final View noMatch = main.findViewById(R.id.layout_no_match);
        boolean shown = AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scroll.getChildCount() > 0 || noMatch.getVisibility() == View.VISIBLE;
            }
        }, 10000);
        if (!shown) {
            throw new AssertionError("no recommendations shown");
        }
        AndroidHost.runFor(100);
        return scroll;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void check(ZAResponse response) {
        if (response.isError) {
            throw new AssertionError(response.errorCode + " " + response.errorMessage);
        }
    }
}
