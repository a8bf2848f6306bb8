// Part of the backend stand-in (see BackendServer): the day's recommendations, built from the other
// accounts it holds and the user's saved filter, the filter itself and the like/pass declarations.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import standin.backend.BackendServer.Fail;
import standin.backend.BackendServer.Req;
import standin.backend.Store.Account;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static standin.backend.BackendServer.obj;
import static standin.backend.BackendServer.route;

final class RecommendApi {
    static final int DAILY = 3;
    static final int DAILY_VIP = 10;

    static void routes() {
        route("/recommend/list.do", RecommendApi::list);
        route("/recommend/getFilter.do", r -> r.me().filter);
        route("/recommend/saveFilter.do", RecommendApi::saveFilter);
        route("/declare/add.do", RecommendApi::declare);
    }

    /** The filter conditions that only a VIP may set (RecommendConditionActivity keeps them locked). */
    static final List<String> VIP_ONLY = Arrays.asList("childCondition", "wantChild", "wantHouse");
    /** Profile numbers a card leaves out (or shows empty) when they are -1, i.e. not filled in yet. */
    private static final String[] OPTIONAL = {"weight", "occupation", "birthplace", "wantHouse", "wantChild",
            "parentalStatus", "drinking", "smoking", "hasHouse", "hasCar", "childCondition", "remarriagePlan", "divorceYears",
            "mateSalary"};

    /**
     * Accounts of the other gender that pass the filter and were not declared on before today, the
     * newest members first.
     */
    private static List<Account> candidates(Account me) {
        String today = LocalDate.now().toString();
        List<Account> out = new ArrayList<>();
        for (Account o : Store.accounts.values()) {
            if (o.uid == me.uid || !o.basicDone || o.num("gender") == me.num("gender")) continue;
            String day = me.declareDay.get(o.uid);
            if (day != null && !day.equals(today)) continue;
            if (passes(me.filter, o)) out.add(0, o);
        }
        return out;
    }

    /**
     * The filter against the other's own profile: age, at least the salary level, their children
     * (childCondition), their wish for a child, and a house of their own (wantHouse 1).
     */
    private static boolean passes(Map<String, Integer> f, Account o) {
        int lower = f.get("ageLowerLimit"), upper = f.get("ageUpperLimit");
        return (lower == -1 || o.age() >= lower) && (upper == -1 || o.age() <= upper)
                && (f.get("salary") == -1 || o.num("salary") >= f.get("salary"))
                && (f.get("childCondition") == -1 || childCondition(o) == f.get("childCondition"))
                && (f.get("wantChild") == -1 || o.p.containsKey("wantChild") && o.num("wantChild") == f.get("wantChild"))
                && (f.get("wantHouse") == -1 || o.p.containsKey("hasHouse") && o.num("hasHouse") == f.get("wantHouse"));
    }

    /** 0 no children, 1 children not living with them, 2 a child living with them; -1 not told yet. */
    static int childCondition(Account o) {
        Object children = o.p.get("children");
        if (!(children instanceof JsonArray)) return -1;
        int condition = 0;
        for (JsonElement child : (JsonArray) children) {
            JsonElement cohabit = child.isJsonObject() ? child.getAsJsonObject().get("cohabit") : null;
            condition = Math.max(condition, cohabit != null && cohabit.isJsonPrimitive() && cohabit.getAsInt() == 1 ? 2 : 1);
        }
        return condition;
    }

    /**
     * A card as RecommendCard reads it (VisibleData): the profile others see, with -1 for what is
     * not filled in and no children while none are told.
     */
    static Map<String, Object> card(Account o, Account viewer) {
        Map<String, Object> m = ProfileApi.visible(o, viewer);
        for (String k : OPTIONAL) m.putIfAbsent(k, -1);
        Object children = m.get("children");
        if (!(children instanceof JsonArray || children instanceof List)) m.put("children", new ArrayList<>()); // none told
        return m;
    }

    /** The day's cards (more for VIP); a non-VIP gets the next one locked as a preview. */
    private static Object list(Req r) throws Fail {
        Account me = r.me();
        List<Account> all = candidates(me);
        int count = Math.min(all.size(), me.vip ? DAILY_VIP : DAILY);
        List<Map<String, Object>> visible = new ArrayList<>();
        for (Account o : all.subList(0, count)) visible.add(card(o, me));
        Map<String, Object> locked = null;
        if (!me.vip) { // the next one, or an empty preview when nobody else is left today
            Account next = all.size() > count ? all.get(count) : null;
            locked = next == null ? obj("pictures", new ArrayList<>(), "online", false, "isDivorceVip", false)
                    : obj("pictures", ProfileApi.pictures(next), "online", next.online(), "isDivorceVip", next.vip);
        }
        long remain = ChronoUnit.SECONDS.between(LocalDateTime.now(), LocalDate.now().plusDays(1).atStartOfDay());
        return obj("visible", visible, "locked", locked, "remainSeconds", remain);
    }

    private static Object saveFilter(Req r) throws Fail {
        Account me = r.me();
        int lower = r.i("ageLowerLimit", -1), upper = r.i("ageUpperLimit", -1);
        if (lower != -1 && upper != -1 && lower > upper) throw new Fail("-06001", "年龄范围不正确");
        if (lower != -1 && lower < 18) throw new Fail("-06001", "年龄范围不正确");
        for (String k : me.filter.keySet()) me.filter.put(k, !me.vip && VIP_ONLY.contains(k) ? -1 : r.i(k, -1));
        return null;
    }

    /** status 1 likes, 0 passes; a like carries the texts of the declare message both sides see. */
    private static Object declare(Req r) throws Fail {
        Account me = r.me();
        Account o = Store.user(r.i("objId"));
        int status = r.i("status", -1);
        if (o.uid == me.uid || status != 0 && status != 1) throw new Fail("-06002", "操作无效");
        me.declares.remove(o.uid);
        me.declares.put(o.uid, status);
        me.declareDay.put(o.uid, LocalDate.now().toString());
        if (status == 0) return obj("oldContent", "", "myMsgContent", "", "objMsgContent", "");
        boolean each = o.likes(me.uid);
        return obj("oldContent", me.str("nickname") + "对你心动了",
                "myMsgContent", each ? "你们互相心动了，开始聊天吧" : "你对" + o.str("nickname") + "心动了",
                "objMsgContent", each ? "你们互相心动了，开始聊天吧" : me.str("nickname") + "对你心动了");
    }
}
