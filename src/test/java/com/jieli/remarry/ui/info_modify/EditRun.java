package com.jieli.remarry.ui.info_modify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.entity.UploadSignEntity;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.LoginService;
import com.jieli.remarry.retrofit.services.MyService;
import com.jieli.remarry.retrofit.services.QCloudService;
import com.jieli.remarry.retrofit.services.RegisterService;
import com.jieli.remarry.retrofit.services.UserService;
import com.jieli.remarry.settings.notify.CommonPrefs;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.info_modify.entity.UserExtraInfoEntity;
import com.jieli.remarry.ui.recommend.entity.VisibleData;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

/**
 * Accounts and moves for the profile-editing tests: accounts made through the app's own register,
 * login, extra-profile and photo services; the app started from its launcher; taps as a finger
 * makes them; and intents carried across screens in a parcel, as the system carries them.
 */
final class EditRun {

    static final String PASSWORD = "secret12";

    private EditRun() {
    }

    /**
     * A divorced account (basic profile: Beijing, 170 cm, education 3, salary 4) with photos
     * uploaded; with complete, also its extra profile (born in Guangzhou, a boy of 5, labels 1 and
     * 3, a divorce detail, questions 1 to 3). Returns its phone.
     */
    static String account(int gender, String nickname, boolean complete, int photos) {
        String phone = AndroidHost.newPhone();
        RegisterService register = RetrofitClient.create2(AndroidHost.app(), RegisterService.class);
        check(register.phoneRegister(phone, PASSWORD).toBlocking().single());
        check(register.phoneVerify(phone, BackendServer.lastSmsCode(phone)).toBlocking().single());
        check(register.register(phone, gender, 3, 10102001, "1980-05-06", 170, 3, 4, nickname).toBlocking().single());
        check(RetrofitClient.create2(AndroidHost.app(), LoginService.class).phoneLogin(phone, PASSWORD).toBlocking().single());
        if (complete) {
            check(RetrofitClient.create2(AndroidHost.app(), UserService.class).fillUserInfo(1, 10104100, 1, "[1,2,3]",
                    "[{\"index\":1,\"gender\":0,\"age\":5,\"cohabit\":1}]",
                    1, 1, 2, 1, 1, "[1,3]", "我们性格不合，经常吵架", "").toBlocking().single());
        }
        QCloudService cos = RetrofitClient.create2(AndroidHost.app(), QCloudService.class);
        JSONArray names = new JSONArray();
        for (int i = 0; i < photos; i++) {
            ZAResponse<UploadSignEntity> sign = cos.getQCloudSign("png").toBlocking().single();
            check(sign);
            names.put(sign.data.fileName);
        }
        if (photos > 0) {
            check(cos.savePicNames(names.toString()).toBlocking().single());
        }
        return phone;
    }

    private static void check(ZAResponse response) {
        if (response.isError) {
            throw new AssertionError(response.errorCode + " " + response.errorMessage);
        }
    }

    /** Starts the app from its launcher with the account's stored login; returns the main screen on the my tab. */
    static Activity startOnMyTab(String phone) {
        CommonPrefs.getInstance().setFirstOpenApp(false);
        UserDataPrefs.getInstance().saveAccount(phone, PASSWORD);
        UserDataPrefs.getInstance().setAutoLogin(true);
        AndroidHost.launch();
        Activity main = AndroidHost.follow(MainActivity.class, 10000);
        main.findViewById(R.id.tab_my_rb).performClick();
        return main;
    }

    /** From the launcher to the profile editor, by the my tab's edit entry. */
    static Activity openEditor(String phone) {
        startOnMyTab(phone).findViewById(R.id.ll_edit_profile).performClick();
        return loaded(AndroidHost.follow(UserInfoModifyActivity.class, 5000));
    }

    /** Lets the editor's loads arrive and the change counts apply. */
    static Activity loaded(Activity editor) {
        AndroidHost.runFor(300);
        idle(200);
        return editor;
    }

    /** Taps a row of the editor (confirming the change-count prompt if one comes) and opens its field editor. */
    static Activity openField(Activity editor, int rowId) {
        editor.findViewById(rowId).performClick();
        confirm();
        Activity detail = AndroidHost.start(carried(nextStarted()));
        AndroidHost.runFor(100);
        return detail;
    }

    /** Presses the confirm button of the dialog on screen, if any. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_confirm) != null) {
            dialog.findViewById(R.id.btn_confirm).performClick();
        }
    }

    /** The next activity the app asked for (failing when there is none). */
    static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = AndroidHost.nextStarted();
        if (next == null) {
            throw new AssertionError("no activity started");
        }
        return next;
    }

    /** The intent as the receiving screen gets it: written to a parcel and read back. */
    static Intent carried(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The field editor's confirm button in the header, tapped. */
    static void ok(Activity detail) {
        tap(detail.findViewById(R.id.rl_operation), 5, 5);
    }

    /** A finger put down at (x, y) in the view and lifted at once; the main looper then runs 600 ms. */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(600);
    }

    /** A slow drag from (x0, y0) to (x1, y1); the finger rests before it lifts, so nothing is flung. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(800);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The item at an adapter position of a photo grid. */
    static View cell(Activity activity, int position) {
        idle(50);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.photo_grid_view);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view of the type in the tree under view (depth first), or null. */
    static <T> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown in the tree under view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
                texts.add(((TextView) view).getText().toString().trim());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** The logged-in account's profile as the stand-in keeps it. */
    static VisibleData myInfo() {
        return RetrofitClient.create(AndroidHost.app(), MyService.class).getMyInfo().toBlocking().single().data;
    }

    static UserExtraInfoEntity editInfo() {
        return RetrofitClient.create(AndroidHost.app(), MyService.class).getMyEditInfo().toBlocking().single().data;
    }
}
