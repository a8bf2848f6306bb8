package com.jieli.remarry.ui.identify;

import android.app.Activity;
import android.media.MediaRecorder;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.PayService;
import com.jieli.remarry.ui.my.Accounts;
import com.jieli.remarry.ui.my.Screens;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * What the identity tests make for a run: a logged-in account, face checks it bought (the payment
 * provider's notice comes from the test), the camera's recorded file, and the screens' fragments.
 */
final class IdentityRun {

    static final String NAME = "张三";
    static final String ID_CARD = "11010519491231002X";

    private IdentityRun() {
    }

    /** A new account, logged in through the login screen's presenter; returns its phone. */
    static String account(String nickname) {
        String phone = Accounts.register(0, nickname);
        Accounts.login(phone);
        return phone;
    }

    /** The logged-in account (of phone) buys the identity check: three face checks. */
    static void buyChecks(String phone) {
        ZAResponse response = RetrofitClient.create(AndroidHost.app(), PayService.class)
                .createOrder(1, "alipay", 1, 100).toBlocking().single();
        if (response.isError || !BackendServer.markPaid(BackendServer.lastOrderId(phone))) {
            throw new AssertionError("identity check of " + phone + " not bought");
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        return (T) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /** Types name and ID number on the ID details page and taps its button. */
    static void enterDetails(Activity activity, String name, String idCard) {
        IdentifyAuthFragment details = fragment(activity, IdentifyAuthFragment.class);
        ((EditText) details.getView().findViewById(R.id.et_name)).setText(name);
        ((EditText) details.getView().findViewById(R.id.et_identify)).setText(idCard);
        details.getView().findViewById(R.id.btn_auth).performClick();
    }

    static boolean waitFor(Callable<Boolean> condition) {
        return AndroidHost.runUntil(condition, 10000);
    }

    /**
     * On the video check the app opened next: waits for the digits to read, records a little over a
     * second (shorter clips are thrown away), and uploads; returns once the check's answer is shown.
     */
    static Activity recordAndUpload() {
        final Activity video = AndroidHost.follow(VideoAuthActivity.class, 5000);
        Screens.idleFor(300);
        if (!waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) video.findViewById(R.id.tv_read_num)).getText().toString().matches("\\d{4}");
            }
        })) throw new AssertionError("no digits to read");
        video.findViewById(R.id.iv_record).performClick();
        AndroidHost.runFor(1100);
        video.findViewById(R.id.iv_record).performClick();
        if (video.isFinishing() || video.findViewById(R.id.layout_upload).getVisibility() != View.VISIBLE) {
            throw new AssertionError("the recording was not kept: " + Screens.latestToast());
        }
        video.findViewById(R.id.btn_upload).performClick();
        if (!waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.isFinishing() || ShadowDialog.getLatestDialog() instanceof AuthSuccessDialog;
            }
        })) throw new AssertionError("no answer to the video check");
        return video;
    }

    /** The camera's encoder: what it recorded is in the output file once recording stops. */
    @Implements(MediaRecorder.class)
    public static class RecordingCamera extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                byte[] frame = new byte[4096];
                System.arraycopy("\0\0\0\030ftypmp42".getBytes("ISO-8859-1"), 0, frame, 0, 12);
                for (int i = 0; i < 16; i++) out.write(frame);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
