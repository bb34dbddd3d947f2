/*
 * Stand-in for the app's API server (not the real server).
 * A small HTTPS server (JDK HttpsServer + org.json) that answers every request the app makes,
 * computing its replies from data.json, the clock and in-memory state (tokens, likes, remarks,
 * users added by sign-up). Start with ApiServer.start(port) or main(); stop with stop().
 */
package apiserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import apiserver.Model.Ev;
import apiserver.Model.League;
import apiserver.Model.Match;
import apiserver.Model.Named;
import apiserver.Model.Snap;
import apiserver.Model.Team;
import apiserver.Model.User;

public final class ApiServer {
    public static final int DEFAULT_PORT = 443;
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String HTML_TYPE = "text/html; charset=utf-8";

    private final int port;
    private final HttpsServer server;
    private final ExecutorService executor;
    private final Model model;
    private final String secret; // null: signature check off
    private final boolean log = Boolean.getBoolean("stub.log");
    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();            // username -> match ids
    private final Map<String, Map<String, String>> remarks = new HashMap<>();  // username -> id -> text
    private volatile long clockOffset;
    private volatile int pageSize = 20;
    private volatile boolean unavailable;
    private volatile String versionName = System.getProperty("stub.version.name", "1.0");
    private volatile int versionCode = Integer.getInteger("stub.version.code", 1);
    private volatile int versionMinCode = Integer.getInteger("stub.version.min_code", 1);
    private volatile String versionDes = "Stand-in release notes.";

    private ApiServer(int port) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        this.model = new Model(Paths.get(System.getProperty("stub.data", "stubs/server/data.json")), now - now % 60);
        this.secret = readSecret(Paths.get(System.getProperty("stub.settings", "src/main/assets/setting.properties")));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pw = System.getProperty("test.keystore.password", "changeit").toCharArray();
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("test.keystore", "target/test-tls/server.p12")))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
    }

    private static String readSecret(Path file) throws IOException {
        if (!Files.exists(file)) {
            System.err.println("ApiServer: " + file.toAbsolutePath() + " not found, signature check is OFF");
            return null;
        }
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(file)) { p.load(in); }
        String s = p.getProperty("api_secret", "").trim();
        if (s.isEmpty()) System.err.println("ApiServer: no api_secret in " + file + ", signature check is OFF");
        return s.isEmpty() ? null : s;
    }

    // ================================================================ public API

    /** Starts a server on 127.0.0.1:port (0 = any free port). Throws IllegalStateException on failure. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("ApiServer could not start: " + e, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try { executor.awaitTermination(2, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    public int getPort() { return port; }
    /** Server start time (epoch seconds, whole minute); match kick-offs are relative to it. */
    public long getStartEpoch() { return model.startEpoch; }
    /** Epoch seconds of a match's kick-off, or -1 when unknown. */
    public long getKickOff(String matchId) { Match m = model.matches.get(matchId); return m == null ? -1 : m.stm; }
    /** Moves the server clock (seconds added to the real time) so tests can jump ahead. */
    public void setClockOffsetSeconds(long seconds) { clockOffset = seconds; }
    /** Rows per page of the paged lists (20 unless a test sets fewer, to page through a short list). */
    public void setPageSize(int size) { pageSize = size; }
    /** While set, every request is answered 503 with no body, as by a server that is down. */
    public void setUnavailable(boolean down) { unavailable = down; }
    public void setVersionCode(int code) { versionCode = code; }
    public void setVersionMinCode(int minCode) { versionMinCode = minCode; }
    public void setVersionName(String name) { versionName = name; }
    public void setVersionDescription(String des) { versionDes = des; }

    /** Lowercase hex HMAC-SHA256 of message with key (UTF-8), as the app's signing does. */
    public static String hmacHex(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("ApiServer (stand-in) ready on https://localhost:" + s.getPort());
        new CountDownLatch(1).await();
    }

    // ================================================================ HTTP plumbing

    private static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private static Reply json(JSONObject o) { return json(200, o); }
    private static Reply json(int status, JSONObject o) { return new Reply(status, JSON_TYPE, o.toString().getBytes(StandardCharsets.UTF_8)); }
    private static Reply html(String s) { return new Reply(200, HTML_TYPE, s.getBytes(StandardCharsets.UTF_8)); }

    private void handle(HttpExchange ex) {
        int status = 0;
        try {
            // The app sends "Content-Encoding: gzip" on plain bodies: the header is ignored on purpose.
            byte[] body = ex.getRequestBody().readAllBytes();
            Reply r;
            try {
                if (unavailable) r = new Reply(503, HTML_TYPE, new byte[0]);
                else synchronized (lock) { r = dispatch(ex.getRequestURI(), body); }
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = json(error("server error: " + e.getMessage()));
            }
            status = r.status;
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(r.body); }
        } catch (IOException e) {
            // client went away
        } finally {
            if (log) System.err.println("ApiServer: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            ex.close();
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    boolean signatureOk(String rawPath, String rawQuery) {
        if (secret == null) return true;
        if (rawQuery == null) return false;
        String signed, sign;
        int i = rawQuery.lastIndexOf("&sign=");
        if (i >= 0) { signed = rawQuery.substring(0, i); sign = rawQuery.substring(i + 6); }
        else if (rawQuery.startsWith("sign=")) { signed = ""; sign = rawQuery.substring(5); }
        else return false;
        if (sign.isEmpty() || sign.contains("&")) return false;
        String expected = hmacHex(secret, rawPath + "?" + signed);
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII),
                sign.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.US_ASCII));
    }

    private static String tail(String path, String prefix) {
        if (!path.startsWith(prefix)) return null;
        String id = path.substring(prefix.length());
        return id.isEmpty() || id.contains("/") ? null : id;
    }

    private Reply dispatch(URI uri, byte[] body) {
        String path = uri.getPath() == null ? "/" : uri.getPath();
        Map<String, String> q = parseForm(uri.getRawQuery());
        Map<String, String> f = parseForm(new String(body, StandardCharsets.UTF_8));
        User u = user(q.get("u"));

        // Unsigned resources.
        if (path.equals("/page/comments_m")) return html(commentsPage(u, q.get("lang")));
        if (path.equals("/page/tips_performance_m")) return html(tipsPage());
        if (path.equals("/m1/version/download")) return new Reply(200, "application/vnd.android.package-archive", apk());
        if (path.startsWith("/page/")) return new Reply(404, HTML_TYPE, "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));

        if (!signatureOk(uri.getRawPath(), uri.getRawQuery())) return json(error("bad signature"));
        switch (path) {
            case "/m1/warm": return json(ok(Json.obj("sec", 0, "user", u == null ? 0 : 1, "is_text", 0, "is_image", 0, "version", versionInfo())));
            case "/m1/version": return json(ok(versionInfo()));
            case "/m1/user/login": return login(f);
            case "/m1/user/signup": return signup(f);
            case "/m1/user/profile": return u == null ? json(error("please log in")) : json(ok(profile(u, "token", q.get("u"))));
            case "/m1/user/profile/edit": return editProfile(u, q.get("u"), f);
            case "/m1/user/chgpwd": return changePassword(u, f);
            case "/api/user_forgetpwd": return forgot(f);
            case "/m1/match/today": return today(q, u);
            case "/m1/match/fav": return fav(q, u);
            case "/m1/match/tips": return tips(q, u);
            case "/m1/match/schedule": return schedule(q, u);
            case "/m1/league/popular": {
                JSONArray a = new JSONArray();
                for (League l : model.leagues.values()) if (l.popular) a.put(Json.obj("id", String.valueOf(l.id), "name", l.name));
                return json(ok(a));
            }
            default: break;
        }
        String id;
        if ((id = tail(path, "/m1/match/view/")) != null) return view(id, q, u);
        if ((id = tail(path, "/m1/match/like/")) != null) return like(id, q.get("state"), u);
        if ((id = tail(path, "/m1/match/remarks/")) != null) return remark(id, f.get("remarks"), u);
        if ((id = tail(path, "/m1/continent/country/")) != null) {
            JSONArray a = new JSONArray();
            for (Named c : model.countries) if (String.valueOf(c.parent).equals(id)) a.put(Json.obj("id", String.valueOf(c.id), "name", c.name));
            return json(ok(a));
        }
        if ((id = tail(path, "/m1/country/league/")) != null) {
            JSONArray a = new JSONArray();
            for (League l : model.leagues.values()) if (String.valueOf(l.country).equals(id)) a.put(Json.obj("id", String.valueOf(l.id), "name", l.name));
            return json(ok(a));
        }
        if ((id = tail(path, "/m1/league/schedule/")) != null) {
            League l = league(id);
            List<Match> ms = l == null ? new ArrayList<>() : select(m -> m.league == l, ASC);
            JSONObject r = page(ms, q.get("page"), u, null);
            Json.put(r, "data", Json.obj("matches", r.opt("data")));
            return json(r);
        }
        if ((id = tail(path, "/m1/league/table/")) != null) return table(league(id), q.get("type"));
        return json(404, error("unknown path " + path));
    }

    // ================================================================ envelopes and users

    static JSONObject ok(Object data) {
        JSONObject o = Json.obj("success", "1");
        return data == null ? o : Json.put(o, "data", data);
    }

    static JSONObject error(String msg) {
        return Json.obj("success", "0", "message", msg, "error", Json.obj("message", msg));
    }

    private long now() { return System.currentTimeMillis() / 1000 + clockOffset; }

    private User user(String token) {
        if (token == null || token.isEmpty() || token.equals("null")) return null;
        return tokens.get(token);
    }

    private String issueToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        tokens.put(sb.toString(), u);
        return sb.toString();
    }

    boolean premium(User u) {
        if (u == null || u.type < 2 || u.expire == null || u.expire.isEmpty()) return false;
        try {
            return LocalDateTime.parse(u.expire.trim(), Model.WALL).atZone(Model.SGT).toEpochSecond() > now();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private JSONObject profile(User u, String tokenKey, String token) {
        return Json.obj(tokenKey, token, "username", u.username, "expire_time", u.expire == null ? "" : u.expire,
                "user_type", premium(u) ? "2" : "1", "language_id", u.languageId, "email", u.email);
    }

    private User findUser(Predicate<User> p) {
        for (User x : model.users) if (p.test(x)) return x;
        return null;
    }

    private static String trim(String s) { return s == null ? "" : s.trim(); }

    private Reply login(Map<String, String> f) {
        String name = trim(f.get("username")), pwd = f.get("password");
        User u = findUser(x -> x.username.equals(name));
        if (u == null || pwd == null || !u.password.equals(pwd)) return json(error("invalid username or password"));
        return json(ok(profile(u, "m_token", issueToken(u))));
    }

    private String emailProblem(String email, User self) {
        if (!email.contains("@") || email.startsWith("@") || email.endsWith("@")) return "invalid email address";
        if (findUser(x -> x != self && x.email.equalsIgnoreCase(email)) != null) return "email already registered";
        return null;
    }

    private Reply signup(Map<String, String> f) {
        String name = trim(f.get("username")), email = trim(f.get("email")), pwd = f.get("password");
        if (name.isEmpty() || email.isEmpty() || pwd == null || pwd.isEmpty()) return json(error("username, password and email are required"));
        if (findUser(x -> x.username.equalsIgnoreCase(name)) != null) return json(error("username already taken"));
        String problem = emailProblem(email, null);
        if (problem != null) return json(error(problem));
        User u = new User();
        u.username = name; u.password = pwd; u.email = email; u.type = 1; u.expire = "";
        u.languageId = trim(f.get("language_id")).isEmpty() ? "1" : trim(f.get("language_id"));
        model.users.add(u);
        return json(ok(profile(u, "m_token", issueToken(u))));
    }

    private Reply editProfile(User u, String token, Map<String, String> f) {
        if (u == null) return json(error("please log in"));
        String email = f.containsKey("email") ? trim(f.get("email")) : null;
        String lang = f.containsKey("language_id") ? trim(f.get("language_id")) : null;
        if (email != null) {
            String problem = email.isEmpty() ? "email is required" : emailProblem(email, u);
            if (problem != null) return json(error(problem));
        }
        if (lang != null && lang.isEmpty()) return json(error("language_id must not be empty"));
        if (email != null) u.email = email;
        if (lang != null) u.languageId = lang;
        return json(ok(profile(u, "token", token)));
    }

    private Reply changePassword(User u, Map<String, String> f) {
        if (u == null) return json(error("please log in"));
        String old = f.get("old_pwd"), neu = f.get("new_pwd");
        if (old == null || !u.password.equals(old)) return json(error("old password is wrong"));
        if (neu == null || neu.trim().isEmpty()) return json(error("new password must not be empty"));
        u.password = neu;
        return json(Json.obj("success", "1"));
    }

    private Reply forgot(Map<String, String> f) {
        String email = trim(f.get("email"));
        if (email.isEmpty() || findUser(x -> x.email.equalsIgnoreCase(email)) == null) return json(error("email is not registered"));
        return json(Json.obj("success", "1", "message", "mail sent"));
    }

    // ================================================================ match lists

    private static final Comparator<Match> ASC = Comparator.<Match>comparingLong(m -> m.stm)
            .thenComparingInt(m -> m.league.id).thenComparing(m -> m.id);
    private static final Comparator<Match> DESC = Comparator.<Match>comparingLong(m -> -m.stm)
            .thenComparingInt(m -> m.league.id).thenComparing(m -> m.id);

    private List<Match> select(Predicate<Match> p, Comparator<Match> order) {
        List<Match> l = new ArrayList<>();
        for (Match m : model.matches.values()) if (p.test(m)) l.add(m);
        l.sort(order);
        return l;
    }

    private int phase(Match m) { return model.snap(m, now()).phase; }

    private League league(String id) {
        try { return model.leagues.get(Integer.valueOf(id)); } catch (NumberFormatException e) { return null; }
    }

    static int parsePage(String s) {
        try { int p = Integer.parseInt(trim(s)); return p < 1 ? 1 : p; } catch (NumberFormatException e) { return 1; }
    }

    private static JSONObject pagination(int current, int pages) { return Json.obj("current", current, "pages", pages); }

    /** {"success":"1","data":[rows of the page],"pagination":{..}}; the placeholder goes first on page 1. */
    private JSONObject page(List<Match> ms, String pageParam, User u, JSONObject placeholder) {
        int page = parsePage(pageParam);
        int pageSize = this.pageSize, pages = Math.max(1, (ms.size() + pageSize - 1) / pageSize);
        long now = now();
        JSONArray rows = new JSONArray();
        if (page == 1 && placeholder != null) rows.put(placeholder);
        for (int i = (page - 1) * pageSize; page <= pages && i < Math.min(ms.size(), page * pageSize); i++) rows.put(row(ms.get(i), u, now));
        return Json.obj("success", "1", "data", rows, "pagination", pagination(page, pages));
    }

    private static JSONObject listError(String msg) {
        return Json.put(Json.put(error(msg), "data", new JSONArray()), "pagination", pagination(1, 1));
    }

    private Reply today(Map<String, String> q, User u) {
        long now = now();
        String type = trim(q.get("type"));
        switch (type) {
            case "inplay": { // all live matches in one reply; the app ignores pagination here
                JSONArray rows = new JSONArray();
                for (Match m : select(m -> phase(m) == 1, ASC)) rows.put(row(m, u, now));
                return json(Json.obj("success", "1", "data", rows, "pagination", pagination(1, 1)));
            }
            case "upcoming": return json(page(select(m -> phase(m) == 0 && m.stm <= now + 86400, ASC), q.get("page"), u, null));
            case "ended": return json(page(select(m -> phase(m) == 2 && m.stm >= now - 86400, DESC), q.get("page"), u, null));
            default: return json(listError("unknown type " + type));
        }
    }

    private Reply fav(Map<String, String> q, User u) {
        if (u == null) return json(listError("please log in"));
        Set<String> ids = likes.getOrDefault(u.username, new LinkedHashSet<>());
        return json(page(select(m -> ids.contains(m.id), ASC), q.get("page"), u, null));
    }

    private Reply tips(Map<String, String> q, User u) {
        List<Match> done = select(m -> m.tip != null && phase(m) == 2, DESC);
        List<Match> open = select(m -> m.tip != null && phase(m) < 2, ASC);
        if (premium(u)) {
            open.addAll(done);
            return json(page(open, q.get("page"), u, null));
        }
        return json(page(done, q.get("page"), u, open.isEmpty() ? null : Json.obj("type", "upcoming", "count", open.size())));
    }

    private Reply schedule(Map<String, String> q, User u) {
        long t;
        try { t = Long.parseLong(trim(q.get("time"))); } catch (NumberFormatException e) { return json(listError("bad time")); }
        return json(page(select(m -> m.stm >= t && m.stm < t + 86400, ASC), q.get("page"), u, null));
    }

    private String remarkOf(User u, Match m) {
        if (u == null) return null;
        Map<String, String> r = remarks.get(u.username);
        return r == null ? null : r.get(m.id);
    }

    private boolean liked(User u, Match m) {
        return u != null && likes.getOrDefault(u.username, new LinkedHashSet<>()).contains(m.id);
    }


    /** Keys shared by list rows and the detail object. */
    private JSONObject base(Match m, Snap s) {
        return Json.obj("id", m.id, "l", m.league.name, "h", m.home.name, "a", m.away.name,
                "hc", str(s.corners[0]), "ac", str(s.corners[1]), "hg", str(s.goals[0]), "ag", str(s.goals[1]),
                "hyc", str(s.yellows[0]), "ayc", str(s.yellows[1]), "hrc", str(s.reds[0]), "arc", str(s.reds[1]),
                "sta", s.sta, "perc", str(s.perc), "stm", m.stm);
    }

    private static String str(int i) { return String.valueOf(i); }

    private static String tp(Ev e) { return e.kind == 'r' ? "rc" : String.valueOf(e.kind); }

    /**
     * Handicap, goals and corners lines of a match with lines: pre-match (0-2) and, in play only,
     * the latest (3-5); null where there is none.
     */
    private String[] lines(Match m, Snap s, long now) {
        String[] v = new String[6];
        if (m.lines) for (int k = 1; k <= 3; k++) {
            JSONArray rows = model.odds(m, k, false, now, 0, false);
            v[k - 1] = rows.optJSONArray(rows.length() - 1).optString(1);
            if (s.phase == 1) v[k + 2] = rows.optJSONArray(0).optString(1);
        }
        return v;
    }

    /** List row (spec 1a). */
    JSONObject row(Match m, User u, long now) {
        Snap s = model.snap(m, now);
        JSONObject o = base(m, s);
        Json.put(o, "lci", String.valueOf(m.league.id));
        Json.put(o, "lm", s.gm);
        Json.put(o, "li", s.phase == 1 ? 1 : 0);
        Json.put(o, "ul", liked(u, m) ? "1" : "0");
        String r = remarkOf(u, m);
        if (r != null) Json.put(o, "ur", r);
        String[] keys = {"pa", "pg", "pc", "ia", "ig", "ic"}, v = lines(m, s, now);
        for (int i = 0; i < keys.length; i++) if (v[i] != null) Json.put(o, keys[i], Json.arr(v[i]));
        JSONArray ev = new JSONArray();
        if (s.phase > 0) for (Ev e : Model.happened(m, s.gm)) {
            if (e.kind != 'y') ev.put(Json.obj("tp", tp(e), "h", e.home ? "h" : "a", "t", e.min + "'", "pe", str(Model.pos(e.min))));
        }
        return Json.put(o, "events", ev);
    }

    // ================================================================ match view and actions

    private Reply view(String id, Map<String, String> q, User u) {
        Match m = model.matches.get(id);
        if (m == null) return json(404, error("unknown match"));
        long since;
        try { since = Long.parseLong(trim(q.get("time"))); } catch (NumberFormatException e) { since = 0; }
        return json(ok(detail(m, u, now(), "1".equals(q.get("history")), since)));
    }

    private static final String[] KIND_NAMES = {"g", "goal", "c", "corner", "y", "yellow_card", "r", "red_card"};
    private static String kindName(char k) {
        for (int i = 0; i < KIND_NAMES.length; i += 2) if (KIND_NAMES[i].charAt(0) == k) return KIND_NAMES[i + 1];
        return "other";
    }

    /** Detail object (spec 1c). */
    JSONObject detail(Match m, User u, long now, boolean history, long since) {
        Snap s = model.snap(m, now);
        boolean htReached = s.phase == 2 || "half".equals(s.sta) || (s.phase == 1 && s.gm > 45);
        boolean secondHalf = s.phase == 2 || (s.phase == 1 && s.gm > 45);
        List<Ev> evs = s.phase > 0 ? Model.happened(m, s.gm) : new ArrayList<>();
        JSONObject d = base(m, s);
        // The same lines as the list row's pa/pg/pc and ia/ig/ic, as plain strings.
        String[] keys = {"han", "gh", "ch", "ih", "igh", "ich"}, v = lines(m, s, now);
        for (int i = 0; i < keys.length; i++) Json.put(d, keys[i], v[i] == null ? "" : v[i]);
        Json.put(d, "ul", liked(u, m) ? "1" : "0");
        String r = remarkOf(u, m);
        Json.put(d, "ur", r == null ? "" : r);
        Json.put(d, "gl", m.gl);
        Json.put(d, "hp", "");
        Json.put(d, "ap", "");
        Json.put(d, "lci", String.valueOf(m.league.id));
        Json.put(d, "lm", s.gm);
        Json.put(d, "li", s.phase == 1 ? 1 : 0);

        // Events for the chart, newest first.
        JSONArray gce = new JSONArray();
        for (int i = evs.size() - 1; i >= 0; i--) {
            Ev e = evs.get(i);
            if (e.kind != 'y') gce.put(Json.obj("tp", tp(e), "h", e.home ? "h" : "a", "t", str(e.min), "pe", str(Model.pos(e.min))));
        }
        Json.put(d, "gce", gce);

        // Event feed: built oldest first, sent newest first.
        List<JSONObject> feed = new ArrayList<>();
        int hg = 0, ag = 0;
        if (s.phase > 0) feed.add(Json.obj("t", "4", "st", "First half", "h", "", "r", "Kick-off", "hf", "First"));
        for (int pass = 0; pass < 2; pass++) {
            for (Ev e : evs) {
                if ((pass == 0) != (e.min <= 45)) continue;
                if (e.kind == 'g') { if (e.home) hg++; else ag++; }
                String team = e.home ? m.home.name : m.away.name;
                String text = "<b>" + e.min + "'</b> " + kindName(e.kind).replace('_', ' ') + " - " + team
                        + (e.kind == 'g' ? " (" + hg + "-" + ag + ")" : "");
                feed.add(Json.obj("t", "1", "st", kindName(e.kind), "h", e.home ? "home" : "away", "r", text));
            }
            if (pass == 0 && htReached) feed.add(Json.obj("t", "4", "st", "Half-time", "h", "", "r", "Half-time " + s.htGoals[0] + "-" + s.htGoals[1], "hf", "First"));
            if (pass == 0 && secondHalf) feed.add(Json.obj("t", "4", "st", "Second half", "h", "", "r", "Second half started", "hf", "Second"));
        }
        if (s.phase == 2) feed.add(Json.obj("t", "4", "st", "Full-time", "h", "", "r", "Full-time " + s.goals[0] + "-" + s.goals[1], "hf", "Second"));
        JSONArray his = new JSONArray();
        for (int i = feed.size() - 1; i >= 0; i--) his.put(feed.get(i));
        Json.put(d, "his", his);

        String[] statKeys = {"ats", "dats", "ofsts", "onsts", "poss"};
        for (int i = 0; i < statKeys.length; i++) Json.put(d, statKeys[i], Model.stats(m, i, s.gm, s.phase > 0));

        boolean blank = !premium(u);
        Json.put(d, "odds", model.odds(m, 0, false, now, since, false));
        Json.put(d, "oddsh", model.odds(m, 0, true, now, since, false));
        Json.put(d, "hans", model.odds(m, 1, false, now, since, false));
        Json.put(d, "hansh", model.odds(m, 1, true, now, since, false));
        Json.put(d, "hangs", model.odds(m, 2, false, now, since, false));
        Json.put(d, "hangsg", model.odds(m, 2, true, now, since, false));
        Json.put(d, "hancs", model.odds(m, 3, false, now, since, blank));
        Json.put(d, "hancsh", model.odds(m, 3, true, now, since, blank));

        if (history) {
            JSONArray h2h = new JSONArray();
            for (Match x : select(x -> x != m && phase(x) == 2 && involves(x, m.home) && involves(x, m.away), DESC)) {
                if (h2h.length() < 5) h2h.put(historyRow(x));
            }
            Json.put(d, "mhs", Json.obj("home", teamHistory(m.home, m), "away", teamHistory(m.away, m), "h2h", h2h).toString());
        }
        return d;
    }

    private static boolean involves(Match x, Team t) { return x.home == t || x.away == t; }

    private JSONArray teamHistory(Team t, Match except) {
        JSONArray a = new JSONArray();
        for (Match x : select(x -> x != except && phase(x) == 2 && involves(x, t), DESC)) if (a.length() < 5) a.put(historyRow(x));
        return a;
    }

    private JSONObject historyRow(Match x) {
        int[] g = Model.count(x, 'g', 90);
        return Json.obj("date", Model.day(x.stm), "league", x.league.name, "home", x.home.name, "away", x.away.name,
                "hg", str(g[0]), "ag", str(g[1]));
    }

    private Reply like(String id, String state, User u) {
        if (u == null) return json(error("please log in"));
        Match m = model.matches.get(id);
        if (m == null) return json(error("unknown match"));
        Set<String> set = likes.computeIfAbsent(u.username, k -> new LinkedHashSet<>());
        if ("like".equals(state)) set.add(m.id);
        else if ("remove".equals(state)) set.remove(m.id);
        else return json(error("unknown state " + state));
        return json(Json.obj("success", "1"));
    }

    private Reply remark(String id, String text, User u) {
        if (u == null) return json(error("please log in"));
        Match m = model.matches.get(id);
        if (m == null) return json(error("unknown match"));
        Map<String, String> r = remarks.computeIfAbsent(u.username, k -> new HashMap<>());
        if (text == null || text.isEmpty()) r.remove(m.id); else r.put(m.id, text);
        return json(Json.obj("success", "1"));
    }

    // ================================================================ league tables

    private Reply table(League l, String type) {
        type = trim(type);
        if (!type.equals("table") && !type.equals("corner") && !type.equals("card")) {
            return json(Json.put(error("unknown type " + type), "data", Json.obj("rows", new JSONArray())));
        }
        if (l == null) return json(ok(Json.obj("rows", new JSONArray())));
        Map<Team, int[]> acc = new LinkedHashMap<>(); // p w d l gf ga cf ca yc rc
        for (Team t : l.teams) acc.put(t, new int[10]);
        for (Match m : select(x -> x.league == l && phase(x) == 2, ASC)) {
            int[] g = Model.count(m, 'g', 90), c = Model.count(m, 'c', 90), y = Model.count(m, 'y', 90), r = Model.count(m, 'r', 90);
            for (int side = 0; side < 2; side++) {
                int[] a = acc.get(side == 0 ? m.home : m.away);
                int o = 1 - side;
                a[0]++;
                a[g[side] > g[o] ? 1 : g[side] == g[o] ? 2 : 3]++;
                a[4] += g[side]; a[5] += g[o]; a[6] += c[side]; a[7] += c[o]; a[8] += y[side]; a[9] += r[side];
            }
        }
        List<Team> order = new ArrayList<>(acc.keySet());
        Comparator<Team> cmp;
        if (type.equals("table")) cmp = Comparator.<Team>comparingInt(t -> -(3 * acc.get(t)[1] + acc.get(t)[2]))
                .thenComparingInt(t -> -(acc.get(t)[4] - acc.get(t)[5])).thenComparingInt(t -> -acc.get(t)[4]);
        else if (type.equals("corner")) cmp = Comparator.<Team>comparingInt(t -> -acc.get(t)[6]).thenComparingInt(t -> acc.get(t)[7]);
        else cmp = Comparator.<Team>comparingInt(t -> -acc.get(t)[8]).thenComparingInt(t -> -acc.get(t)[9]);
        order.sort(cmp.thenComparing(t -> t.name));
        JSONArray rows = new JSONArray();
        int pos = 1;
        for (Team t : order) {
            int[] a = acc.get(t);
            if (type.equals("table")) rows.put(Json.obj("pos", pos++, "team", t.name, "p", a[0], "w", a[1], "d", a[2], "l", a[3],
                    "gf", a[4], "ga", a[5], "gd", a[4] - a[5], "pts", 3 * a[1] + a[2]));
            else if (type.equals("corner")) rows.put(Json.obj("pos", pos++, "team", t.name, "p", a[0], "cf", a[6], "ca", a[7]));
            else rows.put(Json.obj("pos", pos++, "team", t.name, "p", a[0], "yc", a[8], "rc", a[9]));
        }
        return json(ok(Json.obj("league_id", l.id, "name", l.name, "rows", rows)));
    }

    // ================================================================ update info and pages

    private JSONObject versionInfo() {
        return Json.obj("name", versionName, "des", versionDes, "url", "https://localhost" + (port == 443 ? "" : ":" + port) + "/m1/version/download",
                "code", versionCode, "min_code", versionMinCode);
    }

    private static byte[] apk() {
        byte[] b = new byte[16 * 1024];
        byte[] magic = {'P', 'K', 3, 4};
        for (int i = 0; i < b.length; i++) b[i] = i < 4 ? magic[i] : (byte) (i * 31 + 7);
        return b;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String htmlPage(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private String commentsPage(User u, String lang) {
        StringBuilder sb = new StringBuilder();
        sb.append("<p>").append(u == null ? "Not signed in" : "Signed in as " + esc(u.username))
                .append(" &middot; language ").append(esc(lang == null || lang.isEmpty() ? "1" : lang)).append("</p><ul>");
        for (Model.Comment c : model.comments) {
            Match m = model.matches.get(c.match);
            sb.append("<li class=\"comment\"><b>").append(esc(c.user)).append("</b>");
            if (m != null) sb.append(" on <i>").append(esc(m.home.name + " vs " + m.away.name)).append("</i>");
            sb.append(": ").append(esc(c.text)).append("</li>");
        }
        return htmlPage("Comments", sb.append("</ul>").toString());
    }

    private String tipsPage() {
        List<Match> done = select(m -> m.tip != null && phase(m) == 2, DESC);
        int hits = 0;
        StringBuilder rows = new StringBuilder();
        for (Match m : done) {
            int[] g = Model.count(m, 'g', 90);
            boolean hit = Model.result(g).equals(m.tip);
            if (hit) hits++;
            rows.append("<tr><td>").append(Model.day(m.stm)).append("</td><td>").append(esc(m.home.name + " vs " + m.away.name))
                    .append("</td><td>").append(esc(m.tip)).append("</td><td>").append(g[0]).append('-').append(g[1])
                    .append("</td><td>").append(hit ? "hit" : "miss").append("</td></tr>");
        }
        int rate = done.isEmpty() ? 0 : Math.round(hits * 100f / done.size());
        int pending = select(m -> m.tip != null && phase(m) < 2, ASC).size();
        String body = "<p id=\"summary\">Finished tips: <b id=\"finished\">" + done.size() + "</b>, hits: <b id=\"hits\">" + hits
                + "</b>, hit rate: <b id=\"rate\">" + rate + "%</b>, pending: <b id=\"pending\">" + pending + "</b></p>"
                + "<table border=\"1\"><tr><th>Date</th><th>Match</th><th>Tip</th><th>Score</th><th>Result</th></tr>" + rows + "</table>";
        return htmlPage("Tips performance", body);
    }
}
