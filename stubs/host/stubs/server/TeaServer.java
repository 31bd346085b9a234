// Stand-in for the app's backend behind BASE_URL: every api/* endpoint the app calls, in memory, seeded from tea-data.json.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class TeaServer {
    public static final int TOKEN_INVALID = 401;
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("api/user/sendSms", "api/user/login", "api/user/register",
            "api/user/backPWD", "api/user/updatePWDByCode", "api/wechat/appLogin", "api/user/bindingMobile",
            "api/common/getConfig", "api/home/getOpenAd"));
    static final List<String> SCENES = Arrays.asList("login", "register", "backpwd", "binding");

    /** Every table by name (users, posts, comments, likes, addresses, machines, brew_logs, favorites, orders, coins...). */
    public final Map<String, List<Map<String, Object>>> db = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, Long> tokens = new HashMap<>();
    /** Seconds added to the clock, so a test can move to another day. */
    public long shift;
    final Map<String, String[]> sms = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final Map<String, Long> secretKeys = new HashMap<>();
    final Map<String, String> wxPending = new HashMap<>();
    final Map<String, List<String>> zipNames = new HashMap<>();
    final Map<String, Route> routes = new HashMap<>();
    final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    final Random rnd = new Random();
    HttpServer http;
    String base;

    interface Route { Object run(Req r) throws Exception; }

    static class Fail extends RuntimeException {
        final int code; final Object data;
        Fail(int code, String msg, Object data) { super(msg); this.code = code; this.data = data; }
    }

    static Fail fail(String msg) { return new Fail(400, msg, null); }

    class Req {
        final Map<String, Object> p = new HashMap<>();
        final List<Object[]> parts = new ArrayList<>();
        Map<String, Object> user;
        String token;
        String msg = "OK";
        String s(String k) { Object v = p.get(k); return v == null ? "" : v instanceof Number ? String.valueOf(TeaServer.n(v)) : v.toString(); }
        long n(String k) { return TeaServer.n(p.get(k)); }
        long uid() { return TeaServer.n(user.get("id")); }
    }

    public static TeaServer start() {
        try {
            TeaServer s = new TeaServer();
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + s.http.getAddress().getPort() + "/";
            s.load();
            s.routes();
            s.http.createContext("/", s::handle);
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String url() { return base; }

    public void stop() { http.stop(0); }

    public synchronized List<Map<String, Object>> table(String name) { return db.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()); }

    public synchronized String lastSmsCode(String mobile) { return lastSms.get(mobile); }

    public synchronized Map<String, Object> user(String mobile) { return first("users", "mobile", mobile); }

    /** Issues a token for a user, as a login would. */
    public synchronized String login(String mobile) { return (String) profile(user(mobile)).get("token"); }

    public synchronized Map<String, Object> addUser(String mobile, String password, String nickname) {
        return norm(add("users", "mobile", mobile, "password", password, "nickname", nickname));
    }

    /** The admin ships an order: status 2 with a tracking entry. */
    public synchronized void ship(long orderId, String expressName, String number) {
        Map<String, Object> o = find("orders", orderId);
        o.put("status", 2L); o.put("express_name", expressName); o.put("express_number", number); o.put("delivery_time", now());
        logistics(o).add(0, m("context", "Shipped by " + expressName + ", number " + number, "time", date(now())));
    }

    // ---- store helpers

    @SuppressWarnings("unchecked")
    void load() throws Exception {
        InputStream in = TeaServer.class.getResourceAsStream("tea-data.json");
        String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                : Files.readString(new File(System.getProperty("tea.server.data", "stubs/host/stubs/server/tea-data.json")).toPath());
        Map<String, List<Map<String, Object>>> data = gson.fromJson(text.replace("{base}", base), Map.class);
        data.forEach((k, v) -> db.put(k, new CopyOnWriteArrayList<>(v)));
        for (List<Map<String, Object>> rows : db.values())
            for (Map<String, Object> row : rows) if (row.containsKey("ago")) row.put("create_time", now() - n(row.remove("ago")));
        for (Map<String, Object> u : table("users")) norm(u);
        for (Map<String, Object> f : table("files")) {
            byte[] b = new byte[(int) n(f.get("size"))];
            for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + 7);
            files.put((String) f.get("name"), b);
        }
        areas(table("areas"), 0, new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    void areas(List<Map<String, Object>> level, long pid, List<String> path) {
        for (Map<String, Object> a : level) {
            a.put("pid", pid);
            List<String> names = new ArrayList<>(path);
            names.add((String) a.get("name"));
            if (a.containsKey("children")) areas((List<Map<String, Object>>) a.get("children"), n(a.get("id")), names);
            else zipNames.put((String) a.get("zip"), names);
        }
    }

    Map<String, Object> norm(Map<String, Object> u) {
        String pw = (String) u.get("password");
        u.put("password", pw == null || pw.isEmpty() ? "" : hash(pw));
        for (Object[] d : new Object[][]{{"avatar", ""}, {"gender", 0L}, {"age", ""}, {"address", new ArrayList<>()}, {"score", 0L},
                {"wechat_openid", ""}, {"datum", 0L}, {"create_time", now()}}) u.putIfAbsent((String) d[0], d[1]);
        return u;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static long n(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try { return o == null ? 0 : Long.parseLong(o.toString().trim()); } catch (NumberFormatException e) { return 0; }
    }

    Map<String, Object> add(String table, Object... kv) {
        long id = table(table).stream().mapToLong(r -> n(r.get("id"))).max().orElse(0) + 1;
        Map<String, Object> row = m("id", id);
        row.putAll(m(kv));
        row.putIfAbsent("create_time", now());
        table(table).add(row);
        return row;
    }

    Map<String, Object> find(String table, long id) { return first(table, "id", id); }

    Map<String, Object> first(String table, Object... kv) {
        return where(table, kv).stream().findFirst().orElse(null);
    }

    List<Map<String, Object>> where(String table, Object... kv) {
        return table(table).stream().filter(r -> {
            for (int i = 0; i < kv.length; i += 2) {
                Object v = r.get((String) kv[i]), w = kv[i + 1];
                if (w instanceof Number ? n(v) != n(w) || v == null : !String.valueOf(w).equals(String.valueOf(v))) return false;
            }
            return true;
        }).collect(Collectors.toList());
    }

    Map<String, Object> own(String table, long id, Req r, String what) {
        Map<String, Object> row = first(table, "id", id, "user_id", r.uid());
        if (row == null) throw fail(what + " not found");
        return row;
    }

    static List<Map<String, Object>> newest(List<Map<String, Object>> l) {
        l.sort((a, b) -> Long.compare(n(b.get("id")), n(a.get("id"))));
        return l;
    }

    static <T> List<T> page(List<T> l, Req r) {
        long size = r.n("page_size") > 0 ? r.n("page_size") : 15, from = (Math.max(1, r.n("page")) - 1) * size;
        return l.stream().skip(from).limit(size).collect(Collectors.toList());
    }

    long now() { return Instant.now().getEpochSecond() + shift; }

    LocalDate day(long s) { return Instant.ofEpochSecond(s).atZone(ZoneId.systemDefault()).toLocalDate(); }

    boolean today(Object s) { return day(n(s)).equals(day(now())); }

    static String date(long s) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(s * 1000)); }

    String ago(long s) {
        long d = Math.max(0, now() - s);
        return d < 60 ? "just now" : d < 3600 ? d / 60 + " minutes ago" : d < 86400 ? d / 3600 + " hours ago" : d / 86400 + " days ago";
    }

    static String hash(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String uuid() { return UUID.randomUUID().toString().replace("-", ""); }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> logistics(Map<String, Object> o) { return (List<Map<String, Object>>) o.get("logistics"); }

    // ---- HTTP

    void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = ex.getRequestBody().readAllBytes(), out;
        int status = 200;
        String type = "application/json;charset=utf-8";
        synchronized (this) {
            if (!path.startsWith("api/")) {
                out = file(path);
                type = URLConnection.guessContentTypeFromName(path);
                if (out == null) { status = 404; out = new byte[0]; }
            } else {
                Map<String, Object> env = new LinkedHashMap<>();
                try {
                    Route route = routes.get(path);
                    if (route == null) throw new Fail(404, "No such endpoint: " + path, null);
                    Req r = request(ex, body);
                    r.token = ex.getRequestHeaders().getFirst("token");
                    Long uid = r.token == null ? null : tokens.get(r.token);
                    r.user = uid == null ? null : find("users", uid);
                    if (r.user == null && !OPEN.contains(path)) throw new Fail(TOKEN_INVALID, "Please log in again", null);
                    Object data = route.run(r);
                    env.put("code", 200);
                    env.put("msg", r.msg);
                    env.put("data", data);
                } catch (Fail f) {
                    env.put("code", f.code);
                    env.put("msg", f.getMessage());
                    env.put("data", f.data);
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 500;
                    env.put("code", 500);
                    env.put("msg", String.valueOf(e));
                }
                out = gson.toJson(env).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    @SuppressWarnings("unchecked")
    Req request(HttpExchange ex, byte[] body) {
        Req r = new Req();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            String[] a = kv.split("=", 2);
            r.p.put(URLDecoder.decode(a[0], StandardCharsets.UTF_8), a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : "");
        }
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (ct.startsWith("multipart/")) multipart(body, ("\r\n--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(), r.parts);
        else if (text.startsWith("{")) r.p.putAll(gson.fromJson(text, Map.class));
        return r;
    }

    static void multipart(byte[] b, byte[] delim, List<Object[]> parts) {
        byte[] data = new byte[b.length + 2];
        data[0] = '\r'; data[1] = '\n';
        System.arraycopy(b, 0, data, 2, b.length);
        int at = indexOf(data, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (data.length > start + 1 && data[start] == '-' && data[start + 1] == '-') break;
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(), start), next = indexOf(data, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            String fileName = head.contains("filename=\"") ? head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") : "";
            parts.add(new Object[]{name, fileName, Arrays.copyOfRange(data, headEnd + 4, next)});
            at = next;
        }
    }

    static int indexOf(byte[] a, byte[] x, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - x.length; i++) {
            for (int j = 0; j < x.length; j++) if (a[i + j] != x[j]) continue outer;
            return i;
        }
        return -1;
    }

    byte[] file(String path) {
        byte[] b = files.get(path);
        if (b == null && path.startsWith("files/") && path.matches(".*\\.(png|jpg|jpeg)$")) {
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(path.hashCode() & 0xffffff));
            g.fillRect(0, 0, 32, 32);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            try { ImageIO.write(img, "png", o); } catch (java.io.IOException e) { throw new RuntimeException(e); }
            files.put(path, b = o.toByteArray());
        }
        return b;
    }

    // ---- users

    void checkSms(Req r, String scene) {
        String[] e = sms.get(r.s("mobile") + "|" + scene);
        if (e == null || !e[0].equals(r.s("code")) || !e[1].equals(r.s("ticket")) || Long.parseLong(e[2]) < now())
            throw fail("Wrong or expired verification code");
        sms.remove(r.s("mobile") + "|" + scene);
    }

    Map<String, Object> profile(Map<String, Object> u) {
        String token = uuid();
        tokens.put(token, n(u.get("id")));
        return m("id", u.get("id"), "mobile", u.get("mobile"), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                "gender", u.get("gender"), "score", u.get("score"), "create_time", u.get("create_time"), "update_time", now(), "token", token);
    }

    void removeUser(long uid) {
        for (Map<String, Object> p : where("posts", "user_id", uid)) removePost(n(p.get("id")));
        for (List<Map<String, Object>> rows : db.values()) rows.removeIf(row -> row.containsKey("user_id") && n(row.get("user_id")) == uid);
        table("users").removeIf(u -> n(u.get("id")) == uid);
        tokens.values().removeIf(v -> v == uid);
    }

    void removePost(long id) {
        table("posts").removeIf(p -> n(p.get("id")) == id);
        table("likes").removeIf(p -> n(p.get("dynamic_id")) == id);
        table("comments").removeIf(p -> n(p.get("dynamic_id")) == id);
    }

    Map<String, Object> userRef(Object uid) {
        Map<String, Object> u = find("users", n(uid));
        return m("avatar", u == null ? "" : u.get("avatar"), "id", n(uid), "nickname", u == null ? "Deleted user" : u.get("nickname"));
    }

    // ---- wallet

    void credit(Map<String, Object> u, long delta, String title) {
        u.put("score", n(u.get("score")) + delta);
        Map<String, Object> c = add("coins", "user_id", u.get("id"), "title", title, "score", delta, "create", date(now()));
        for (Object[] d : new Object[][]{{"address", ""}, {"delivery_time", 0L}, {"express_name", ""}, {"express_number", ""}, {"mobile", ""},
                {"name", title}, {"status", 0L}, {"type", "coin"}, {"user_name", ""}, {"user_tea_plant_id", 0L}}) c.put((String) d[0], d[1]);
    }

    long taskScore(String key) { return n(first("tasks", "task_key", key).get("score")); }

    Map<String, Object> lastSign(long uid) {
        List<Map<String, Object>> l = newest(where("signs", "user_id", uid));
        return l.isEmpty() ? null : l.get(0);
    }

    long taskStatus(Map<String, Object> u, String key) {
        long uid = n(u.get("id"));
        boolean got = where("task_log", "user_id", uid, "task_key", key).stream().anyMatch(t -> key.equals("datum") || today(t.get("create_time")));
        Map<String, Object> sign = lastSign(uid);
        boolean done = key.equals("datum") ? n(u.get("datum")) == 1 : key.equals("sign") ? sign != null && today(sign.get("create_time"))
                : key.equals("day") && where("brew_logs", "user_id", uid).stream().anyMatch(l -> today(l.get("create_time")));
        return !done ? 0 : got || key.equals("sign") ? 2 : 1;
    }

    // ---- device

    Map<String, Object> param(Map<String, Object> src, long type, long number, long favoriteId, int isFavorite) {
        return m("id", n(src.get("id")), "favorites_id", favoriteId, "type", type,
                "number", String.valueOf(number), "water", String.valueOf(n(src.get("water"))), "temperature", String.valueOf(n(src.get("temperature"))),
                "duration", String.valueOf(n(src.get("duration"))), "concentration", String.valueOf(n(src.get("concentration"))), "is_favorites", isFavorite);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> recommended(long type, long number) {
        List<Object> p = (List<Object>) ((List<Object>) first("recommend_params", "type", type).get("p")).get((int) number - 1);
        return m("water", p.get(0), "temperature", p.get(1), "duration", p.get(2), "concentration", p.get(3));
    }

    List<Map<String, Object>> paramTable(Long uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : table("tea_types")) {
            long type = n(t.get("type"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (long i = 1; i <= 5; i++) {
                Map<String, Object> f = uid == null ? null : first("favorites", "user_id", uid, "type", type, "number", i);
                list.add(f != null ? param(f, type, i, n(f.get("id")), 1) : param(recommended(type, i), type, i, 0, 0));
            }
            out.add(m("type", type, "list", list));
        }
        return out;
    }

    void unlinkLogs(Object favoriteId) {
        for (Map<String, Object> l : where("brew_logs", "favorites_id", n(favoriteId))) l.put("favorites_id", 0L);
    }

    // ---- community

    Map<String, Object> post(Map<String, Object> p, long viewer) {
        long id = n(p.get("id")), t = n(p.get("create_time"));
        return m("id", id, "user_id", n(p.get("user_id")), "type", n(p.get("type")), "content", p.get("content"), "images", p.get("images"),
                "views", n(p.get("views")), "create_time", t, "create", date(t), "create_time_info", ago(t),
                "comments", (long) where("comments", "dynamic_id", id).size(), "flowers", (long) where("likes", "dynamic_id", id).size(),
                "is_like", where("likes", "dynamic_id", id, "user_id", viewer).isEmpty() ? 0 : 1,
                "is_self", n(p.get("user_id")) == viewer ? 1 : 0, "user", userRef(p.get("user_id")));
    }

    Map<String, Object> postOf(Req r) {
        Map<String, Object> p = find("posts", r.n("dynamic_id"));
        if (p == null) throw fail("This post no longer exists");
        return p;
    }

    // ---- routes

    void on(String path, Route r) { routes.put("api/" + path, r); }

    @SuppressWarnings("unchecked")
    void routes() {
        on("user/sendSms", r -> {
            String mobile = r.s("mobile"), scene = r.s("scene");
            if (!mobile.matches("1\\d{10}")) throw fail("Please enter a valid mobile number");
            if (!SCENES.contains(scene)) throw fail("Unknown scene");
            if (scene.equals("register") && user(mobile) != null) throw fail("This mobile number is already registered");
            if ((scene.equals("login") || scene.equals("backpwd")) && user(mobile) == null) throw fail("This mobile number is not registered");
            String code = String.format("%04d", rnd.nextInt(10000)), ticket = uuid();
            sms.put(mobile + "|" + scene, new String[]{code, ticket, String.valueOf(now() + 600)});
            lastSms.put(mobile, code);
            System.out.println("SMS code for " + mobile + ": " + code);
            return m("requestId", uuid(), "callId", uuid(), "ticket", ticket);
        });
        on("user/register", r -> {
            if (r.s("nickname").isEmpty() || r.s("password").length() < 6) throw fail("Please enter a nickname and a password of at least 6 characters");
            if (user(r.s("mobile")) != null) throw fail("This mobile number is already registered");
            checkSms(r, "register");
            addUser(r.s("mobile"), r.s("password"), r.s("nickname"));
            r.msg = "Registered";
            return null;
        });
        on("user/login", r -> {
            Map<String, Object> u = user(r.s("mobile"));
            if (r.n("type") == 2) {
                checkSms(r, "login");
                if (u == null) throw fail("This mobile number is not registered");
            } else if (u == null || u.get("password").equals("") || !u.get("password").equals(hash(r.s("password"))))
                throw fail("Wrong account or password");
            return profile(u);
        });
        on("wechat/appLogin", r -> {
            if (r.s("code").isEmpty()) throw fail("WeChat authorisation failed");
            String openid = "wx-" + r.s("code");
            Map<String, Object> u = first("users", "wechat_openid", openid);
            if (u != null) return profile(u);
            String token = wxPending.computeIfAbsent(openid, k -> uuid());
            throw new Fail(7001, "Please bind your mobile number", m("oauth_id", openid, "oauth_token", token));
        });
        on("user/bindingMobile", r -> {
            String openid = r.s("oauth_id");
            if (r.s("oauth_token").isEmpty() || !r.s("oauth_token").equals(wxPending.get(openid))) throw fail("WeChat authorisation expired, please try again");
            checkSms(r, "binding");
            Map<String, Object> u = user(r.s("mobile"));
            if (u == null) u = addUser(r.s("mobile"), "", "Tea friend " + r.s("mobile").substring(7));
            u.put("wechat_openid", openid);
            wxPending.remove(openid);
            return profile(u);
        });
        on("user/backPWD", r -> {
            checkSms(r, "backpwd");
            Map<String, Object> u = user(r.s("mobile"));
            if (u == null) throw fail("This mobile number is not registered");
            String key = uuid();
            secretKeys.put(key, n(u.get("id")));
            return m("secret_key", key);
        });
        on("user/updatePWDByCode", r -> {
            Long uid = secretKeys.remove(r.s("secret_key"));
            if (uid == null || find("users", uid) == null) throw fail("Please verify your mobile number first");
            if (r.s("password").length() < 6) throw fail("The password needs at least 6 characters");
            find("users", uid).put("password", hash(r.s("password")));
            r.msg = "Password changed";
            return null;
        });
        on("user/updatePWDByOld", r -> {
            if (!r.user.get("password").equals(hash(r.s("old_password")))) throw fail("The old password is wrong");
            if (r.s("password").length() < 6) throw fail("The password needs at least 6 characters");
            r.user.put("password", hash(r.s("password")));
            r.msg = "Password changed";
            return null;
        });
        on("user/logout", r -> {
            tokens.remove(r.token);
            return null;
        });
        on("user/cancel", r -> {
            removeUser(r.uid());
            return m();
        });
        on("user/info", r -> {
            Map<String, Object> u = r.user;
            return m("user_id", String.valueOf(r.uid()), "nickname", u.get("nickname"), "avatar", u.get("avatar"), "gender", u.get("gender"),
                    "age", u.get("age"), "mobile", u.get("mobile"), "address", u.get("address"));
        });
        on("user/edit", r -> {
            if (r.s("nickname").isEmpty()) throw fail("Please enter a nickname");
            long gender = r.n("gender");
            if (gender < 0 || gender > 2) throw fail("Unknown gender");
            List<String> address = Arrays.stream(r.s("address").split(",")).map(String::trim).filter(a -> !a.isEmpty()).collect(Collectors.toList());
            r.user.putAll(m("nickname", r.s("nickname"), "avatar", r.s("avatar"), "gender", gender, "age", r.s("age"), "address", address, "datum", 1L));
            return null;
        });
        on("user/getPoster", r -> m("share_url", base + "files/poster/" + r.uid() + ".png"));
        on("common/upload", r -> {
            if (r.parts.isEmpty()) throw fail("No file received");
            List<Map<String, Object>> out = new ArrayList<>();
            boolean list = false;
            for (Object[] part : r.parts) {
                list |= "file[]".equals(part[0]);
                String name = ((String) part[1]).replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
                Map<String, Object> up = add("uploads", "user_id", r.uid(), "size", (long) ((byte[]) part[2]).length);
                String path = "files/upload/" + up.get("id") + "-" + (name.isEmpty() ? "file" : name);
                files.put(path, (byte[]) part[2]);
                up.put("path", path);
                up.put("url", base + path);
                out.add(m("path", path, "url", base + path));
            }
            return list ? out : out.get(0);
        });
        on("common/getConfig", r -> {
            Map<String, Object> c = first("configs", "type", r.n("type"));
            if (c == null) throw fail("No such setting");
            return m("title", c.get("title"), "content", c.get("content"));
        });
        on("common/getVersion", r -> where("versions", "type", r.n("type")).stream()
                .max(Comparator.comparingLong(v -> n(v.get("version_code")))).orElseThrow(() -> fail("No version")));
        on("home/getOpenAd", r -> table("open_ad").get(0));
        on("home/getNoviceTutorial", r -> table("novice").get(0));

        // home
        on("home/index", r -> {
            Map<Long, Long> water = new TreeMap<>();
            for (Map<String, Object> l : where("brew_logs", "user_id", r.uid()))
                if (today(l.get("create_time"))) water.merge(n(l.get("type")), n(l.get("water")), Long::sum);
            long total = water.values().stream().mapToLong(Long::longValue).sum();
            List<Map<String, Object>> today = new ArrayList<>();
            water.forEach((type, ml) -> {
                Map<String, Object> t = first("tea_types", "type", type);
                today.add(m("name", t == null ? "白水" : t.get("name"), "ratio", String.format(Locale.US, "%.2f", ml / (double) total), "type", type, "value", ml));
            });
            List<Map<String, Object>> rec = table("recommend");
            return m("carousel", table("banners"), "recommend", rec.get(day(now()).getDayOfYear() % rec.size()), "today", today,
                    "article", table("hot_articles").stream().limit(3).map(a -> m("id", a.get("id"), "name", a.get("name"), "details", a.get("details")))
                            .collect(Collectors.toList()));
        });
        on("home/getRankingList", r -> {
            Map<Long, Long> count = new HashMap<>();
            for (Map<String, Object> l : table("brew_logs")) count.merge(n(l.get("user_id")), 1L, Long::sum);
            List<Map<String, Object>> rank = count.entrySet().stream().filter(e -> find("users", e.getKey()) != null)
                    .sorted((a, b) -> a.getValue().equals(b.getValue()) ? Long.compare(a.getKey(), b.getKey()) : Long.compare(b.getValue(), a.getValue()))
                    .map(e -> { Map<String, Object> u = userRef(e.getKey()); return m("avatar", u.get("avatar"), "nickname", u.get("nickname"), "sum", e.getValue(), "user_id", e.getKey()); })
                    .collect(Collectors.toList());
            return page(rank, r);
        });
        on("article/hotArticleList", r -> page(table("hot_articles"), r).stream()
                .map(a -> m("cover", a.get("cover"), "name", a.get("name"), "cover_type", a.get("cover_type"), "id", a.get("id"))).collect(Collectors.toList()));
        on("article/getHotArticleDetails", r -> {
            Map<String, Object> a = find("hot_articles", r.n("id"));
            if (a == null) throw fail("This article no longer exists");
            a.put("views_num", n(a.get("views_num")) + 1);
            Map<String, Object> d = new LinkedHashMap<>(a), au = find("authors", n(a.get("admin_id")));
            d.putAll(m("user", m("avatar", au.get("avatar"), "id", au.get("id"), "nickname", au.get("nickname")), "status", 1L, "share_num", n(a.get("share_num")),
                    "favorites_num", (long) where("article_favorites", "article_id", r.n("id")).size(),
                    "is_favorites", where("article_favorites", "article_id", r.n("id"), "user_id", r.uid()).isEmpty() ? 0 : 1));
            return d;
        });
        on("article/favorites", r -> {
            if (find("hot_articles", r.n("id")) == null) throw fail("This article no longer exists");
            if (first("article_favorites", "article_id", r.n("id"), "user_id", r.uid()) == null) add("article_favorites", "user_id", r.uid(), "article_id", r.n("id"));
            return null;
        });
        on("article/cancelFavorites", r -> {
            table("article_favorites").removeAll(where("article_favorites", "article_id", r.n("id"), "user_id", r.uid()));
            return null;
        });
        on("article/articleFavoritesList", r -> page(newest(where("article_favorites", "user_id", r.uid())), r).stream().map(f -> {
            Map<String, Object> a = find("hot_articles", n(f.get("article_id"))), au = find("authors", n(a.get("admin_id")));
            return m("id", f.get("id"), "article_id", a.get("id"), "cover", a.get("cover"), "name", a.get("name"), "create_time", a.get("create_time"),
                    "nickname", au.get("nickname"), "avatar", au.get("avatar"));
        }).collect(Collectors.toList()));
        on("article/sysArticleList", r -> table("encyclopedia").stream().map(c -> m("class_type", c.get("class_type"), "id", c.get("id"), "name", c.get("name"),
                "list", where("sys_articles", "class_id", n(c.get("id"))).stream()
                        .map(a -> m("class_id", a.get("class_id"), "id", a.get("id"), "image", a.get("image"), "name", a.get("name"))).collect(Collectors.toList())))
                .collect(Collectors.toList()));
        on("article/getSysArticleDetails", r -> {
            Map<String, Object> a = find("sys_articles", r.n("id"));
            if (a == null) throw fail("This article no longer exists");
            return m("id", a.get("id"), "name", a.get("name"), "details", a.get("details"));
        });

        // wallet
        on("task/list", r -> {
            Map<String, Object> sign = lastSign(r.uid());
            long streak = sign != null && !day(n(sign.get("create_time"))).isBefore(day(now()).minusDays(1)) ? n(sign.get("streak")) : 0;
            return m("score", String.valueOf(n(r.user.get("score"))),
                    "sign", m("score", String.valueOf(taskScore("sign")), "complete", streak == 0 ? 0 : (streak - 1) % 7 + 1, "num", "7",
                            "status", taskStatus(r.user, "sign") == 0 ? 0 : 1),
                    "task", table("tasks").stream().map(t -> m("title", t.get("title"), "score", String.valueOf(n(t.get("score"))), "task_key", t.get("task_key"),
                            "status", taskStatus(r.user, (String) t.get("task_key")), "complete", 0, "num", "1")).collect(Collectors.toList()),
                    "goods", table("goods"));
        });
        on("task/sign", r -> {
            if (taskStatus(r.user, "sign") != 0) throw fail("You have already signed in today");
            Map<String, Object> last = lastSign(r.uid());
            boolean chain = last != null && day(n(last.get("create_time"))).equals(day(now()).minusDays(1));
            add("signs", "user_id", r.uid(), "streak", chain ? n(last.get("streak")) + 1 : 1L, "create_time", now());
            long s = taskScore("sign");
            credit(r.user, s, "Daily sign-in +" + s);
            r.msg = "Signed in, +" + s + " tea coins";
            return null;
        });
        on("task/receive", r -> {
            Map<String, Object> t = first("tasks", "task_key", r.s("task_key"));
            if (t == null || taskStatus(r.user, r.s("task_key")) != 1) throw fail("This task is not completed yet");
            add("task_log", "user_id", r.uid(), "task_key", r.s("task_key"), "create_time", now());
            credit(r.user, n(t.get("score")), t.get("title") + " +" + n(t.get("score")));
            r.msg = "Reward received, +" + n(t.get("score")) + " tea coins";
            return null;
        });
        on("task/exchange", r -> {
            Map<String, Object> g = find("goods", r.n("goods_id"));
            if (g == null) throw fail("This item is no longer available");
            long cost = n(g.get("score"));
            if (n(r.user.get("score")) < cost) throw fail("Not enough tea coins");
            credit(r.user, -cost, "Exchanged " + g.get("name") + " -" + cost);
            Map<String, Object> o = add("orders", "user_id", r.uid(), "goods_id", g.get("id"), "name", g.get("name"), "title", g.get("name"),
                    "cover", g.get("cover"), "score", cost, "status", 1L, "address", "", "mobile", "", "user_name", "", "express_name", "",
                    "express_number", "", "delivery_time", 0L, "logistics", new ArrayList<>(), "create", date(now()), "type", "goods", "user_tea_plant_id", 0L);
            return m("order", String.valueOf(o.get("id")));
        });
        on("task/changeAddress", r -> {
            Map<String, Object> o = own("orders", r.n("order_id"), r, "Order"), a = own("addresses", r.n("address_id"), r, "Address");
            o.putAll(m("user_name", a.get("user_name"), "mobile", a.get("mobile"),
                    "address", String.join(" ", (List<String>) a.get("area")) + " " + a.get("address")));
            r.msg = "Shipping address saved";
            return null;
        });
        on("task/exchangeRecord", r -> page(newest(where(r.n("is_self") == 1 ? "orders" : "coins", "user_id", r.uid())), r));
        on("task/queryLogistics", r -> {
            Map<String, Object> o = own("orders", r.n("id"), r, "Order");
            return m("cover", o.get("cover"), "express_name", o.get("express_name"), "express_number", o.get("express_number"),
                    "logistics", logistics(o), "name", o.get("name"));
        });
        on("task/finishOrder", r -> {
            Map<String, Object> o = own("orders", r.n("id"), r, "Order");
            if (n(o.get("status")) != 2) throw fail("This order has not been shipped yet");
            o.put("status", 3L);
            logistics(o).add(0, m("context", "Received", "time", date(now())));
            return null;
        });
        on("teaPlant/selectAddress", r -> {
            own("addresses", r.n("address_id"), r, "Address");
            Map<String, Object> g = first("tea_plant_gifts", "gift_id", r.n("id"), "user_id", r.uid());
            if (g == null) g = add("tea_plant_gifts", "gift_id", r.n("id"), "user_id", r.uid());
            g.put("address_id", r.n("address_id"));
            return null;
        });

        // mine
        on("address/list", r -> {
            List<Map<String, Object>> l = newest(where("addresses", "user_id", r.uid()));
            l.sort((a, b) -> Long.compare(n(b.get("is_default")), n(a.get("is_default"))));
            return l;
        });
        on("address/edit", r -> {
            List<String> area = zipNames.get(r.s("area_zip"));
            if (area == null) throw fail("Please choose an area");
            if (r.s("user_name").isEmpty() || r.s("mobile").isEmpty() || r.s("address").isEmpty()) throw fail("Please complete the address");
            Map<String, Object> a = r.n("id") > 0 ? own("addresses", r.n("id"), r, "Address") : add("addresses", "user_id", r.uid());
            if (r.n("is_default") == 1) for (Map<String, Object> o : where("addresses", "user_id", r.uid())) o.put("is_default", 0L);
            a.putAll(m("user_name", r.s("user_name"), "gender", r.n("gender"), "mobile", r.s("mobile"), "address", r.s("address"),
                    "area_zip", r.s("area_zip"), "area", new ArrayList<>(area), "is_default", r.n("is_default") == 1 ? 1L : 0L));
            return null;
        });
        on("address/del", r -> {
            table("addresses").remove(own("addresses", r.n("id"), r, "Address"));
            return null;
        });
        on("address/areaArr", r -> table("areas"));
        on("feedBack/edit", r -> {
            if (r.s("content").trim().isEmpty()) throw fail("Please enter your feedback");
            add("feedback", "user_id", r.uid(), "content", r.s("content"));
            return null;
        });
        on("message/list", r -> newest(new ArrayList<>(table("messages"))).stream().map(x -> m("id", x.get("id"), "name", x.get("name"),
                "short_details", x.get("short_details"), "article_hot_id", x.get("article_hot_id"), "create_time", x.get("create_time"),
                "create", date(n(x.get("create_time"))), "status", where("message_reads", "message_id", n(x.get("id")), "user_id", r.uid()).isEmpty() ? 0 : 1))
                .collect(Collectors.toList()));
        on("message/browse", r -> {
            if (find("messages", r.n("id")) == null) throw fail("This message no longer exists");
            if (first("message_reads", "message_id", r.n("id"), "user_id", r.uid()) == null) add("message_reads", "message_id", r.n("id"), "user_id", r.uid());
            return null;
        });
        on("serviceTelephone/list", r -> table("service_phones"));
        on("machine/getNewVersionInfo", r -> table("firmware").get(table("firmware").size() - 1));

        // find
        on("dynamic/list", r -> {
            List<Map<String, Object>> l = newest(r.n("is_self") == 1 ? where("posts", "user_id", r.uid()) : new ArrayList<>(table("posts")));
            long likes = where("posts", "user_id", r.uid()).stream().mapToLong(p -> where("likes", "dynamic_id", n(p.get("id"))).size()).sum();
            return m("like_num", likes, "list", page(l, r).stream().map(p -> post(p, r.uid())).collect(Collectors.toList()));
        });
        on("dynamic/listComments", r -> {
            Map<String, Object> p = postOf(r);
            p.put("views", n(p.get("views")) + 1);
            return m("dynamic", post(p, r.uid()), "comments", where("comments", "dynamic_id", r.n("dynamic_id")).stream().map(c -> {
                long t = n(c.get("create_time"));
                return m("id", c.get("id"), "content", c.get("content"), "create", date(t), "create_time", t, "create_time_info", ago(t),
                        "dynamic_id", c.get("dynamic_id"), "dynamic_user_id", p.get("user_id"), "user_id", c.get("user_id"), "user", userRef(c.get("user_id")));
            }).collect(Collectors.toList()));
        });
        on("dynamic/pub", r -> {
            List<String> images = Arrays.stream(r.s("images").split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
            if (r.s("content").trim().isEmpty() && images.isEmpty()) throw fail("Please write something");
            add("posts", "user_id", r.uid(), "type", r.n("type"), "content", r.s("content"), "images", images, "views", 0L);
            r.msg = "Published";
            return null;
        });
        on("dynamic/comments", r -> {
            postOf(r);
            if (r.s("content").trim().isEmpty()) throw fail("Please write a comment");
            add("comments", "dynamic_id", r.n("dynamic_id"), "user_id", r.uid(), "content", r.s("content"));
            r.msg = "Comment sent";
            return null;
        });
        on("dynamic/like", r -> {
            postOf(r);
            if (first("likes", "dynamic_id", r.n("dynamic_id"), "user_id", r.uid()) == null) add("likes", "dynamic_id", r.n("dynamic_id"), "user_id", r.uid());
            return null;
        });
        on("dynamic/cancelLike", r -> {
            table("likes").removeAll(where("likes", "dynamic_id", r.n("dynamic_id"), "user_id", r.uid()));
            return null;
        });
        on("dynamic/del", r -> {
            if (n(postOf(r).get("user_id")) != r.uid()) throw fail("You can only delete your own posts");
            removePost(r.n("dynamic_id"));
            return null;
        });

        // device
        on("machine/addMachine", r -> {
            String mac = r.s("mac");
            if (mac.isEmpty() && r.s("machine_id").isEmpty()) throw fail("Machine information missing");
            Map<String, Object> x = mac.isEmpty() ? first("machines", "user_id", r.uid(), "machine_id", r.s("machine_id")) : first("machines", "user_id", r.uid(), "mac", mac);
            if (x == null) x = add("machines", "user_id", r.uid(), "mac", mac, "name", r.s("name"));
            x.putAll(m("machine_id", r.s("machine_id"), "version", r.s("version"), "last_time", now()));
            return null;
        });
        on("machine/userMachineList", r -> newest(where("machines", "user_id", r.uid())).stream().map(x -> {
            Map<String, Object> o = new LinkedHashMap<>(x);
            o.put("id", String.valueOf(x.get("id")));
            return o;
        }).collect(Collectors.toList()));
        on("machine/edit", r -> {
            Map<String, Object> x = own("machines", r.n("id"), r, "Machine");
            if (r.s("name").trim().isEmpty()) throw fail("Please enter a name");
            x.put("name", r.s("name").trim());
            r.msg = "Name saved";
            return null;
        });
        on("machine/delMachine", r -> {
            table("machines").remove(own("machines", r.n("id"), r, "Machine"));
            return null;
        });
        on("machine/makingTea", r -> {
            Map<String, Object> log = add("brew_logs", "user_id", r.uid(), "machine_id", r.n("machine_id"), "favorites_id", 0L);
            for (String k : new String[]{"number", "type", "water", "concentration", "temperature", "duration"}) log.put(k, r.n(k));
            return null;
        });
        on("machine/makingTeaLogList", r -> {
            List<Map<String, Object>> l = newest(where("brew_logs", "user_id", r.uid())).stream().filter(x -> today(x.get("create_time")))
                    .map(x -> param(x, n(x.get("type")), n(x.get("number")), n(x.get("favorites_id")), n(x.get("favorites_id")) > 0 ? 1 : 0))
                    .collect(Collectors.toList());
            return m("is_favorites", l.stream().anyMatch(x -> n(x.get("favorites_id")) > 0) ? 1 : 0, "data", l);
        });
        on("machine/makingTeaLogFavorites", r -> {
            Map<String, Object> log = own("brew_logs", r.n("id"), r, "Brew record");
            Map<String, Object> f = first("favorites", "user_id", r.uid(), "type", n(log.get("type")), "number", n(log.get("number")));
            if (f != null && r.n("is_cover") != 1) throw new Fail(1010, "You already saved a favourite for this tea and serving. Replace it?", null);
            if (f == null) f = add("favorites", "user_id", r.uid(), "type", n(log.get("type")), "number", n(log.get("number")));
            else unlinkLogs(f.get("id"));
            for (String k : new String[]{"water", "temperature", "duration", "concentration"}) f.put(k, n(log.get(k)));
            log.put("favorites_id", f.get("id"));
            return null;
        });
        on("machine/favoritesCancel", r -> {
            Map<String, Object> f = own("favorites", r.n("id"), r, "Favourite");
            table("favorites").remove(f);
            unlinkLogs(f.get("id"));
            return null;
        });
        on("machine/favoritesList", r -> paramTable(r.uid()));
        on("machine/recommendParams", r -> paramTable(null));
        on("machine/editFavorites", r -> {
            long type = r.n("type");
            if (first("tea_types", "type", type) == null) throw fail("Unknown tea type");
            for (Map<String, Object> p : (List<Map<String, Object>>) r.p.getOrDefault("params", new ArrayList<>())) {
                long number = n(p.get("number"));
                if (number < 1 || number > 5) throw fail("Unknown serving number");
                Map<String, Object> f = first("favorites", "user_id", r.uid(), "type", type, "number", number);
                if (f == null) f = add("favorites", "user_id", r.uid(), "type", type, "number", number);
                for (String k : new String[]{"water", "temperature", "duration", "concentration"}) if (p.containsKey(k)) f.put(k, n(p.get(k)));
            }
            r.msg = "Favourites saved";
            return null;
        });
    }
}
