// Part of the backend stand-in (see BackendServer): the user's profile as others and the user see it,
// profile editing, pictures (upload sign, saved names, the photos themselves), divorce reasons, mate
// questions and the people the user likes.
package standin.backend;

import com.google.gson.JsonParser;

import standin.backend.BackendServer.Fail;
import standin.backend.BackendServer.Raw;
import standin.backend.BackendServer.Req;
import standin.backend.Store.Account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.backend.BackendServer.obj;
import static standin.backend.BackendServer.route;

final class ProfileApi {
    static void routes() {
        route("/myInfo/myInfo.do", r -> visible(r.me(), null));
        route("/myInfo/edit.do", ProfileApi::editInfo);
        route("/myInfo/update.do", ProfileApi::update);
        route("/userinfo/info.do", r -> visible(Store.user(r.i("targetUid")), r.me()));
        route("/myInfo/listAllPictrue.do", r -> obj("pictures", pictures(r.me())));
        route("/cos/getPeriodEffectiveSign.do", ProfileApi::uploadSign);
        route("/user/savePicName.do", r -> addPictures(r.me(), names(r.s("picNames")), true));
        route("/photo/", r -> new Raw("image/png", Png.solid(r.path)));
        route("/divorce/getPreviousReason.do", ProfileApi::previousReason);
        route("/divorce/saveReason.do", r -> setDivorceDetail(r.me(), r.s("divorceReasonDetail")));
        route("/divorce/saveReasonLabel.do", ProfileApi::saveReasonLabel);
        route("/qa/listMateQuestion.do", r -> issueData(r.me()));
        route("/divorce/getPreviousMateQuestion.do", r -> issueData(r.me()));
        route("/divorce/saveChooseQuestion.do", r -> chooseQuestions(r.me(), Store.ints(r.s("questionsId"))));
        route("/myInfo/likeList.do", ProfileApi::likeList);
        route("/myInfo/hideLike.do", ProfileApi::hideLike);
    }

    /** What a viewer sees of an account (VisibleData; with viewer null, the account's own MyInfo). */
    static Map<String, Object> visible(Account a, Account viewer) {
        Map<String, Object> m = new LinkedHashMap<>(a.p);
        m.putIfAbsent("mateAgeLowerLimit", -1); // never set: no limit, and -1 per sibling kind: not set
        m.putIfAbsent("mateAgeUpperLimit", -1);
        m.putIfAbsent("brotherSister", BackendServer.list(-1, -1, -1, -1));
        boolean certified = a.idStatus == 1 || a.idStatus == 3;
        m.putAll(obj("uid", a.uid, "sessionId", a.accId, "nickname", a.str("nickname"), "avatar", a.avatar(),
                "age", a.age(), "pictures", pictures(a), "questions", questions(a.questionIds),
                "children", a.p.containsKey("children") ? a.p.get("children") : new ArrayList<>(),
                "isCertified", certified, "certifiedName", certified ? a.realName.charAt(0) + "**" : "",
                "auths", certified ? BackendServer.list(obj("authId", 1, "name", "实名认证", "icon", "",
                        "content", "已通过身份认证")) : new ArrayList<>(),
                "opinions", OpinionApi.opinionsOf(a, viewer), "online", a.online(), "isDivorceVip", a.vip,
                "declareStatus", viewer == null ? -1 : viewer.declares.getOrDefault(a.uid, -1),
                "hasAnswered", viewer != null && viewer.qaAnswers.containsKey(a.uid)));
        return m;
    }

    static List<String> advantages(Account a) {
        List<String> out = new ArrayList<>();
        if (a.age() > 0) out.add(a.age() + "岁");
        if (a.num("height") > 0) out.add(a.num("height") + "cm");
        if (a.idStatus == 1 || a.idStatus == 3) out.add("已实名");
        return out;
    }

    /** The account's pictures, the avatar first. */
    static List<Map<String, Object>> pictures(Account a) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> pic : a.pictures) {
            out.add(Boolean.TRUE.equals(pic.get("isAvatar")) ? 0 : out.size(), new LinkedHashMap<>(pic));
        }
        return out;
    }

    static List<Map<String, Object>> questions(List<Integer> ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int id : ids) out.add(obj("questionId", id, "content", Store.mateQuestion(id)[1]));
        return out;
    }

    /** A form value as the profile keeps it: a number, JSON (arrays, objects) or text. */
    static Object value(String v) {
        String t = v.trim();
        if (t.matches("-?\\d{1,9}")) return Integer.parseInt(t);
        if (t.startsWith("[") || t.startsWith("{")) {
            try {
                return JsonParser.parseString(t);
            } catch (RuntimeException e) {
                return v;
            }
        }
        return v;
    }

    /** Picture names from a JSON array or a list; a URL or path counts by its last part. */
    static List<String> names(String s) {
        List<String> out = new ArrayList<>();
        for (String n : s.replaceAll("[\\[\\]\"]", "").split(",")) {
            n = n.trim();
            if (!n.isEmpty()) out.add(n.substring(n.lastIndexOf('/') + 1));
        }
        return out;
    }

    /** Adds uploaded pictures (names the upload sign issued); asAvatar makes the first one the avatar. */
    static Object addPictures(Account a, List<String> names, boolean asAvatar) throws Fail {
        for (String name : names) {
            if (!a.issuedNames.contains(name)) throw new Fail("-07002", "图片不存在，请重新上传");
        }
        for (String name : names) {
            boolean known = false;
            for (Map<String, Object> pic : a.pictures) known |= name.equals(pic.get("uploadFileName"));
            if (known) continue;
            boolean avatar = a.avatar().isEmpty() || asAvatar && name.equals(names.get(0));
            if (avatar) setAvatar(a, -1);
            a.pictures.add(obj("allowAvatar", true, "auditStatus", 1, "isAvatar", avatar, "pictureId", Store.nextId++,
                    "pictureUrl", BackendServer.baseUrl + "photo/" + name, "uploadFileName", name));
        }
        return null;
    }

    private static void setAvatar(Account a, int pictureId) {
        for (Map<String, Object> pic : a.pictures) pic.put("isAvatar", pic.get("pictureId").equals(pictureId));
    }

    private static Object uploadSign(Req r) throws Fail {
        Account a = r.me();
        String suffix = r.s("suffix").replaceAll("[^A-Za-z0-9]", "");
        String name = a.uid + "_" + Store.token().substring(0, 12) + (suffix.isEmpty() ? "" : "." + suffix);
        a.issuedNames.add(name);
        return obj("sign", Store.token(), "bucket", "remarry", "filePath", "/photo/" + name, "fileName", name);
    }

    /** Changes left per account for the fields that may change only so often (uid -> field -> count). */
    private static final Map<Integer, Map<String, Integer>> CHANGES_LEFT = new HashMap<>();
    private static final String[][] LIMITED = {{"height", "height", "身高"}, {"education", "education", "学历"},
            {"child", "children", "子女情况"}};

    private static Map<String, Integer> changesLeft(Account a) {
        Map<String, Integer> left = CHANGES_LEFT.get(a.uid);
        if (left == null) {
            left = new HashMap<>();
            for (String[] f : LIMITED) left.put(f[0], 1);
            CHANGES_LEFT.put(a.uid, left);
        }
        return left;
    }

    private static Object editInfo(Req r) throws Fail {
        Account a = r.me();
        Map<String, Integer> left = changesLeft(a);
        return obj("audit", obj(
                        "nickNameAudit", obj("status", 1, "content", a.str("nickname"), "hasSet", a.p.containsKey("nickname")),
                        "divorceReasonAudit", obj("status", a.divorcePass, "content", a.divorceDetail,
                                "reason", a.divorceCause, "hasSet", !a.divorceDetail.isEmpty())),
                "change", obj("height", left.get("height"), "education", left.get("education"), "child", left.get("child")),
                "wantChild", String.valueOf(a.num("wantChild")), "children", a.p.get("children"),
                "pictures", pictures(a));
    }

    /** Saves the changed profile fields; pictures come as removePicIds, addPicUrls and toAvatarPicId. */
    private static Object update(Req r) throws Fail {
        Account a = r.me();
        Map<String, Integer> left = changesLeft(a);
        for (String[] f : LIMITED) {
            if (r.p.containsKey(f[1]) && left.get(f[0]) <= 0) throw new Fail("-05020", f[2] + "修改次数已用完");
        }
        if (r.p.containsKey("addPicUrls")) addPictures(a, names(r.s("addPicUrls")), false);
        List<Integer> removed = Store.ints(r.s("removePicIds"));
        for (Iterator<Map<String, Object>> it = a.pictures.iterator(); it.hasNext(); ) {
            if (removed.contains((Integer) it.next().get("pictureId"))) it.remove();
        }
        if (r.p.containsKey("toAvatarPicId")) setAvatar(a, r.i("toAvatarPicId"));
        if (a.avatar().isEmpty() && !a.pictures.isEmpty()) a.pictures.get(0).put("isAvatar", true);
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            String k = e.getKey();
            if (Arrays.asList("addPicUrls", "removePicIds", "toAvatarPicId", "childrenChange", "gender").contains(k)) continue;
            if (k.equals("nickName") || k.equals("nickname")) {
                String nickname = e.getValue().trim();
                if (nickname.isEmpty() || nickname.length() > 12) throw new Fail("-05011", "昵称为1-12个字");
                if (Store.sensitiveWordIn(nickname) != null) throw new Fail("-05011", "昵称包含敏感词");
                a.p.put("nickname", nickname);
            } else if (k.equals("divorceReasonDetail")) {
                setDivorceDetail(a, e.getValue());
            } else if (k.equals("questions")) {
                chooseQuestions(a, Store.ints(e.getValue()));
            } else {
                a.p.put(k, value(e.getValue()));
            }
        }
        for (String[] f : LIMITED) {
            if (r.p.containsKey(f[1])) left.put(f[0], left.get(f[0]) - 1);
        }
        return null;
    }

    // ---- divorce reasons and mate questions ----

    private static Object previousReason(Req r) throws Fail {
        Account a = r.me();
        Object labels = a.p.get("divorceReasonLabels");
        return obj("pass", a.divorcePass, "oldDetail", a.divorceDetail, "cause", a.divorceCause,
                "oldLabel", labels == null ? new ArrayList<Integer>() : labels);
    }

    /** A detail with a sensitive word is kept but not passed, with the cause. */
    static Object setDivorceDetail(Account a, String detail) throws Fail {
        if (detail.trim().isEmpty()) throw new Fail("-07020", "离婚原因不能为空");
        String word = Store.sensitiveWordIn(detail);
        a.divorceDetail = detail.trim();
        a.divorcePass = word == null ? 1 : -1;
        a.divorceCause = word == null ? "" : "包含敏感词“" + word + "”";
        if (word == null) a.p.put("divorceReasonDetail", a.divorceDetail);
        return null;
    }

    private static Object saveReasonLabel(Req r) throws Fail {
        List<Integer> labels = Store.ints(r.s("newLabel"));
        if (labels.isEmpty()) throw new Fail("-07021", "请至少选择一个原因");
        r.me().p.put("divorceReasonLabels", labels);
        return null;
    }

    private static Object issueData(Account a) {
        List<Integer> all = new ArrayList<>();
        for (Object[] q : Store.MATE_QUESTIONS) all.add((Integer) q[0]);
        return obj("hasSelected", new ArrayList<>(a.questionIds), "questions", questions(all),
                "mustChooseNum", Store.MUST_CHOOSE);
    }

    static Object chooseQuestions(Account a, List<Integer> ids) throws Fail {
        if (new java.util.HashSet<>(ids).size() != Store.MUST_CHOOSE) {
            throw new Fail("-07010", "请选择" + Store.MUST_CHOOSE + "个问题");
        }
        for (int id : ids) {
            if (Store.mateQuestion(id) == null) throw new Fail("-07011", "问题不存在");
        }
        a.questionIds.clear();
        a.questionIds.addAll(ids);
        return null;
    }

    // ---- people I like ----

    private static Object likeList(Req r) throws Fail {
        Account me = r.me();
        List<Map<String, Object>> out = new ArrayList<>();
        List<Integer> liked = new ArrayList<>(me.declares.keySet());
        for (Integer uid : me.express.keySet()) if (!liked.contains(uid)) liked.add(uid);
        Collections.reverse(liked);
        for (int uid : liked) {
            Account o = Store.accounts.get(uid);
            if (o == null || !me.likes(uid) || me.hiddenLikes.contains(uid)) continue;
            out.add(obj("uid", uid, "avatar", o.avatar(), "isLock", !me.vip, "isLikeEachOther", o.likes(me.uid),
                    "isDivorcerVip", o.vip, "nickname", o.str("nickname"),
                    "advantageInfos", advantages(o).toArray(new String[0]), "sessionId", o.accId));
        }
        return obj("divorcers", BackendServer.page(out, r.i("pageNo"), r.i("pageSize")));
    }

    private static Object hideLike(Req r) throws Fail {
        Account me = r.me();
        if (!me.likes(r.i("hideUid"))) throw new Fail("-07030", "该用户不在喜欢列表中");
        me.hiddenLikes.add(r.i("hideUid"));
        return null;
    }
}
