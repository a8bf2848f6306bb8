// Part of the backend stand-in (see BackendServer): the identity check — status, the face-check sign,
// the result the app submits, the manual check — and the face-ID cloud service's four calls under
// /face/ (lip-reading digits, video with ID card, video with image, image with ID card). The face-ID
// answers come from what the request carries: the sign the backend issued, the digits it handed out,
// the video part, and the ID number and name compared with the identity on record for the account
// (BackendServer.setIdentity). /identify/add.do trusts the face-ID result recorded here, not the form,
// and checks the form's key (IdentifyKeyUtil's MD5 of uid, the shared salt and the similarity found).
// A failure carries the code of its kind (AuthFailedFragment's tips): -2 the face is not the ID card's,
// -3 the digits were not read, -4 no video arrived, -5 name and ID number do not belong together,
// -8 the ID number cannot be checked. The manual check's review is staff work: BackendServer.reviewIdentity.
package standin.backend;

import standin.backend.BackendServer.Fail;
import standin.backend.BackendServer.Raw;
import standin.backend.BackendServer.Req;
import standin.backend.Store.Account;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import static standin.backend.BackendServer.GSON;
import static standin.backend.BackendServer.obj;
import static standin.backend.BackendServer.route;

final class IdentifyApi {
    /** One face check the backend signed: who, the digits to read, and what the face-ID service found. */
    private static final class Check {
        int uid;
        String token;
        String validate;
        String idCard;
        String name;
        int live = -1;
        int compare = -1;
        int sim;
        String code = "-4";
        String liveMsg = "";
        String compareMsg = "";
    }

    /** The salt the app's IdentifyKeyUtil and the server share. */
    private static final String KEY_SALT = "YOUR_IDENTIFY_KEY_SALT";

    private static final Map<String, Check> bySign = new HashMap<>();
    private static final Map<String, String> signByToken = new HashMap<>();

    static void routes() {
        route("/identify/getStatus.do", r -> PayApi.authStatus(r.me()));
        route("/identify/getSign.do", IdentifyApi::sign);
        route("/identify/add.do", IdentifyApi::add);
        route("/identify/failReport.do", IdentifyApi::failReport);
        route("/identify/manual.do", IdentifyApi::manualInfo);
        route("/identify/addManual.do", IdentifyApi::addManual);
        route("/face/livegetfour", IdentifyApi::lipDigits);
        route("/face/idcardlivedetectfour", r -> videoCheck(r, true));
        route("/face/livedetectfour", r -> videoCheck(r, false));
        route("/face/idcardcompare", IdentifyApi::imageCompare);
    }

    static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static boolean certified(Account a) {
        return a.idStatus == 1 || a.idStatus == 3;
    }

    private static Object sign(Req r) throws Fail {
        Account me = r.me();
        if (certified(me)) throw new Fail("-09003", "你已通过认证");
        if (me.faceCount <= 0) throw new Fail("-09001", "认证次数已用完，请购买认证服务");
        Check c = new Check();
        c.uid = me.uid;
        c.token = Store.token();
        String sign = Store.token();
        bySign.put(sign, c);
        signByToken.put(c.token, sign);
        return obj("bucket", "remarry-identify", "token", c.token, "sign", sign);
    }

    /** Uses one attempt; passes when the face-ID service found a live face matching this ID number and name. */
    private static Object add(Req r) throws Fail {
        Account me = r.me();
        String sign = signByToken.get(r.s("token"));
        Check c = sign == null ? null : bySign.get(sign);
        if (c == null || c.uid != me.uid) throw new Fail("-09002", "认证信息已失效，请重新认证");
        if (c.live == -1) throw new Fail("-09004", "请先完成视频认证");
        if (me.faceCount <= 0) throw new Fail("-09001", "认证次数已用完，请购买认证服务");
        if (!md5(me.uid + KEY_SALT + c.sim).equals(r.s("sign"))) throw new Fail("-09005", "认证数据校验失败");
        signByToken.remove(c.token);
        bySign.remove(sign);
        me.faceCount--;
        boolean same = r.s("idCard").equals(c.idCard) && r.s("realName").equals(c.name);
        boolean ok = c.live == 0 && c.compare == 0 && same;
        me.realName = r.s("realName");
        me.idCard = r.s("idCard").toUpperCase();
        if (ok) me.idStatus = 1;
        String reason = ok ? "" : c.live != 0 ? c.liveMsg : c.compare != 0 ? c.compareMsg : "提交的信息与视频认证不一致";
        String code = ok ? "0" : c.live != 0 || c.compare != 0 ? c.code : "-5";
        return obj("success", ok, "remindFaceDetectCount", me.faceCount, "code", code, "failReason", reason);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object failReport(Req r) throws Fail {
        Store.reports.add(obj("kind", "identifyFail", "from", r.me().uid, "realName", r.s("realName"),
                "idCard", r.s("idCard"), "liveStatus", r.i("liveStatus"), "compareStatus", r.i("compareStatus"),
                "compareMsg", r.s("compareMsg"), "sim", r.i("sim"), "videoUrl", r.s("videoUrl"),
                "content", r.s("realName") + " " + r.s("idCard") + " " + r.s("compareMsg") + " " + r.s("videoUrl")));
        return null;
    }

    private static Object manualInfo(Req r) throws Fail {
        Account me = r.me();
        return obj("status", me.idStatus, "title", "人工认证",
                "tips", BackendServer.list("请上传身份证正面照片", "请上传手持身份证的照片", "审核将在1-3个工作日内完成"),
                "idCardPicUrl", photoUrl(me.idCardPicUrl), "handIdCardPicUrl", photoUrl(me.handIdCardPicUrl));
    }

    private static String photoUrl(String name) {
        return name == null || name.isEmpty() ? null : BackendServer.baseUrl + "photo/" + name;
    }

    /**
     * Puts the account in the manual review (status 2); the review itself is staff work outside. A
     * photo, name or ID number left out keeps the one the account gave before (a refused check sent
     * again, or a face check that failed).
     */
    private static Object addManual(Req r) throws Fail {
        Account me = r.me();
        if (certified(me)) throw new Fail("-09003", "你已通过认证");
        if (r.s("idCardPicUrl").isEmpty() && r.s("handIdCardPicUrl").isEmpty()) throw new Fail("-09011", "请上传身份证照片");
        String name = r.s("realName").isEmpty() ? me.realName : r.s("realName");
        String idCard = r.s("idCard").isEmpty() ? me.idCard : r.s("idCard");
        if (name == null || name.isEmpty()) throw new Fail("-09012", "请填写真实姓名");
        if (idCard == null || !validIdCard(idCard)) throw new Fail("-09013", "身份证号码不正确");
        if (!r.s("idCardPicUrl").isEmpty()) me.idCardPicUrl = r.s("idCardPicUrl");
        if (!r.s("handIdCardPicUrl").isEmpty()) me.handIdCardPicUrl = r.s("handIdCardPicUrl");
        me.realName = name;
        me.idCard = idCard.toUpperCase();
        me.idStatus = 2;
        return null;
    }

    /** The staff's decision on a manual check under review: passed (3) or refused (-3). */
    static boolean review(Account a, boolean passed) {
        if (a == null || a.idStatus != 2) return false;
        a.idStatus = passed ? 3 : -3;
        return true;
    }

    // ---- the face-ID cloud service ----

    private static Raw face(int code, String message, Map<String, Object> data) {
        return new Raw("application/json;charset=UTF-8",
                GSON.toJson(obj("code", code, "message", message, "data", data)).getBytes(StandardCharsets.UTF_8));
    }

    private static Object lipDigits(Req r) {
        Check c = bySign.get(String.valueOf(r.authorization));
        if (c == null) return face(-1, "签名无效", obj());
        c.validate = Store.digits(4);
        return face(0, "OK", obj("validate_data", c.validate));
    }

    /** The ID number and name against the identity on record for the account. */
    private static void compare(Check c, String idCard, String name) {
        Account a = Store.accounts.get(c.uid);
        c.idCard = idCard;
        c.name = name;
        if (a.trueIdCard == null) {
            c.compare = -1;
            c.sim = 0;
            c.code = "-8";
            c.compareMsg = "无法核验该身份证信息";
        } else if (!a.trueIdCard.equalsIgnoreCase(idCard)) {
            c.compare = 1;
            c.sim = 12;
            c.code = "-2";
            c.compareMsg = "身份证号与本人不符";
        } else if (!a.trueName.equals(name)) {
            c.compare = 2;
            c.sim = 0;
            c.code = "-5";
            c.compareMsg = "姓名与身份证号不符";
        } else {
            c.compare = 0;
            c.sim = 92;
            c.compareMsg = "比对通过";
        }
    }

    private static Object videoCheck(Req r, boolean withIdCard) {
        String sign = String.valueOf(r.authorization);
        Check c = bySign.get(sign);
        if (c == null) return face(-1, "签名无效", obj());
        byte[] video = r.files.get("video");
        if (video == null || video.length == 0) {
            c.live = 1;
            c.code = "-4";
            c.liveMsg = "没有收到视频";
        } else if (c.validate == null || !c.validate.equals(r.s("validate_data"))) {
            c.live = 2;
            c.code = "-3";
            c.liveMsg = "唇语验证未通过";
        } else {
            c.live = 0;
            c.liveMsg = "活体检测通过";
        }
        if (c.live != 0) {
            c.compare = -1;
            c.sim = 0;
            c.compareMsg = "活体检测未通过";
        } else if (withIdCard) {
            compare(c, r.s("idcard_number"), r.s("idcard_name"));
        } else {
            byte[] card = r.files.get("card");
            boolean compared = "true".equals(r.s("compare_flag")) && card != null && card.length > 0;
            c.compare = compared ? 0 : -1;
            c.sim = compared ? 85 : 0;
            c.compareMsg = compared ? "比对通过" : "没有对比照片";
        }
        String photo = BackendServer.baseUrl + "photo/face_" + sign.substring(0, Math.min(8, sign.length())) + ".jpg";
        return face(0, "OK", obj("live_status", c.live, "live_msg", c.liveMsg, "compare_status", c.compare,
                "compare_msg", c.compareMsg, "sim", c.sim, withIdCard ? "video_photo" : "photo", photo));
    }

    private static Object imageCompare(Req r) {
        Check c = bySign.get(String.valueOf(r.authorization));
        if (c == null) return face(-1, "签名无效", obj());
        byte[] image = r.files.get("image");
        if (r.s("url").isEmpty() && (image == null || image.length == 0)) return face(-2, "没有收到照片", obj());
        compare(c, r.s("idcard_number"), r.s("idcard_name"));
        return face(0, "OK", obj("session_id", r.s("session_id"), "similarity", c.sim));
    }
}
