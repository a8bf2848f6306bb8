// Part of the backend stand-in (see BackendServer): the in-memory data — accounts, sessions, SMS codes,
// opinion questions and points, orders — and the server's own configuration (products, questions,
// nickname pools, sensitive words, the latest app version).
package standin.backend;

import com.google.gson.JsonElement;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final SecureRandom RND = new SecureRandom();
    static final Map<Integer, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Session> sessions = new HashMap<>();
    /** SMS codes by purpose and phone ("register:138..."), and the last code sent to each phone. */
    static final Map<String, String> smsCodes = new HashMap<>();
    static final Map<String, String> lastSms = new HashMap<>();
    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final List<Point> points = new ArrayList<>();
    static final List<Map<String, Object>> reports = new ArrayList<>();
    static final List<Map<String, String>> logs = new ArrayList<>();
    static int nextUid = 10001;
    static int nextId = 1;

    static String lastCaptcha;
    static String latestVersion = "1.1.6";
    static boolean forceUpgrade;
    static String upgradeInfo = "";

    static final class Session {
        final String id;
        int uid;
        String captcha;
        String regPhone;
        String regPassword;
        String verifiedPhone;

        Session(String id) {
            this.id = id;
        }
    }

    static final class Account {
        final int uid;
        String phone;
        String password;
        final String accId;
        String imToken = token();
        boolean basicDone;
        boolean extraDone;
        boolean vip;
        /** Profile values under the field names the entities use (ints, strings, JSON arrays). */
        final Map<String, Object> p = new HashMap<>();
        final List<Map<String, Object>> pictures = new ArrayList<>();
        final Set<String> issuedNames = new HashSet<>();
        final List<Integer> questionIds = new ArrayList<>();
        final Map<Integer, Integer> declares = new LinkedHashMap<>();
        final Map<Integer, String> declareDay = new HashMap<>();
        final Set<Integer> hiddenLikes = new HashSet<>();
        final Map<Integer, Visit> visitors = new HashMap<>();
        final Map<String, Integer> filter = new LinkedHashMap<>();
        final Map<Integer, List<Map<String, String>>> qaAnswers = new HashMap<>();
        final Map<Integer, Integer> express = new HashMap<>();
        final Map<Integer, Integer> agrees = new HashMap<>();
        String pushStart = "22:00";
        String pushEnd = "08:00";
        int pushStatus;
        boolean praiseDot;
        String divorceDetail = "";
        int divorcePass;
        String divorceCause = "";
        String lastOrderId;
        int idStatus;
        int faceCount;
        boolean faceBought;
        String realName;
        String idCard;
        String trueName;
        String trueIdCard;
        String idCardPicUrl;
        String handIdCardPicUrl;

        Account(int uid, String phone, String password) {
            this.uid = uid;
            this.phone = phone;
            this.password = password;
            // Numeric like the uid: the app derives a notification id from the part before any "@".
            this.accId = String.valueOf(uid);
            for (String k : new String[]{"ageLowerLimit", "ageUpperLimit", "salary", "childCondition", "wantHouse", "wantChild"}) {
                filter.put(k, -1);
            }
        }

        int num(String key) {
            Object v = p.get(key);
            if (v instanceof Number) return ((Number) v).intValue();
            if (v instanceof JsonElement && ((JsonElement) v).isJsonPrimitive()
                    && ((JsonElement) v).getAsJsonPrimitive().isNumber()) return ((JsonElement) v).getAsInt();
            if (v instanceof String) {
                try {
                    return Integer.parseInt((String) v);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
            return 0;
        }

        String str(String key) {
            Object v = p.get(key);
            return v == null ? "" : String.valueOf(v);
        }

        int age() {
            String b = str("birthday");
            if (b.length() < 10) return 0;
            java.time.LocalDate born = java.time.LocalDate.parse(b.substring(0, 10));
            return java.time.Period.between(born, java.time.LocalDate.now()).getYears();
        }

        String avatar() {
            for (Map<String, Object> pic : pictures) {
                if (Boolean.TRUE.equals(pic.get("isAvatar"))) return (String) pic.get("pictureUrl");
            }
            return "";
        }

        boolean online() {
            for (Session s : sessions.values()) {
                if (s.uid == uid) return true;
            }
            return false;
        }

        boolean likes(int other) {
            return Integer.valueOf(1).equals(declares.get(other)) || Integer.valueOf(1).equals(express.get(other));
        }
    }

    static final class Visit {
        int count;
        long timestamp;
        boolean hasNew;
    }

    static final class Point {
        final int pointId = nextId++;
        int questionId;
        int uid;
        int msgType;
        String content;
        int duration;
        long timestamp = System.currentTimeMillis();
        int status = 1;
        String refuseReason = "";
        final Map<Integer, Long> praises = new LinkedHashMap<>();
    }

    static final class Order {
        String orderId;
        int uid;
        int productId;
        int payType;
        boolean paid;
    }

    // ---- configuration of the server ----

    static final int MUST_CHOOSE = 3;

    /** Mate questions: id, text, answer options (the chat's question-and-answer uses the options). */
    static final Object[][] MATE_QUESTIONS = {
            {1, "你能接受对方带着孩子吗？", new String[]{"能接受", "看情况", "不能接受"}},
            {2, "婚后你希望和父母同住吗？", new String[]{"希望同住", "住得近就好", "不希望"}},
            {3, "家里的钱应该由谁来管？", new String[]{"我来管", "对方管", "各管各的"}},
            {4, "你多久和前任联系一次？", new String[]{"从不联系", "为了孩子才联系", "偶尔联系"}},
            {5, "周末你更喜欢怎么过？", new String[]{"在家休息", "出门游玩", "陪伴家人"}},
            {6, "你觉得再婚前需要做财产约定吗？", new String[]{"需要", "不需要", "看情况"}},
            {7, "你能接受异地恋吗？", new String[]{"能", "短期可以", "不能"}},
            {8, "吵架后你通常会怎么做？", new String[]{"马上沟通", "冷静后再谈", "等对方先开口"}},
    };

    /** Opinion questions: id, title, banner picture (served under /photo/), content, answers. */
    static final Object[][] OPINION_QUESTIONS = {
            {1, "再婚后要不要再生一个孩子？", "banner_child.png", "双方都有孩子的情况下，再婚后要不要再生一个共同的孩子？",
                    new String[]{"要", "不要"}},
            {2, "再婚前该不该见对方的孩子？", "banner_meet.png", "确定关系之前，该不该先见对方的孩子？",
                    new String[]{"该", "不该"}},
            {3, "离婚的原因要不要如实告诉对方？", "banner_honest.png", "认识新的人时，离婚的原因要不要一开始就说清楚？",
                    new String[]{"要如实说", "熟悉后再说"}},
            {4, "再婚后工资卡交给谁？", "banner_money.png", "再婚家庭里，工资卡该交给对方还是自己保管？",
                    new String[]{"交给对方", "自己保管"}},
    };

    static final Object[][] PRODUCTS = {
            {1, "1", "30.00", "", "30.00"},
            {2, "3", "78.00", "8.7折", "90.00"},
            {3, "12", "238.00", "6.6折", "360.00"},
    };
    static final int AUTH_PRODUCT = 100;
    static final Object[][] PAY_TYPES = {
            {1, "支付宝", "推荐支付宝用户使用"},
            {2, "微信支付", "推荐微信用户使用"},
            {3, "银联支付", "支持储蓄卡和信用卡"},
            {4, "支付宝网页支付", "无需安装支付宝"},
    };

    static final String[] MALE_NAMES = {"阳光大叔", "稳重先生", "老实人", "温柔的风", "踏实前行", "山间清泉",
            "晚风", "慢慢来", "远山", "平常心"};
    static final String[] FEMALE_NAMES = {"静待花开", "微笑向暖", "岁月静好", "淡淡茶香", "安然", "小雨点",
            "向日葵", "温暖如初", "云朵", "初心"};
    static final List<String> SENSITIVE_WORDS = Arrays.asList("微信号", "转账", "汇款", "加我QQ", "赌博");

    // ---- helpers ----

    static String token() {
        return Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong());
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RND.nextInt(10));
        return sb.toString();
    }

    static Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) return a;
        }
        return null;
    }

    static Account byAccId(String accId) {
        for (Account a : accounts.values()) {
            if (a.accId.equals(accId)) return a;
        }
        return null;
    }

    static Account user(int uid) throws BackendServer.Fail {
        Account a = accounts.get(uid);
        if (a == null || !a.basicDone) throw new BackendServer.Fail("-07001", "用户不存在");
        return a;
    }

    /** Makes an SMS code for this purpose and phone, "sends" it (prints it) and keeps it for the check. */
    static void sendSms(String purpose, String phone) {
        String code = digits(4);
        smsCodes.put(purpose + ":" + phone, code);
        lastSms.put(phone, code);
        System.out.println("[backend stand-in] SMS to " + phone + ": 验证码 " + code);
    }

    /** True when the code matches the last one sent for this purpose; a matching code is used up. */
    static boolean checkSms(String purpose, String phone, String code) {
        String key = purpose + ":" + phone;
        if (code == null || code.isEmpty() || !code.equals(smsCodes.get(key))) return false;
        smsCodes.remove(key);
        return true;
    }

    static String sensitiveWordIn(String text) {
        for (String w : SENSITIVE_WORDS) {
            if (text != null && text.contains(w)) return w;
        }
        return null;
    }

    static List<Integer> ints(String s) {
        List<Integer> out = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("-?\\d+").matcher(s == null ? "" : s);
        while (m.find()) out.add(Integer.parseInt(m.group()));
        return out;
    }

    static Object[] mateQuestion(int id) {
        for (Object[] q : MATE_QUESTIONS) {
            if ((Integer) q[0] == id) return q;
        }
        return null;
    }

    static Object[] opinionQuestion(int id) {
        for (Object[] q : OPINION_QUESTIONS) {
            if ((Integer) q[0] == id) return q;
        }
        return null;
    }
}
