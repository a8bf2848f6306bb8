// Stand-in for the app's backend API server (the host RetrofitClient names), for LogReporter's page-log
// collector and for the face-ID cloud service that com.tencent.faceid's RequestParsers address: a plain
// JDK HTTP server on loopback that keeps accounts, sessions and everything else in memory and answers
// each call from what the request carries. Replies use the ZAResponse envelope
// {"isError","errorCode","errorMessage","data"}; errorCode "-00003" means the session is unknown.
// The session rides on the JSESSIONID cookie (CookieInterceptor stores it, HeaderInterceptor sends it).
// The SMS gateway and the payment provider are outside: each SMS code is printed and readable through
// lastSmsCode(phone) (the captcha picture's code through lastCaptcha()), and an order is paid only when
// a test calls markPaid(orderId). The staff review of a manual identity check is outside too:
// reviewIdentity(phone, passed).
// In-process: BackendServer.start() starts it once on a free port and points the app at it through the
// system properties remarry.api.url, remarry.log.url and remarry.faceid.url.
// On its own: java standin.backend.BackendServer [port]   (or -Dstandin.port=PORT; default 8080).
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    public static final String API_URL = "remarry.api.url";
    public static final String LOG_URL = "remarry.log.url";
    public static final String FACEID_URL = "remarry.faceid.url";

    static final Gson GSON = new Gson();
    private static final Map<String, Api> ROUTES = new HashMap<>();
    private static HttpServer server;
    static String baseUrl = "http://127.0.0.1:8080/";

    /** One endpoint: returns the envelope's data (or a Raw reply), or throws Fail for an error reply. */
    interface Api {
        Object call(Req r) throws Fail;
    }

    /** An error reply: isError true with this code and message. */
    static final class Fail extends Exception {
        final String code;

        Fail(String code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    /** A reply sent as it is, outside the envelope (images, files, pages, face-ID JSON). */
    static final class Raw {
        final String type;
        final byte[] bytes;
        /** The HTTP status it goes with (a file that is not there: 404). */
        int status = 200;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    static void route(String path, Api api) {
        ROUTES.put(path, api);
    }

    static {
        AccountApi.routes();
        ProfileApi.routes();
        RecommendApi.routes();
        OpinionApi.routes();
        ChatApi.routes();
        PayApi.routes();
        IdentifyApi.routes();
    }

    /** Starts the stand-in once on a free loopback port, points the app at it and returns its base URL. */
    public static synchronized String start() {
        if (server == null) {
            open(0);
        }
        System.setProperty(API_URL, baseUrl);
        System.setProperty(LOG_URL, baseUrl + "log/");
        System.setProperty(FACEID_URL, host());
        return baseUrl;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8080);
        open(port);
        System.out.println("Backend stand-in listening on " + baseUrl);
        System.out.println("Point the app here with -D" + API_URL + "=" + baseUrl + " -D" + LOG_URL + "=" + baseUrl
                + "log/ -D" + FACEID_URL + "=" + host());
    }

    /** The base URL without its last slash, the form RequestParsers puts before "/face/...". */
    private static String host() {
        return baseUrl.substring(0, baseUrl.length() - 1);
    }

    private static void open(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
        }
        server.createContext("/", BackendServer::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ---- what a test may read or do from outside ----

    /** The last SMS code "sent" to this phone, or null. */
    public static synchronized String lastSmsCode(String phone) {
        return Store.lastSms.get(phone);
    }

    /** The code of the last captcha image served, or null (what a user would read off the picture). */
    public static synchronized String lastCaptcha() {
        return Store.lastCaptcha;
    }

    /** The payment provider's notice: marks the order paid and grants what it bought. */
    public static synchronized boolean markPaid(String orderId) {
        return PayApi.markPaid(orderId);
    }

    /** The id of the last order the account with this phone created, or null. */
    public static synchronized String lastOrderId(String phone) {
        Store.Account a = Store.byPhone(phone);
        return a == null ? null : a.lastOrderId;
    }

    /** The identity on record for the account (what the face-ID check compares the ID number with). */
    public static synchronized void setIdentity(String phone, String realName, String idCard) {
        Store.Account a = Store.byPhone(phone);
        if (a != null) {
            a.trueName = realName;
            a.trueIdCard = idCard;
        }
    }

    /** The staff's review of the account's manual identity check under way: passed or refused. */
    public static synchronized boolean reviewIdentity(String phone, boolean passed) {
        return IdentifyApi.review(Store.byPhone(phone), passed);
    }

    /** Publishes a newer app version that /setting/newVersion.do offers. */
    public static synchronized void publishVersion(String versionName, boolean force, String info) {
        Store.latestVersion = versionName;
        Store.forceUpgrade = force;
        Store.upgradeInfo = info;
    }

    /** The errorInfo of each error report of this kind ("cos", "im") the app has sent, oldest first. */
    public static synchronized List<String> reportedErrors(String kind) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> entry : Store.logs) {
            if (kind.equals(entry.get("kind"))) out.add(entry.get("errorInfo"));
        }
        return out;
    }

    /** The content of each report of this kind ("badInfo", "user", ...) the backend keeps, oldest first. */
    public static synchronized List<String> reports(String kind) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> report : Store.reports) {
            if (kind.equals(report.get("kind"))) out.add(String.valueOf(report.get("content")));
        }
        return out;
    }

    // ---- request handling ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            Api api = ROUTES.get(r.path);
            if (api == null) { // a route ending in "/" serves the names under it (/photo/x.jpg)
                api = ROUTES.get(r.path.substring(0, r.path.lastIndexOf('/') + 1));
            }
            int status = api == null ? 404 : 200;
            Raw raw;
            synchronized (BackendServer.class) {
                Object reply;
                if (api == null) {
                    reply = envelope(true, "-00404", "接口不存在", null);
                } else {
                    r.attachSession();
                    try {
                        Object data = api.call(r);
                        reply = data instanceof Raw ? data : envelope(false, "0", "", data);
                    } catch (Fail f) {
                        reply = envelope(true, f.code, f.getMessage(), null);
                    }
                }
                raw = reply instanceof Raw ? (Raw) reply
                        : new Raw("application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
            if (r.newCookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.newCookie + "; Path=/; HttpOnly");
            }
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.sendResponseHeaders(status == 200 ? raw.status : status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(raw.bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    static Map<String, Object> envelope(boolean error, String code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isError", error);
        m.put("errorCode", code);
        m.put("errorMessage", message);
        m.put("data", data);
        return m;
    }

    /** A JSON object from key, value, key, value... (null values are left out). */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    /** A plain ArrayList (Gson cannot write the JDK's immutable list classes). */
    @SafeVarargs
    static <T> List<T> list(T... items) {
        return new ArrayList<>(java.util.Arrays.asList(items));
    }

    static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        int size = pageSize > 0 ? pageSize : 10;
        int from = Math.min(all.size(), (Math.max(pageNo, 1) - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** One request: path, form/query/JSON/multipart fields, uploaded files and the session. */
    static final class Req {
        final String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final String authorization;
        private final String cookie;
        Store.Session session;
        String newCookie;

        Req(HttpExchange ex) throws IOException {
            String target = ex.getRequestURI().toString(); // as sent: "//face/x" must not read as a host
            path = target.split("\\?", 2)[0].replaceAll("/{2,}", "/");
            authorization = ex.getRequestHeaders().getFirst("Authorization");
            cookie = cookieValue(ex.getRequestHeaders().get("Cookie"));
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                Multipart.parse(body, type, p, files);
            } else if (type.startsWith("application/json") && body.length > 0) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(
                        new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private static String cookieValue(List<String> headers) {
            if (headers == null) return null;
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    String[] kv = pair.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("JSESSIONID")) return kv[1];
                }
            }
            return null;
        }

        private void parseForm(String s) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].isEmpty()) continue;
                p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }

        /** Finds the session the cookie names, or opens a new one and sets its cookie. */
        void attachSession() {
            session = cookie == null ? null : Store.sessions.get(cookie);
            if (session == null) {
                session = new Store.Session(Store.token());
                Store.sessions.put(session.id, session);
                newCookie = session.id;
            }
        }

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(s(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int i(String key) {
            return i(key, 0);
        }

        /** The logged-in account; an unknown or logged-out session is "-00003". */
        Store.Account me() throws Fail {
            Store.Account a = session.uid == 0 ? null : Store.accounts.get(session.uid);
            if (a == null) throw new Fail("-00003", "登录已失效，请重新登录");
            return a;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
