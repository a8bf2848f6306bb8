// Part of the backend stand-in (see BackendServer): opinion questions with their votes, the points
// users publish (text or voice) and the praises on them, all kept per account. A voice point holds
// the name of its uploaded file; replies give its address under /voice/, which serves the file from
// the cloud-upload stand-in's folder (remarry.cos.dir, bucket "remarry", path "photo/"). A new praise
// reaches the point's owner as instant-messaging notification type 3001 when the messaging
// stand-in runs in this process.
package standin.backend;

import standin.backend.BackendServer.Fail;
import standin.backend.BackendServer.Req;
import standin.backend.Store.Account;
import standin.backend.Store.Point;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.backend.BackendServer.obj;
import static standin.backend.BackendServer.page;
import static standin.backend.BackendServer.route;

final class OpinionApi {
    static void routes() {
        route("/opinion/index.do", OpinionApi::index);
        route("/opinion/moreQuestion.do", OpinionApi::moreQuestion);
        route("/opinion/detail.do", OpinionApi::detail);
        route("/opinion/morePoints.do", OpinionApi::morePoints);
        route("/opinion/agree.do", OpinionApi::agree);
        route("/opinion/praisePoint.do", OpinionApi::praise);
        route("/opinion/publishPoint.do", OpinionApi::publish);
        route("/opinion/removeRefuse.do", OpinionApi::removeRefuse);
        route("/opinion/myPoint.do", OpinionApi::myPoints);
        route("/opinion/myPraise.do", OpinionApi::myPraises);
        route("/voice/", OpinionApi::voiceFile);
    }

    /** What the app gets as a point's content: the text, or the address of the voice file. */
    private static String content(Point p) {
        return p.msgType == 2 ? BackendServer.baseUrl + "voice/" + p.content : p.content;
    }

    /** The uploaded voice file under /voice/<name>, or 404 when there is none. */
    private static Object voiceFile(Req r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        File root = new File(System.getProperty("remarry.cos.dir",
                new File(System.getProperty("java.io.tmpdir"), "remarry-cos").getPath()));
        File file = new File(new File(root, "remarry/photo"), name);
        try {
            if (!name.isEmpty() && file.isFile()) {
                return new BackendServer.Raw("audio/amr", Files.readAllBytes(file.toPath()));
            }
        } catch (IOException e) {
            // answered as missing
        }
        BackendServer.Raw missing = new BackendServer.Raw("text/plain", new byte[0]);
        missing.status = 404;
        return missing;
    }

    private static Object index(Req r) throws Fail {
        Account me = r.me();
        int praised = 0, mine = 0;
        for (Point p : Store.points) {
            if (p.uid == me.uid) {
                mine++;
                praised += p.praises.size();
            }
        }
        return obj("praiseDot", me.praiseDot, "myPraiseNum", praised, "myPointNum", mine);
    }

    private static Object[] question(int qid) throws Fail {
        Object[] q = Store.opinionQuestion(qid);
        if (q == null) throw new Fail("-08001", "问题不存在");
        return q;
    }

    private static int answerId(int qid, int index) {
        return qid * 10 + index + 1;
    }

    /** The question's answers with their votes; the last percentage makes the sum 100. */
    private static List<Map<String, Object>> answers(Object[] q) {
        String[] texts = (String[]) q[4];
        int[] votes = new int[texts.length];
        int total = 0;
        for (Account a : Store.accounts.values()) {
            Integer chosen = a.agrees.get((Integer) q[0]);
            for (int i = 0; i < texts.length; i++) {
                if (chosen != null && chosen == answerId((Integer) q[0], i)) {
                    votes[i]++;
                    total++;
                }
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        int given = 0;
        for (int i = 0; i < texts.length; i++) {
            int percent = total == 0 ? 0 : i == texts.length - 1 ? 100 - given : Math.round(votes[i] * 100f / total);
            given += percent;
            out.add(obj("answerId", answerId((Integer) q[0], i), "agreeNum", votes[i], "answerContent", texts[i],
                    "votePercent", percent, "index", i));
        }
        return out;
    }

    private static List<Point> shown(int qid, Account me) {
        List<Point> out = new ArrayList<>();
        for (Point p : Store.points) {
            if (p.questionId == qid && (p.status == 1 || p.uid == me.uid)) out.add(0, p);
        }
        return out;
    }

    static Map<String, Object> point(Point p, Account viewer) {
        Account owner = Store.accounts.get(p.uid);
        return obj("pointId", p.pointId, "content", content(p), "msgType", p.msgType, "duration", p.duration,
                "hasPraise", viewer != null && p.praises.containsKey(viewer.uid), "praiseNum", p.praises.size(),
                "uid", p.uid, "age", owner.age(), "gender", owner.num("gender"), "nickname", owner.str("nickname"),
                "avatar", owner.avatar(), "isGuide", false);
    }

    private static Map<String, Object> questionEntity(Object[] q, Account me, boolean withHotPoints) {
        int qid = (Integer) q[0];
        Integer mine = me.agrees.get(qid);
        List<Map<String, Object>> answers = answers(q);
        int answerNum = 0;
        for (Map<String, Object> a : answers) answerNum += (Integer) a.get("agreeNum");
        List<Point> points = shown(qid, me);
        Map<String, Object> m = obj("questionId", qid, "hasAnswer", mine != null, "questionTitle", q[1],
                "questionBanner", BackendServer.baseUrl + "photo/" + q[2], "questionContent", q[3],
                "answerNum", answerNum, "pointNum", points.size(), "myAnswerId", mine == null ? -1 : mine, "answers", answers);
        if (withHotPoints) {
            points.sort(Comparator.comparingInt((Point p) -> -p.praises.size()));
            List<Map<String, Object>> hot = new ArrayList<>();
            for (Point p : points.subList(0, Math.min(3, points.size()))) hot.add(point(p, me));
            m.put("points", hot);
        }
        return m;
    }

    private static Object moreQuestion(Req r) throws Fail {
        Account me = r.me();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Object[] q : Store.OPINION_QUESTIONS) all.add(questionEntity(q, me, true));
        return obj("questions", page(all, r.i("pageNo"), r.i("pageSize")));
    }

    private static Object detail(Req r) throws Fail {
        return questionEntity(question(r.i("questionId")), r.me(), false);
    }

    private static Object morePoints(Req r) throws Fail {
        Account me = r.me();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Point p : shown((Integer) question(r.i("qid"))[0], me)) all.add(point(p, me));
        return obj("points", page(all, r.i("pageNo"), r.i("pageSize")));
    }

    /** One vote per question and account. */
    private static Object agree(Req r) throws Fail {
        Account me = r.me();
        Object[] q = question(r.i("questionId"));
        int answer = r.i("answerId");
        if (answer <= answerId((Integer) q[0], -1) || answer > answerId((Integer) q[0], ((String[]) q[4]).length - 1)) {
            throw new Fail("-08002", "选项不存在");
        }
        if (me.agrees.containsKey((Integer) q[0])) throw new Fail("-08003", "你已经表过态了");
        me.agrees.put((Integer) q[0], answer);
        return null;
    }

    private static Point findPoint(int pointId) throws Fail {
        for (Point p : Store.points) {
            if (p.pointId == pointId) return p;
        }
        throw new Fail("-08004", "观点不存在");
    }

    /** praiseType 1 praises, -1 takes the praise back; a new praise lights the owner's red dot. */
    private static Object praise(Req r) throws Fail {
        Account me = r.me();
        Point p = findPoint(r.i("pointId"));
        if (r.i("praiseType") == 1) {
            if (p.praises.put(me.uid, System.currentTimeMillis()) == null && p.uid != me.uid) {
                Account owner = Store.accounts.get(p.uid);
                owner.praiseDot = true;
                notify(owner, "{\"type\":3001}", me.str("nickname") + "赞了你的观点");
            }
        } else {
            p.praises.remove(me.uid);
        }
        return null;
    }

    /** type 1 text, 2 voice (content is the uploaded file, duration its seconds); a sensitive word is refused. */
    private static Object publish(Req r) throws Fail {
        Account me = r.me();
        Object[] q = question(r.i("qid"));
        int type = r.i("type");
        String content = r.s("content");
        if (type != 1 && type != 2) throw new Fail("-08005", "观点类型不正确");
        if (content.isEmpty()) throw new Fail("-08006", type == 1 ? "观点内容不能为空" : "语音不能为空");
        if (type == 2 && r.i("duration") <= 0) throw new Fail("-08007", "录音时间太短");
        Point p = new Point();
        p.questionId = (Integer) q[0];
        p.uid = me.uid;
        p.msgType = type;
        p.content = content;
        p.duration = r.i("duration");
        String word = Store.sensitiveWordIn(content);
        if (word != null) {
            p.status = -1;
            p.refuseReason = "包含敏感词“" + word + "”";
        }
        Store.points.add(p);
        return obj("pointId", p.pointId);
    }

    /** A custom notification to the account through the messaging stand-in, when it runs in this process. */
    private static void notify(Account to, String content, String apnsText) {
        try {
            Class.forName("com.netease.nimlib.server.NimServer")
                    .getMethod("sendCustomNotification", String.class, String.class, String.class, String.class)
                    .invoke(null, "10000@system.example", to.accId, content, apnsText);
        } catch (ReflectiveOperationException | LinkageError e) {
            // no messaging server here
        }
    }

    private static Object removeRefuse(Req r) throws Fail {
        Point p = findPoint(r.i("pointId"));
        if (p.uid != r.me().uid || p.status >= 0) throw new Fail("-08008", "只能删除未通过的观点");
        Store.points.remove(p);
        return null;
    }

    private static Object myPoints(Req r) throws Fail {
        Account me = r.me();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Point p : Store.points) {
            if (p.uid != me.uid) continue;
            Map<String, Object> m = point(p, me);
            m.putAll(obj("timestamp", p.timestamp, "questionId", p.questionId, "status", p.status,
                    "refuseReason", p.refuseReason, "pointContent", content(p),
                    "questionTitle", Store.opinionQuestion(p.questionId)[1]));
            all.add(0, m);
        }
        return obj("points", page(all, r.i("pageNo"), r.i("pageSize")));
    }

    /** The praises others gave my points, newest first; reading them clears the red dot. */
    private static Object myPraises(Req r) throws Fail {
        Account me = r.me();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Point p : Store.points) {
            if (p.uid != me.uid) continue;
            for (Map.Entry<Integer, Long> e : p.praises.entrySet()) {
                Account fan = Store.accounts.get(e.getKey());
                if (fan.uid == me.uid) continue;
                Map<String, Object> m = point(p, me);
                m.putAll(obj("timestamp", e.getValue(), "uid", fan.uid, "gender", fan.num("gender"),
                        "nickname", fan.str("nickname"), "avatar", fan.avatar(), "questionId", p.questionId,
                        "pointContent", content(p), "questionTitle", Store.opinionQuestion(p.questionId)[1]));
                all.add(m);
            }
        }
        all.sort(Comparator.comparingLong((Map<String, Object> m) -> -(Long) m.get("timestamp")));
        me.praiseDot = false;
        return obj("praises", page(all, r.i("pageNo"), r.i("pageSize")));
    }

    /** What a profile card shows of an account's opinions: its votes and its passed points. */
    static List<Map<String, Object>> opinionsOf(Account a, Account viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Integer, Integer> vote : a.agrees.entrySet()) {
            Object[] q = Store.opinionQuestion(vote.getKey());
            String answer = ((String[]) q[4])[vote.getValue() - vote.getKey() * 10 - 1];
            out.add(obj("questionTitle", q[1], "tip", "TA的立场", "opinionType", 0, "content", answer,
                    "hasPraise", false, "praiseNum", 0, "msgType", 1, "duration", 0));
        }
        for (Point p : Store.points) {
            if (p.uid != a.uid || p.status != 1) continue;
            out.add(obj("questionTitle", Store.opinionQuestion(p.questionId)[1], "tip", "TA的观点",
                    "opinionType", p.msgType, "content", content(p),
                    "hasPraise", viewer != null && p.praises.containsKey(viewer.uid), "praiseNum", p.praises.size(),
                    "msgType", p.msgType, "duration", p.duration));
        }
        return out;
    }
}
