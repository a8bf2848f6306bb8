// Part of the backend stand-in (see BackendServer): what the chat screens ask the backend (the users
// behind instant-messaging sessions, the chat window's question-and-answer state, answers and likes),
// sensitive words, red dots, visitors and reports. The messages themselves travel through instant
// messaging, not through here.
package standin.backend;

import com.google.gson.reflect.TypeToken;

import standin.backend.BackendServer.Fail;
import standin.backend.BackendServer.Req;
import standin.backend.Store.Account;
import standin.backend.Store.Visit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.backend.BackendServer.GSON;
import static standin.backend.BackendServer.obj;
import static standin.backend.BackendServer.route;

final class ChatApi {
    static void routes() {
        route("/chat/listDetail.do", ChatApi::listDetail);
        route("/chat/initWindow.do", ChatApi::initWindow);
        route("/qa/answer.do", ChatApi::answer);
        route("/qa/express.do", ChatApi::express);
        route("/chat/sensitives.do", r -> obj("wordList", new ArrayList<>(Store.SENSITIVE_WORDS)));
        route("/chat/getRedDots.do", r -> obj("praiseDot", r.me().praiseDot, "recentVisitor", newVisitors(r.me())));
        route("/chat/visit.do", ChatApi::visit);
        route("/chat/listRecentVisitors.do", ChatApi::visitors);
        route("/user/report.do", r -> report(r, "user", Store.user(r.i("objUid")).uid, ""));
        route("/badInfo/report.do", ChatApi::badInfo);
    }

    private static int newVisitors(Account me) {
        int n = 0;
        for (Visit v : me.visitors.values()) if (v.hasNew) n++;
        return n;
    }

    private static boolean likeEachOther(Account a, Account b) {
        return a.likes(b.uid) && b.likes(a.uid);
    }

    /** The users behind the given instant-messaging session ids (a JSON array or a comma list). */
    private static Object listDetail(Req r) throws Fail {
        Account me = r.me();
        List<Map<String, Object>> details = new ArrayList<>();
        for (String id : r.s("sessionIds").replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (id.isEmpty()) continue;
            Account o = Store.byAccId(id);
            if (o == null) {
                details.add(obj("sessionId", id, "isExist", false));
                continue;
            }
            details.add(obj("uid", o.uid, "sessionId", o.accId, "nickname", o.str("nickname"), "avatar", o.avatar(),
                    "isExist", true, "isOnline", o.online(), "readable", me.vip, "isDivorceVip", o.vip,
                    "isLikeEachOther", likeEachOther(me, o)));
        }
        return obj("recentVisitor", newVisitors(me), "details", details);
    }

    /** The other user's questions with their options; a non-VIP can neither read nor send freely. */
    private static Object initWindow(Req r) throws Fail {
        Account me = r.me();
        Account o = Store.user(r.i("objId"));
        List<Map<String, Object>> qas = new ArrayList<>();
        for (int id : o.questionIds) {
            Object[] q = Store.mateQuestion(id);
            List<Map<String, Object>> options = new ArrayList<>();
            String[] texts = (String[]) q[2];
            for (int i = 0; i < texts.length; i++) options.add(obj("aId", String.valueOf(i + 1), "aContent", texts[i]));
            qas.add(obj("qId", String.valueOf(id), "qContent", q[1], "answers", options));
        }
        // The guide's text comes along also before they like each other: the window shows it when
        // a like (qa/express.do) makes them mutual while it is open.
        return obj("hasAnswered", me.qaAnswers.containsKey(o.uid), "sendable", me.vip, "readable", me.vip,
                "isLikeEachOther", likeEachOther(me, o), "likeEachOtherContent", "你们互相喜欢了，开始聊天吧", "QAs", qas);
    }

    /** My answers to every question of the other user; both sides get the answer card. */
    private static Object answer(Req r) throws Fail {
        Account me = r.me();
        Account o = Store.user(r.i("objId"));
        List<Map<String, String>> given;
        try {
            given = GSON.fromJson(r.s("answers"), new TypeToken<List<Map<String, String>>>() {
            }.getType());
        } catch (RuntimeException e) {
            given = null;
        }
        if (given == null || given.size() != o.questionIds.size() || given.isEmpty()) {
            throw new Fail("-09101", "请回答全部问题");
        }
        List<Map<String, String>> qas = new ArrayList<>();
        for (Map<String, String> g : given) {
            Object[] q = Store.mateQuestion(Store.ints(g.get("qId")).isEmpty() ? 0 : Store.ints(g.get("qId")).get(0));
            int a = Store.ints(g.get("aId")).isEmpty() ? 0 : Store.ints(g.get("aId")).get(0);
            if (q == null || !o.questionIds.contains((Integer) q[0]) || a < 1 || a > ((String[]) q[2]).length) {
                throw new Fail("-09102", "答案无效");
            }
            Map<String, String> qa = new java.util.LinkedHashMap<>();
            qa.put("q", (String) q[1]);
            qa.put("a", ((String[]) q[2])[a - 1]);
            qas.add(qa);
        }
        me.qaAnswers.put(o.uid, qas);
        return obj("oldContent", me.str("nickname") + "回答了你的问题",
                "myMsgContent", GSON.toJson(obj("title", "我回答了TA的问题", "QAs", qas)),
                "objMsgContent", GSON.toJson(obj("title", "TA回答了你的问题", "QAs", qas)));
    }

    /** My like (1) or dislike (0) of the other user's answers to my questions. */
    private static Object express(Req r) throws Fail {
        Account me = r.me();
        Account o = Store.user(r.i("objId"));
        int status = r.i("status", -1);
        if (status != 0 && status != 1) throw new Fail("-09103", "操作无效");
        if (!o.qaAnswers.containsKey(me.uid)) throw new Fail("-09104", "对方还没有回答你的问题");
        me.express.put(o.uid, status);
        boolean each = likeEachOther(me, o);
        String like = status == 1 ? "喜欢你的回答" : "不太认同你的回答";
        String eachText = each ? "你们互相喜欢了，开始聊天吧" : "";
        return obj("isLikeEachOther", each, "likeEachOtherContent", eachText, "oldContent", me.str("nickname") + like,
                "myMsgContent", GSON.toJson(obj("title", "我对TA的回答表了态", "likeContent", status == 1 ? "喜欢" : "不喜欢",
                        "likeStatus", status, "imContent", like, "isLikeEachOther", each ? 1 : 0, "likeEachOtherContent", eachText)),
                "objMsgContent", GSON.toJson(obj("title", "TA对你的回答表了态", "likeContent", status == 1 ? "喜欢" : "不喜欢",
                        "likeStatus", status, "imContent", "TA" + like, "isLikeEachOther", each ? 1 : 0,
                        "likeEachOtherContent", eachText)));
    }

    // ---- visitors ----

    private static Object visit(Req r) throws Fail {
        Account me = r.me();
        Account o = Store.user(r.i("toUid"));
        if (o.uid == me.uid) return null;
        Visit v = o.visitors.computeIfAbsent(me.uid, k -> new Visit());
        v.count++;
        v.timestamp = System.currentTimeMillis();
        v.hasNew = true;
        notify(o, "{\"type\":3002}", me.str("nickname") + "看了你的资料");
        return null;
    }

    /**
     * A custom notification to the account through instant messaging (type 3002 makes the app read
     * its visitor count again); sent when the messaging stand-in runs in this process, else dropped.
     */
    private static void notify(Account to, String content, String apnsText) {
        try {
            Class.forName("com.netease.nimlib.server.NimServer")
                    .getMethod("sendCustomNotification", String.class, String.class, String.class, String.class)
                    .invoke(null, "10000@system.example", to.accId, content, apnsText);
        } catch (ReflectiveOperationException | LinkageError e) {
            // no messaging server here
        }
    }

    /** Who opened my profile, newest first; the page read loses its "new" mark. */
    private static Object visitors(Req r) throws Fail {
        Account me = r.me();
        List<Map.Entry<Integer, Visit>> all = new ArrayList<>(me.visitors.entrySet());
        all.sort(Comparator.comparingLong((Map.Entry<Integer, Visit> e) -> -e.getValue().timestamp));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Integer, Visit> e : BackendServer.page(all, r.i("pageNo"), r.i("pageSize"))) {
            Account o = Store.accounts.get(e.getKey());
            Visit v = e.getValue();
            out.add(obj("uid", o.uid, "nickname", o.str("nickname"), "avatar", o.avatar(), "viewCount", v.count,
                    "advantageInfos", ProfileApi.advantages(o), "viewTimestamp", v.timestamp,
                    "isLikeEachOther", likeEachOther(me, o), "hasNew", v.hasNew, "isDivorcerVip", o.vip));
            v.hasNew = false;
        }
        return obj("visitors", out);
    }

    // ---- reports ----

    private static Object badInfo(Req r) throws Fail {
        if (r.s("content").isEmpty()) throw new Fail("-09201", "请填写举报内容");
        if (!r.s("phone").matches("1\\d{10}")) throw new Fail("-05001", "请输入正确的手机号");
        return report(r, "badInfo", r.i("uid"), r.s("type") + "|" + r.s("name") + "|" + r.s("phone") + "|" + r.s("content"));
    }

    private static Object report(Req r, String kind, int target, String content) throws Fail {
        Store.reports.add(obj("kind", kind, "from", r.me().uid, "target", target, "content", content,
                "time", System.currentTimeMillis()));
        return null;
    }
}
