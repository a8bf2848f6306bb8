package com.jieli.remarry.ui.profile.extra;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.MyService;
import com.jieli.remarry.retrofit.services.RegisterService;
import com.jieli.remarry.ui.recommend.entity.VisibleData;

import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * Accounts and steps for the extra-profile and guide-profile tests: registration through the app's
 * register service (as the register screens and basic-profile steps send it), login through the
 * login screen's presenter, and the step fragments as the person sees them.
 */
final class ProfileRun {

    static final String PASSWORD = "secret12";

    private ProfileRun() {
    }

    /** A new account with a basic profile (gender 0 man; maritalStatus 3 divorced); returns its phone. */
    static String register(int gender, int maritalStatus, String nickname) {
        String phone = AndroidHost.newPhone();
        RegisterService service = RetrofitClient.create2(AndroidHost.app(), RegisterService.class);
        check(service.phoneRegister(phone, PASSWORD).toBlocking().single());
        check(service.phoneVerify(phone, BackendServer.lastSmsCode(phone)).toBlocking().single());
        check(service.register(phone, gender, maritalStatus, 10102001, "1980-05-06", 170, 3, 4, nickname)
                .toBlocking().single());
        return phone;
    }

    /** Logs in through the login screen's presenter; returns the account it sets. */
    static ZAAccount login(String phone) {
        String error = AndroidHost.logIn(phone, PASSWORD);
        if (error != null || AccountManager.getInstance().getAccount() == null) {
            throw new AssertionError("login of " + phone + " failed: " + error);
        }
        return AccountManager.getInstance().getAccount();
    }

    /** The logged-in account's profile as the backend keeps it (the my-page request). */
    static VisibleData myInfo() {
        ZAResponse<VisibleData> response = RetrofitClient.create2(AndroidHost.app(), MyService.class)
                .getMyInfo().toBlocking().single();
        check(response);
        return response.data;
    }

    /** The step on top of the activity's stack, after the looper has run. */
    static Fragment top(FragmentActivity activity) {
        AndroidHost.runFor(100);
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    static View view(FragmentActivity activity, int id) {
        return top(activity).getView().findViewById(id);
    }

    /** Taps option {@code index} of a step that lists its options after a title in {@code containerId}. */
    static void option(FragmentActivity activity, int containerId, int index) {
        ViewGroup container = containerId == 0 ? (ViewGroup) top(activity).getView()
                : (ViewGroup) view(activity, containerId);
        container.getChildAt(index + 1).performClick();
    }

    static boolean waitFor(Callable<Boolean> condition) {
        return AndroidHost.runUntil(condition, 8000);
    }

    static void check(ZAResponse response) {
        if (response.isError) {
            throw new AssertionError(response.errorCode + " " + response.errorMessage);
        }
    }
}
