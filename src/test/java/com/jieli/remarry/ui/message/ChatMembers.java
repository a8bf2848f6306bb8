package com.jieli.remarry.ui.message;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.im.custom.message.CustomMessageFactory;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.LoginService;
import com.jieli.remarry.retrofit.services.ManualAuthService;
import com.jieli.remarry.retrofit.services.PayService;
import com.jieli.remarry.retrofit.services.UserService;
import com.jieli.remarry.settings.notify.CommonPrefs;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.register_login.entity.LoginHelperEntity;
import com.netease.nimlib.server.NimServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * The accounts of a chat test, made for the run through the app's own services the way the
 * register, profile, identity and payment screens send them, and the app opened as one of them.
 * Another account's own device is played by {@link OtherDevice}, a second HTTP client.
 */
public final class ChatMembers {

    public static final String PASSWORD = "secret12";

    public final String phone;
    public final String nickname;
    public int uid;
    public String accId;

    private ChatMembers(String phone, String nickname) {
        this.phone = phone;
        this.nickname = nickname;
    }

    /**
     * A member with basic and extra profile (three mate questions: 1, 2 and 3), identity sent for
     * review, and, if vip, a paid membership order.
     */
    public static ChatMembers make(int gender, String nickname, boolean vip) {
        ChatMembers m = new ChatMembers(AndroidHost.newPhone(), nickname);
        AndroidHost.registerAccount(m.phone, PASSWORD, gender, nickname);
        LoginService login = RetrofitClient.create2(AndroidHost.app(), LoginService.class);
        check(login.phoneLogin(m.phone, PASSWORD).toBlocking().single());
        check(RetrofitClient.create2(AndroidHost.app(), UserService.class).fillUserInfo(0, 10100000, 1, "[1,2,3]",
                "", 1, 1, 2, 0, 1, "", "", "").toBlocking().single());
        check(RetrofitClient.create2(AndroidHost.app(), ManualAuthService.class).addManualAuth(
                "id.jpg", "hand.jpg", "张三", "11010519491231002X").toBlocking().single());
        if (vip) {
            check(RetrofitClient.create2(AndroidHost.app(), PayService.class).createOrder(1, "android", 1, 1)
                    .toBlocking().single());
            assertTrue(BackendServer.markPaid(BackendServer.lastOrderId(m.phone)));
        }
        ZAResponse<LoginHelperEntity> helper = login.getLoginHelper().toBlocking().single();
        check(helper);
        m.uid = helper.data.uid;
        m.accId = helper.data.accId;
        return m;
    }

    private static void check(ZAResponse response) {
        if (response.isError) {
            throw new AssertionError(response.errorCode + " " + response.errorMessage);
        }
    }

    /**
     * A text message from one member to another through the messaging server, as the sender's app
     * sends it (ChatDetailActivity's text message).
     */
    public static void message(ChatMembers from, ChatMembers to, String text) {
        NimServer.sendMessage(from.accId, to.accId, text,
                CustomMessageFactory.createAttachment(CustomMessageFactory.buildTextContent(text)).toJson(true),
                from.nickname + ": " + text);
    }

    /** Opens the app from its launcher with this member's stored credentials, up to the main screen. */
    public MainActivity openApp() {
        CommonPrefs.getInstance().setFirstOpenApp(false);
        UserDataPrefs.getInstance().saveAccount(phone, PASSWORD);
        UserDataPrefs.getInstance().setAutoLogin(true);
        AndroidHost.launch();
        return (MainActivity) AndroidHost.follow(MainActivity.class, 10000);
    }

    /** Taps the message tab of the main screen and waits until its list or its empty view shows. */
    public static void openMessageTab(final MainActivity main) {
        main.findViewById(R.id.tab_message_rb).performClick();
        AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.rv_user) != null
                        && main.findViewById(R.id.rv_user).getVisibility() == View.VISIBLE;
            }
        }, 5000);
    }

    /** Waits until the activity shows the text. */
    public static boolean waitForText(final Activity activity, final String text, long ms) {
        return AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AndroidHost.visibleTexts(activity).contains(text);
            }
        }, ms);
    }

    /** The visible view under root that shows exactly this text. */
    public static View viewWithText(View root, String text) {
        List<View> found = new ArrayList<>();
        find(root, text, found);
        if (found.isEmpty()) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        return found.get(0);
    }

    private static void find(View view, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** The row of the list (a direct child of the list) that holds the view. */
    public static View rowOf(View view, View list) {
        View row = view;
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * The member's own phone: its own session at the backend stand-in, as the app on another device
     * holds one.
     */
    public static final class OtherDevice {
        private String cookie;

        public OtherDevice(ChatMembers member) {
            String reply = post("login/phoneLogin.do", "phone", member.phone, "password", PASSWORD);
            assertTrue(reply, reply.contains("\"isError\":false"));
        }

        /** Posts the form fields (name, value, ...) and returns the reply's JSON. */
        public String post(String path, String... fields) {
            try {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i + 1 < fields.length; i += 2) {
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8"))
                            .append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
                }
                HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(BackendServer.API_URL) + path).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                if (cookie != null) {
                    c.setRequestProperty("Cookie", cookie);
                }
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                String set = c.getHeaderField("Set-Cookie");
                if (set != null) {
                    cookie = set.split(";")[0];
                }
                try (InputStream in = c.getInputStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        bytes.write(buf, 0, n);
                    }
                    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
