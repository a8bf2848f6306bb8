package com.jieli.remarry.ui.my;

import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.entity.UploadSignEntity;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.ManualAuthService;
import com.jieli.remarry.retrofit.services.PayService;
import com.jieli.remarry.retrofit.services.QCloudService;
import com.jieli.remarry.retrofit.services.RecommendService;
import com.jieli.remarry.retrofit.services.UserService;
import com.jieli.remarry.retrofit.services.VisitorService;


import standin.backend.BackendServer;

/**
 * Accounts made for a run of the my-page, visitor and profile tests, set up through the app's own
 * login presenter and services (as its screens call them) against the backend stand-in.
 */
public final class Accounts {

    public static final String PASSWORD = "secret12";

    private Accounts() {
    }

    /** A new account with a basic profile; gender 0 man, 1 woman. Returns its phone. */
    public static String register(int gender, String nickname) {
        String phone = AndroidHost.newPhone();
        AndroidHost.registerAccount(phone, PASSWORD, gender, nickname);
        return phone;
    }

    /** Logs in through the login screen's presenter, as a tap on its button does; returns the uid. */
    public static int login(String phone) {
        String error = AndroidHost.logIn(phone, PASSWORD);
        if (error != null) {
            throw new AssertionError("login of " + phone + " failed: " + error);
        }
        return AccountManager.getInstance().getAccount().uid;
    }

    /**
     * Finishes the logged-in account's extra profile (the steps after registration) and sends a
     * manual identity check, so that its profile is no longer locked for completion. Log in again
     * afterwards for the account flags to follow.
     */
    public static void completeProfile() {
        fillExtraProfile();
        submitIdentityCheck();
    }

    /** Finishes the logged-in account's extra profile (the steps after registration) only. */
    public static void fillExtraProfile() {
        UserService user = RetrofitClient.create(AndroidHost.app(), UserService.class);
        check(user.fillUserInfo(1, 10101000, 1, "[1, 2, 3]", "", 1, 1, 2, 1, 1, "[1, 3]",
                "我们性格不合，经常吵架", "").toBlocking().single());
    }

    /** Sends the logged-in account's manual identity check (under review from then on). */
    public static void submitIdentityCheck() {
        ManualAuthService auth = RetrofitClient.create(AndroidHost.app(), ManualAuthService.class);
        check(auth.addManualAuth("id.jpg", "hand.jpg", "张三", "11010519491231002X").toBlocking().single());
    }

    /** Uploads count photos for the logged-in account, as the photo upload screen saves them. */
    public static void addPhotos(int count) {
        QCloudService cos = RetrofitClient.create(AndroidHost.app(), QCloudService.class);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < count; i++) {
            ZAResponse<UploadSignEntity> sign = cos.getQCloudSign("png").toBlocking().single();
            check(sign);
            names.append(i == 0 ? "" : ",").append(sign.data.fileName);
        }
        check(cos.savePicNames(names.toString()).toBlocking().single());
    }

    /** The logged-in account likes uid on its recommendation card. */
    public static void like(int uid) {
        RecommendService service = RetrofitClient.create(AndroidHost.app(), RecommendService.class);
        check(service.declare(uid, 1).toBlocking().single());
    }

    /** The logged-in account opens uid's profile (the visit that ThirdpartyActivity records). */
    public static void visit(int uid) {
        VisitorService service = RetrofitClient.create(AndroidHost.app(), VisitorService.class);
        check(service.recordVisit(uid).toBlocking().single());
    }

    /**
     * The logged-in account (of phone) buys a month of VIP; the payment provider's notice comes
     * from the test. Log in again for the account flags to follow.
     */
    public static void becomeVip(String phone) {
        PayService pay = RetrofitClient.create(AndroidHost.app(), PayService.class);
        check(pay.createOrder(1, "alipay", 1, 1).toBlocking().single());
        if (!BackendServer.markPaid(BackendServer.lastOrderId(phone))) {
            throw new AssertionError("order of " + phone + " not paid");
        }
    }

    private static void check(ZAResponse response) {
        if (response.isError) {
            throw new AssertionError(response.errorCode + " " + response.errorMessage);
        }
    }
}
