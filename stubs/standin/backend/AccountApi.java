// Part of the backend stand-in (see BackendServer): accounts — registration with SMS code, login and
// its helper data, the captcha image, find/modify password, change phone, the basic and guide profile
// fills, settings (version, push hours) and the logs the app reports.
package standin.backend;

import standin.backend.BackendServer.Fail;
import standin.backend.BackendServer.Raw;
import standin.backend.BackendServer.Req;
import standin.backend.Store.Account;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.backend.BackendServer.obj;
import static standin.backend.BackendServer.route;

final class AccountApi {
    /** Tokens handed out by the password and phone checks: token -> "purpose:phone". */
    private static final Map<String, String> tokens = new HashMap<>();

    static void routes() {
        route("/register/phoneRegister.do", AccountApi::phoneRegister);
        route("/register/verifyPhone.do", AccountApi::verifyPhone);
        route("/register/registerUser.do", AccountApi::registerUser);
        route("/login/phoneLogin.do", AccountApi::phoneLogin);
        route("/login/loginHelper.do", AccountApi::loginHelper);
        route("/login/imInfo.do", r -> obj("accId", r.me().accId, "token", r.me().imToken));
        route("/codeImg/getCodeImg.do", AccountApi::captcha);
        route("/password/sendModifyCode.do", AccountApi::findPwdSendCode);
        route("/password/checkModifyCode.do", AccountApi::findPwdCheckCode);
        route("/password/checkPassword.do", AccountApi::checkPassword);
        route("/password/modify.do", AccountApi::modifyPassword);
        route("/phone/checkImageCode.do", AccountApi::phoneCheckImageCode);
        route("/phone/sendModifyCode.do", AccountApi::phoneSendCode);
        route("/phone/modify.do", AccountApi::modifyPhone);
        route("/user/randomNickname.do", AccountApi::randomNickname);
        route("/user/fillbirthplace.do", AccountApi::fillBirthplace);
        route("/user/fillRemarriagePlan.do", AccountApi::fillRemarriagePlan);
        route("/user/fillUserInfo.do", AccountApi::fillUserInfo);
        route("/setting/newVersion.do", AccountApi::newVersion);
        route("/setting/pushInfo.do", r -> obj("startTime", r.me().pushStart, "endTime", r.me().pushEnd, "status", r.me().pushStatus));
        route("/setting/maskPush.do", AccountApi::maskPush);
        route("/log/", AccountApi::viewLog);
        route("/chat/error.do", r -> errorLog("im", r));
        route("/cos/error.do", r -> errorLog("cos", r));
        route("/download/remarry.apk", AccountApi::download);
    }

    // ---- registration and login ----

    static String validPhone(Req r, String key) throws Fail {
        String phone = r.s(key);
        if (!phone.matches("1\\d{10}")) throw new Fail("-05001", "请输入正确的手机号");
        return phone;
    }

    private static void validPassword(String password) throws Fail {
        if (password.length() < 6 || password.length() > 20) throw new Fail("-05004", "密码长度为6-20位");
    }

    private static Object phoneRegister(Req r) throws Fail {
        String phone = validPhone(r, "phone");
        if (Store.byPhone(phone) != null) throw new Fail("-05003", "该手机号已注册，请直接登录");
        validPassword(r.s("password"));
        r.session.regPhone = phone;
        r.session.regPassword = r.s("password");
        r.session.verifiedPhone = null;
        Store.sendSms("register", phone);
        return null;
    }

    /** A matching code creates the account with the password of this session's registration. */
    private static Object verifyPhone(Req r) throws Fail {
        String phone = validPhone(r, "phone");
        if (Store.byPhone(phone) != null) throw new Fail("-05003", "该手机号已注册，请直接登录");
        if (!phone.equals(r.session.regPhone)) throw new Fail("-05005", "请先获取验证码");
        if (!Store.checkSms("register", phone, r.s("verifyCode"))) throw new Fail("-05007", "验证码错误");
        Account a = new Account(Store.nextUid++, phone, r.session.regPassword);
        Store.accounts.put(a.uid, a);
        r.session.verifiedPhone = phone;
        return null;
    }

    private static Object registerUser(Req r) throws Fail {
        String phone = validPhone(r, "phone");
        if (!phone.equals(r.session.verifiedPhone)) throw new Fail("-05008", "请先验证手机号");
        Account a = Store.byPhone(phone);
        if (a == null || a.basicDone) throw new Fail("-05003", "该手机号已注册，请直接登录");
        int gender = r.i("gender", -1);
        if (gender != 0 && gender != 1) throw new Fail("-05010", "请选择性别");
        String nickname = r.s("nickname");
        if (nickname.isEmpty() || nickname.length() > 12) throw new Fail("-05011", "昵称为1-12个字");
        if (Store.sensitiveWordIn(nickname) != null) throw new Fail("-05011", "昵称包含敏感词");
        try {
            if (LocalDate.parse(r.s("birthday")).plusYears(18).isAfter(LocalDate.now())) {
                throw new Fail("-05012", "未满18岁不能注册");
            }
        } catch (DateTimeParseException e) {
            throw new Fail("-05012", "请填写正确的生日");
        }
        for (String k : new String[]{"gender", "maritalStatus", "workCity", "height", "education", "salary"}) {
            a.p.put(k, r.i(k));
        }
        a.p.put("birthday", r.s("birthday"));
        a.p.put("nickname", nickname);
        a.basicDone = true;
        return null;
    }

    private static Object phoneLogin(Req r) throws Fail {
        String phone = validPhone(r, "phone");
        Account a = Store.byPhone(phone);
        if (a == null) throw new Fail("-05015", "该手机号未注册");
        if (!a.password.equals(r.p.get("password"))) throw new Fail("-05016", "密码错误，请重新输入");
        for (Store.Session s : Store.sessions.values()) { // one device at a time: the others' sessions end ("-00003")
            if (s != r.session && s.uid == a.uid) s.uid = 0;
        }
        r.session.uid = a.uid;
        a.imToken = Store.token();
        return null;
    }

    private static Object loginHelper(Req r) throws Fail {
        Account a = r.me();
        return obj("token", a.imToken, "uid", a.uid, "sensitiveVersion", 1, "accId", a.accId,
                "gender", a.num("gender"), "age", a.age(), "nickname", a.str("nickname"), "avatar", a.avatar(),
                "sensitiveSwitch", true, "canLookPhotos", a.vip || !a.pictures.isEmpty(),
                "maritalStatus", a.num("maritalStatus"), "needRemarriagePlan", !a.p.containsKey("remarriagePlan"),
                "needBirthplace", a.num("birthplace") <= 0, "isDivorceVip", a.vip, "identifyFailReport", true,
                "needFillUserInfo", !a.extraDone, "chatListDocumentsVip", documents(true),
                "chatListDocumentsNotVip", documents(false), "identify", PayApi.authStatus(a), "recommendPageType", 0);
    }

    /**
     * The chat list's summary texts per custom message type (sendType: 0 text, 1 declare, 2 answer,
     * 3 express) and side (folder 1 mine, 2 theirs; the app puts 他/她 before the other side's).
     */
    private static List<Map<String, Object>> documents(boolean vip) {
        String[][] rows = {
                {"0", "2", vip ? "给你发来一条消息" : "给你发来一条消息，开通会员查看"},
                {"1", "2", "对你心动了"}, {"1", "1", "你对TA心动了"},
                {"2", "2", vip ? "回答了你的问题" : "回答了你的问题，开通会员查看"}, {"2", "1", "你回答了TA的问题"},
                {"3", "2", vip ? "对你的回答表了态" : "对你的回答表了态，开通会员查看"}, {"3", "1", "你对TA的回答表了态"}};
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] row : rows) {
            out.add(obj("sendType", Integer.parseInt(row[0]), "folder", Integer.parseInt(row[1]), "content", row[2]));
        }
        return out;
    }

    // ---- captcha, find password, modify password ----

    private static Object captcha(Req r) {
        r.session.captcha = Store.digits(4);
        Store.lastCaptcha = r.session.captcha;
        return new Raw("image/png", Png.captcha(r.session.captcha));
    }

    /** The captcha of this session must match; it is good for one check. */
    private static void checkCaptcha(Req r, String code) throws Fail {
        String expected = r.session.captcha;
        r.session.captcha = null;
        if (code.isEmpty()) throw new Fail("-05007", "请输入图片验证码");
        if (!code.equals(expected)) throw new Fail("-05009", "图片验证码错误");
    }

    private static String issue(String purpose, String phone) {
        String t = Store.token();
        tokens.put(t, purpose + ":" + phone);
        return t;
    }

    private static boolean holds(String token, String purpose, String phone) {
        return !token.isEmpty() && (purpose + ":" + phone).equals(tokens.get(token));
    }

    /** First send needs the captcha; a resend shows the token of the earlier send instead. */
    private static Object findPwdSendCode(Req r) throws Fail {
        String phone = validPhone(r, "phone");
        if (Store.byPhone(phone) == null) throw new Fail("-05013", "该手机号未注册");
        if (!holds(r.s("token"), "findSend", phone)) checkCaptcha(r, r.s("imgCode"));
        Store.sendSms("password", phone);
        return obj("token", issue("findSend", phone));
    }

    private static Object findPwdCheckCode(Req r) throws Fail {
        String phone = validPhone(r, "phone");
        if (!Store.checkSms("password", phone, r.s("phoneCode"))) throw new Fail("-05007", "验证码错误");
        return obj("smsCheckToken", issue("smsChecked", phone));
    }

    private static Object checkPassword(Req r) throws Fail {
        Account a = r.me();
        if (!a.phone.equals(r.s("phone"))) throw new Fail("-05013", "手机号与当前账号不符");
        if (!a.password.equals(r.p.get("password"))) throw new Fail("-05006", "原密码错误");
        return obj("pwdCheckToken", issue("pwdChecked", a.phone));
    }

    /** Sets the new password after an SMS check (find password) or a password check (modify password). */
    private static Object modifyPassword(Req r) throws Fail {
        String phone = validPhone(r, "phone");
        Account a = Store.byPhone(phone);
        if (a == null) throw new Fail("-05013", "该手机号未注册");
        String sms = r.s("smsCheckToken"), pwd = r.s("pwdCheckToken");
        if (!holds(sms, "smsChecked", phone) && !holds(pwd, "pwdChecked", phone)) {
            throw new Fail("-05014", "验证已失效，请重新验证");
        }
        validPassword(r.s("pwd"));
        a.password = r.s("pwd");
        tokens.remove(sms);
        tokens.remove(pwd);
        return null;
    }

    // ---- change phone ----

    private static Object phoneCheckImageCode(Req r) throws Fail {
        Account a = r.me();
        if (!a.phone.equals(r.s("phone"))) throw new Fail("-05013", "手机号与当前账号不符");
        checkCaptcha(r, r.s("imgCode"));
        return obj("token", issue("phoneChecked", a.phone));
    }

    private static Object phoneSendCode(Req r) throws Fail {
        Account a = r.me();
        if (!holds(r.s("token"), "phoneChecked", a.phone) || !a.phone.equals(r.s("phone"))) {
            throw new Fail("-05014", "验证已失效，请重新验证");
        }
        String newPhone = validPhone(r, "newPhone");
        if (Store.byPhone(newPhone) != null) throw new Fail("-05003", "该手机号已注册");
        Store.sendSms("phone", newPhone);
        return obj("token", r.s("token"));
    }

    private static Object modifyPhone(Req r) throws Fail {
        Account a = r.me();
        String token = r.s("token"), newPhone = validPhone(r, "newPhone");
        if (!holds(token, "phoneChecked", a.phone) || !a.phone.equals(r.s("phone"))) {
            throw new Fail("-05014", "验证已失效，请重新验证");
        }
        if (Store.byPhone(newPhone) != null) throw new Fail("-05003", "该手机号已注册");
        if (!Store.checkSms("phone", newPhone, r.s("phoneCode"))) throw new Fail("-05007", "验证码错误");
        a.phone = newPhone;
        tokens.remove(token);
        return null;
    }

    // ---- profile fills ----

    /** Five nicknames of the gender's pool that no account uses yet. */
    private static Object randomNickname(Req r) {
        List<String> free = new ArrayList<>();
        for (String n : r.i("gender") == 1 ? Store.FEMALE_NAMES : Store.MALE_NAMES) {
            boolean used = false;
            for (Account a : Store.accounts.values()) used |= n.equals(a.p.get("nickname"));
            if (!used) free.add(n);
        }
        java.util.Collections.shuffle(free, Store.RND);
        return obj("nicknames", new ArrayList<>(free.subList(0, Math.min(5, free.size()))));
    }

    private static Object fillBirthplace(Req r) throws Fail {
        Account a = r.me();
        if (r.i("birthplace") <= 0) throw new Fail("-05020", "请选择籍贯");
        a.p.put("birthplace", r.i("birthplace"));
        return null;
    }

    private static Object fillRemarriagePlan(Req r) throws Fail {
        Account a = r.me();
        if (r.i("remarriagePlan", -1) < 0) throw new Fail("-05021", "请选择再婚计划");
        a.p.put("remarriagePlan", r.i("remarriagePlan"));
        return null;
    }

    /** The extra profile in one go; afterwards the account no longer needs filling. */
    private static Object fillUserInfo(Req r) throws Fail {
        Account a = r.me();
        List<Integer> questions = Store.ints(r.s("questionsId"));
        if (!questions.isEmpty()) ProfileApi.chooseQuestions(a, questions);
        for (String k : new String[]{"childCondition", "birthplace", "wantHouse", "remarriagePlan", "wantChild",
                "divorceYears", "hasCar", "hasHouse"}) {
            if (r.p.containsKey(k)) a.p.put(k, r.i(k));
        }
        // JSON null (the app's "no children") is no child list
        if (!r.s("childDetail").isEmpty() && !r.s("childDetail").equals("null")) a.p.put("children", ProfileApi.value(r.s("childDetail")));
        if (!r.s("divorceReasonLabel").isEmpty()) a.p.put("divorceReasonLabels", Store.ints(r.s("divorceReasonLabel")));
        if (!r.s("divorceReasonDetail").isEmpty()) ProfileApi.setDivorceDetail(a, r.s("divorceReasonDetail"));
        ProfileApi.addPictures(a, ProfileApi.names(r.s("photos")), false);
        a.extraDone = true;
        return null;
    }

    // ---- settings ----

    private static Object newVersion(Req r) {
        boolean newer = compareVersions(Store.latestVersion, r.s("currentVersionName")) > 0;
        return obj("hasNewVersion", newer, "isForceUpgrade", newer && Store.forceUpgrade,
                "newVersionName", Store.latestVersion, "upgradeInfo", newer ? Store.upgradeInfo : "",
                "downloadUrl", newer ? BackendServer.baseUrl + "download/remarry.apk" : "");
    }

    static int compareVersions(String a, String b) {
        List<Integer> x = Store.ints(a.replace('.', ' ')), y = Store.ints(b.replace('.', ' '));
        for (int i = 0; i < Math.max(x.size(), y.size()); i++) {
            int d = (i < x.size() ? x.get(i) : 0) - (i < y.size() ? y.get(i) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** The published version's package (a stand-in file of the version's name, large enough to show progress). */
    private static Object download(Req r) {
        byte[] apk = new byte[256 * 1024];
        byte[] name = ("remarry " + Store.latestVersion).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        for (int i = 0; i < apk.length; i++) apk[i] = name[i % name.length];
        return new Raw("application/vnd.android.package-archive", apk);
    }

    private static Object maskPush(Req r) throws Fail {
        Account a = r.me();
        String start = r.s("startTime"), end = r.s("endTime");
        if (!start.matches("([01]\\d|2[0-3]):[0-5]\\d") || !end.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
            throw new Fail("-05030", "请选择正确的时间");
        }
        a.pushStart = start;
        a.pushEnd = end;
        a.pushStatus = r.i("status");
        return null;
    }

    // ---- logs ----

    private static Object viewLog(Req r) {
        Store.logs.add(new HashMap<>(r.p));
        return null;
    }

    private static Object errorLog(String kind, Req r) {
        Map<String, String> entry = new HashMap<>();
        entry.put("kind", kind);
        entry.put("errorInfo", r.s("errorInfo"));
        entry.put("uid", String.valueOf(r.session.uid));
        Store.logs.add(entry);
        System.out.println("[backend stand-in] " + kind + " error reported: " + r.s("errorInfo"));
        return null;
    }
}
