/*
 * Backend stand-in (test code, not part of the app): the app's server can't be had here, so this
 * small HTTP server on 127.0.0.1 answers every call of cn.dordetia.android.client.api. It keeps its
 * own state (users, sessions, SMS codes, history, comments, orders, feedback, uploaded avatars),
 * seeded from seed.json beside it, and computes each answer from that state. Answers are
 * {"code":..,"msg":..,"data":..}: 1 ok, -1 where a signed-in user is needed and the session cookie
 * is missing or unknown, other codes with a message for refusals. No order is ever paid here and
 * no user starts as VIP; only a test's own call (markPaid) may pay an order.
 * Images are plain solid-colour PNG placeholders made in code.
 *
 * Tests: Backend server = Backend.start(0); server.baseUrl(); server.lastCode(phone); server.stop().
 * Alone: java backend.Backend [port]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {

    /** Name of the session cookie; it lives 30 days, so it outlives a restart of the app. */
    public static final String SESSION_COOKIE = "SESSION";
    private static final int SESSION_SECONDS = 30 * 24 * 3600;

    // ---- seed data, read from seed.json with Gson ----

    static class Seed {
        int latestVersion;
        int lowestVersion;
        String updateUrl;
        String updateString;
        Map<String, Boolean> videoResolution;
        SeedBanner startupAd;
        SeedBanner categoryButton;
        List<SeedBanner> banners;
        List<SeedCategory> categories;
        List<SeedCategory> vipCategories;
        List<Map<String, String>> vipPrices;
        List<Integer> paymentMethods;
        String wechatAppId;
        String wechatPartnerId;
        List<Person> people;
        List<Album> albums;
        List<Barrage> barrages;
        List<User> users;
    }

    static class SeedBanner {
        int category;
        String title;
        String cover;
        int redirectType;
        String url;
    }

    static class SeedCategory {
        int id;
        String name;
        List<Long> albums;
    }

    static class Person {
        String id;
        String name;
        String birthday;
        String description;
    }

    static class CastEntry {
        String person;
        String role;
    }

    static class Album {
        long id;
        int category;
        String title;
        String description;
        String area;
        String keywords;
        String author;
        int type;
        boolean releaseType;
        double price;
        boolean vip;
        int duration;
        int playNum;
        int likeNum;
        int shareNum;
        int totalNum;
        String director;
        List<CastEntry> cast;
        List<Episode> episodes;
        /** Plays counted by albums/{id}/play/num. */
        transient int plays;
    }

    static class Episode {
        long videoId;
        int episodeNum;
        String title;
        String aliVideoId;
        int duration;
        int ldVideoSize;
        int sdVideoSize;
    }

    static class Barrage {
        long videoId;
        int playDuration;
        String content;
    }

    /** One user of the stand-in. Tests may read the fields through {@link #user(String)}. */
    public static class User {
        public String id;
        public String phone;
        public String password;
        public String nickName;
        public String birthday;
        /** Path of the uploaded avatar under the server's base address, or null. */
        public String avatar;
        /** Play history, newest first: one entry per album. */
        public final List<HistoryEntry> history = new ArrayList<>();
    }

    public static class HistoryEntry {
        public long albumId;
        public long videoId;
        public long playDuration;
    }

    public static class Order {
        public String orderNo;
        public String userId;
        /** "vip" or "album". */
        public String kind;
        public long albumId;
        public int months;
        public String amount;
        public String payMethod;
        public String subject;
        public boolean paid;
        public long paidAt;
    }

    public static class Feedback {
        public String userId;
        public String email;
        public String detail;
    }

    /** What one call answers: a JSON reply, and a session to start if any. */
    private static class Reply {
        int code;
        String msg;
        Object data;
        String startSession;
    }

    // ---- state ----

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Random random = new SecureRandom();
    private final Seed seed;
    private int latestVersion;
    private int lowestVersion;
    private final Map<Long, Album> albums = new LinkedHashMap<>();
    private final Map<Long, Album> albumOfVideo = new HashMap<>();
    private final Map<Long, Episode> episodes = new HashMap<>();
    private final Map<String, Person> people = new HashMap<>();
    private final Map<String, User> usersByPhone = new LinkedHashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final List<Barrage> barrages = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> imageCache = new HashMap<>();
    private int nextUserId = 1;
    private int nextOrder = 1;
    private int nextUpload = 1;

    private HttpServer server;
    private ExecutorService executor;
    private String base;

    private Backend(Seed seed) {
        this.seed = seed;
        latestVersion = seed.latestVersion;
        lowestVersion = seed.lowestVersion;
        for (Person p : seed.people) {
            people.put(p.id, p);
        }
        for (Album a : seed.albums) {
            albums.put(a.id, a);
            for (Episode e : a.episodes) {
                episodes.put(e.videoId, e);
                albumOfVideo.put(e.videoId, a);
            }
        }
        if (seed.barrages != null) {
            barrages.addAll(seed.barrages);
        }
        if (seed.users != null) {
            for (User u : seed.users) {
                putUser(u);
            }
        }
    }

    // ---- API for tests and the start command ----

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
    public static Backend start(int port) throws IOException {
        InputStream in = Backend.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("backend/seed.json is not on the class path");
        }
        Seed seed;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
        Backend backend = new Backend(seed);
        backend.listen(port);
        return backend;
    }

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code made for this phone (register or reset), or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** Adds a user (not VIP) and returns its id. */
    public synchronized String addUser(String phone, String password, String nickName) {
        User u = new User();
        u.phone = phone;
        u.password = password;
        u.nickName = nickName;
        putUser(u);
        return u.id;
    }

    /** The user with this phone, or null. */
    public synchronized User user(String phone) {
        return usersByPhone.get(phone);
    }

    public synchronized void setLatestVersion(int versionCode) {
        latestVersion = versionCode;
    }

    public synchronized void setLowestVersion(int versionCode) {
        lowestVersion = versionCode;
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Test-only: marks an order as paid, as a payment provider's notice would. */
    public synchronized void markPaid(String orderNo) {
        for (Order o : orders) {
            if (o.orderNo.equals(orderNo)) {
                o.paid = true;
                o.paidAt = System.currentTimeMillis();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening at " + backend.baseUrl());
        System.out.println("Run the app with -Dbackend.url=" + backend.baseUrl() + " -Dcdn.url=" + backend.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request r = new Request(exchange);
            if (r.path.startsWith("images/") && r.method.equals("GET")) {
                byte[] png = image(r.path);
                send(exchange, 200, "image/png", png, null);
                return;
            }
            if (r.path.startsWith("pages/") && r.method.equals("GET")) {
                String html = "<html><head><title>" + r.path + "</title></head><body><p>" + r.path + "</p></body></html>";
                send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            Reply reply;
            synchronized (this) {
                reply = route(r);
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", ("no such call: " + r.method + " " + r.path).getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            JsonObject json = new JsonObject();
            json.addProperty("code", reply.code);
            json.addProperty("msg", reply.msg);
            json.add("data", gson.toJsonTree(reply.data));
            String cookie = null;
            if (reply.startSession != null) {
                cookie = SESSION_COOKIE + "=" + reply.startSession + "; Max-Age=" + SESSION_SECONDS
                        + "; Expires=" + httpDate(System.currentTimeMillis() + SESSION_SECONDS * 1000L) + "; Path=/; HttpOnly";
            }
            send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8), cookie);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, String cookie) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String httpDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    private synchronized byte[] image(String path) {
        byte[] uploaded = uploads.get(path);
        if (uploaded != null) {
            return uploaded;
        }
        byte[] png = imageCache.get(path);
        if (png == null) {
            int w = 64, h = 64;
            if (path.startsWith("images/album/")) {
                w = 120; h = 160;
            } else if (path.startsWith("images/video/")) {
                w = 160; h = 90;
            } else if (path.startsWith("images/banner/")) {
                w = 320; h = 120;
            } else if (path.startsWith("images/ad/")) {
                w = 180; h = 320;
            }
            png = Png.solid(w, h, Png.colourFor(path));
            imageCache.put(path, png);
        }
        return png;
    }

    // ---- routing ----

    private Reply route(Request r) {
        String[] s = r.segments;
        boolean get = r.method.equals("GET");
        boolean post = r.method.equals("POST");
        String p = r.path;
        try {
            if (get && p.equals("ad/startup")) return startupAd();
            if (get && p.equals("app/config")) return appConfig(r);
            if (post && p.equals("authentication")) return login(r);
            if (post && p.equals("phone/verification/register")) return makeCode(r, "register");
            if (post && p.equals("phone/verification/reset")) return makeCode(r, "reset");
            if (get && s.length == 2 && s[0].equals("phone")) return phoneCheck(s[1]);
            if (post && p.equals("register/phone")) return register(r);
            if (post && p.equals("account/password/reset")) return resetPassword(r);
            if (get && p.equals("homepage")) return homepage(r);
            if (get && s.length == 2 && s[0].equals("category")) return category(r, Integer.parseInt(s[1]));
            if (get && s.length == 2 && s[0].equals("albums")) return album(r, Long.parseLong(s[1]));
            if (post && s.length == 4 && s[0].equals("albums") && s[2].equals("play") && s[3].equals("num")) return playCount(Long.parseLong(s[1]));
            if (get && s.length == 2 && s[0].equals("barrages")) return barrageList(r, Long.parseLong(s[1]));
            if (post && s.length == 2 && s[0].equals("barrages")) return barrageSend(r, Long.parseLong(s[1]));
            if (get && p.equals("profile/video/history")) return historyList(r);
            if (post && p.equals("profile/video/history")) return historyReport(r);
            if (post && p.equals("account/nickname")) return nickname(r);
            if (post && p.equals("account/birthday")) return birthday(r);
            if (post && p.equals("account/avatar")) return avatar(r);
            if (post && p.equals("Jfvip/queryVip")) return queryVip(r);
            if (get && p.equals("Jfvip/getVipPrice")) return vipPrices();
            if (post && p.equals("Jfvip/vipPay")) return vipPay(r);
            if (post && p.equals("JfvipVideo/getVipVideoList")) return vipCategories();
            if (get && p.equals("JfvipVideo/getCategoryViderList")) return vipCategoryAlbums(r);
            if (post && p.equals("JfvipVideo/searchVideo")) return search(r);
            if (post && p.equals("Jfvip/Feedback")) return feedback(r);
            if (get && p.equals("payment/environment")) return ok(new ArrayList<>(seed.paymentMethods));
            if (post && p.equals("orders/alipay")) return albumOrder(r, "alipay");
            if (post && p.equals("orders/wechatPay")) return albumOrder(r, "wechat");
            if (get && p.equals("videos/playauth")) return playAuth(r);
        } catch (NumberFormatException e) {
            return fail(2, "参数错误");
        }
        return null;
    }

    private static Reply ok(Object data) {
        Reply reply = new Reply();
        reply.code = 1;
        reply.msg = "";
        reply.data = data;
        return reply;
    }

    private static Reply fail(int code, String msg) {
        Reply reply = new Reply();
        reply.code = code;
        reply.msg = msg;
        return reply;
    }

    private static Reply notSignedIn() {
        return fail(-1, "请先登录");
    }

    private User me(Request r) {
        String token = r.cookies.get(SESSION_COOKIE);
        if (token == null) {
            return null;
        }
        String id = sessions.get(token);
        return id == null ? null : usersById.get(id);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int intParam(Request r, String name, int fallback) {
        String v = r.param(name);
        return empty(v) ? fallback : Integer.parseInt(v.trim());
    }

    /** A required number; a missing one fails like a malformed one. */
    private static long longParam(Request r, String name) {
        String v = r.param(name);
        return Long.parseLong(v == null ? "" : v.trim());
    }

    private String url(String pathOrUrl) {
        if (pathOrUrl == null || pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
            return pathOrUrl;
        }
        return base + pathOrUrl;
    }

    // ---- users and sessions ----

    private void putUser(User u) {
        if (u.id == null) {
            while (usersById.containsKey(String.valueOf(nextUserId))) {
                nextUserId++;
            }
            u.id = String.valueOf(nextUserId++);
        }
        usersByPhone.put(u.phone, u);
        usersById.put(u.id, u);
    }

    private String newSession(User u) {
        String token = hex(16);
        sessions.put(token, u.id);
        return token;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private Map<String, Object> userJson(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("nickName", u.nickName);
        m.put("avatar", u.avatar == null ? null : url(u.avatar));
        m.put("birthday", u.birthday);
        m.put("isVip", vipEnd(u) > System.currentTimeMillis() ? 1 : 0);
        return m;
    }

    /** End of the user's VIP time from paid VIP orders, in millis; 0 without any. */
    private long vipEnd(User u) {
        List<Order> paid = new ArrayList<>();
        for (Order o : orders) {
            if (o.paid && o.kind.equals("vip") && o.userId.equals(u.id)) {
                paid.add(o);
            }
        }
        paid.sort((a, b) -> Long.compare(a.paidAt, b.paidAt));
        long end = 0;
        for (Order o : paid) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Math.max(end, o.paidAt));
            c.add(Calendar.MONTH, o.months);
            end = c.getTimeInMillis();
        }
        return end;
    }

    private boolean isVip(User u) {
        return u != null && vipEnd(u) > System.currentTimeMillis();
    }

    private boolean paidFor(User u, Album a) {
        if (u == null) {
            return false;
        }
        for (Order o : orders) {
            if (o.paid && o.kind.equals("album") && o.albumId == a.id && o.userId.equals(u.id)) {
                return true;
            }
        }
        return false;
    }

    // ---- calls ----

    private Reply startupAd() {
        Map<String, Object> ad = null;
        if (seed.startupAd != null) {
            ad = bannerJson(seed.startupAd);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("startupAd", ad);
        return ok(data);
    }

    private Map<String, Object> bannerJson(SeedBanner b) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", b.title);
        m.put("cover", url(b.cover));
        m.put("redirectType", b.redirectType);
        // Type 1 opens an album: the url is its id. Other types open a web page.
        m.put("url", b.redirectType == 1 ? b.url : url(b.url));
        return m;
    }

    private Reply appConfig(Request r) {
        int version = intParam(r, "versionCode", 0);
        int type = version < lowestVersion ? 1 : version < latestVersion ? 2 : 0;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("updateType", type);
        data.put("updateUrl", url(seed.updateUrl));
        data.put("updateString", seed.updateString);
        return ok(data);
    }

    private Reply login(Request r) {
        String phone = r.param("username");
        String password = r.param("password");
        if (empty(phone) || empty(password)) {
            return fail(2, "请输入手机号和密码");
        }
        User u = usersByPhone.get(phone.trim());
        if (u == null || !u.password.equals(password)) {
            return fail(3, "手机号或密码错误");
        }
        Reply reply = ok(userJson(u));
        reply.startSession = newSession(u);
        return reply;
    }

    private Reply phoneCheck(String phone) {
        if (usersByPhone.containsKey(phone)) {
            return fail(-3, "该手机号已注册");
        }
        return ok(null);
    }

    private Reply makeCode(Request r, String purpose) {
        String phone = r.param("phone");
        if (empty(phone)) {
            return fail(2, "请输入手机号");
        }
        phone = phone.trim();
        if (purpose.equals("reset") && !usersByPhone.containsKey(phone)) {
            return fail(5, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + phone, code);
        lastCodes.put(phone, code);
        System.out.println("[backend] SMS code (" + purpose + ") for " + phone + ": " + code);
        return ok(null);
    }

    private boolean takeCode(String purpose, String phone, String code) {
        String key = purpose + ":" + phone;
        if (code != null && code.trim().equals(codes.get(key))) {
            codes.remove(key);
            return true;
        }
        return false;
    }

    private Reply register(Request r) {
        String phone = r.param("phone");
        String password = r.param("password");
        if (empty(phone) || empty(password)) {
            return fail(2, "请输入手机号和密码");
        }
        phone = phone.trim();
        if (usersByPhone.containsKey(phone)) {
            return fail(-3, "该手机号已注册");
        }
        if (!takeCode("register", phone, r.param("code"))) {
            return fail(4, "验证码错误");
        }
        User u = new User();
        u.phone = phone;
        u.password = password;
        u.nickName = empty(r.param("nickName")) ? phone : r.param("nickName");
        putUser(u);
        Reply reply = ok(userJson(u));
        reply.startSession = newSession(u);
        return reply;
    }

    private Reply resetPassword(Request r) {
        String phone = r.param("phone");
        String password = r.param("rawPassword");
        if (empty(phone) || empty(password)) {
            return fail(2, "请输入手机号和新密码");
        }
        User u = usersByPhone.get(phone.trim());
        if (u == null) {
            return fail(5, "该手机号未注册");
        }
        if (!takeCode("reset", u.phone, r.param("code"))) {
            return fail(4, "验证码错误");
        }
        u.password = password;
        return ok(null);
    }

    private List<Map<String, Object>> banners(int category) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (SeedBanner b : seed.banners) {
            if (b.category == category) {
                list.add(bannerJson(b));
            }
        }
        return list;
    }

    private List<Album> albumsOf(int category) {
        List<Album> list = new ArrayList<>();
        for (Album a : albums.values()) {
            if (a.category == category) {
                list.add(a);
            }
        }
        return list;
    }

    private SeedCategory categoryById(List<SeedCategory> list, long id) {
        for (SeedCategory c : list) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private Reply homepage(Request r) {
        User u = me(r);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bannerList", banners(0));
        Map<String, Object> button = new LinkedHashMap<>();
        button.put("cover", url(seed.categoryButton.cover));
        button.put("url", seed.categoryButton.url);
        data.put("categoryButton", button);
        List<Map<String, Object>> bar = new ArrayList<>();
        List<Map<String, Object>> sections = new ArrayList<>();
        for (SeedCategory c : seed.categories) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", c.id);
            item.put("categoryName", c.name);
            bar.add(item);
            List<Map<String, Object>> first = new ArrayList<>();
            for (Album a : albumsOf(c.id)) {
                if (first.size() < 6) {
                    first.add(albumInfo(a, u));
                }
            }
            Map<String, Object> section = new LinkedHashMap<>();
            section.put("categoryId", c.id);
            section.put("categoryName", c.name);
            section.put("albumViews", first);
            sections.add(section);
        }
        data.put("categoryBarViewList", bar);
        data.put("categoryAlbumList", sections);
        data.put("videoResolution", seed.videoResolution);
        return ok(data);
    }

    /** A page of albums: {"last":..,"content":[..]}; pages count from 0. */
    private Map<String, Object> albumPage(List<Album> list, int page, int size, User u) {
        List<Map<String, Object>> content = new ArrayList<>();
        int from = Math.max(0, page) * Math.max(1, size);
        for (int i = from; i < list.size() && i < from + size; i++) {
            content.add(albumInfo(list.get(i), u));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("last", from + size >= list.size());
        m.put("content", content);
        return m;
    }

    private Reply category(Request r, int id) {
        if (categoryById(seed.categories, id) == null) {
            return fail(6, "分类不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bannerList", banners(id));
        data.put("albumViews", albumPage(albumsOf(id), intParam(r, "page", 0), intParam(r, "size", 10), me(r)));
        return ok(data);
    }

    private HistoryEntry historyOf(User u, long albumId) {
        if (u != null) {
            for (HistoryEntry h : u.history) {
                if (h.albumId == albumId) {
                    return h;
                }
            }
        }
        return null;
    }

    private Map<String, Object> albumInfo(Album a, User u) {
        StringBuilder actors = new StringBuilder();
        for (CastEntry c : a.cast) {
            if (actors.length() > 0) {
                actors.append(' ');
            }
            actors.append(people.get(c.person).name);
        }
        String category = "";
        SeedCategory c = categoryById(seed.categories, a.category);
        if (c != null) {
            category = c.name;
        }
        HistoryEntry h = historyOf(u, a.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("cover", url("images/album/" + a.id + ".png"));
        m.put("duration", a.duration);
        m.put("playNum", a.playNum + a.plays);
        m.put("releaseType", a.releaseType);
        m.put("currentNum", a.episodes.size());
        m.put("totalNum", a.totalNum);
        m.put("historyEpisode", h == null ? 0 : episodes.get(h.videoId).episodeNum);
        m.put("historyDuration", h == null ? 0 : h.playDuration);
        m.put("title", a.title);
        m.put("actors", actors.toString());
        m.put("area", a.area);
        m.put("category", category);
        m.put("keywords", a.keywords);
        m.put("director", a.director == null ? "" : people.get(a.director).name);
        m.put("description", a.description);
        m.put("author", a.author);
        m.put("isPay", paidFor(u, a));
        m.put("price", a.price);
        m.put("type", a.type);
        m.put("shareNum", a.shareNum);
        m.put("reallyPlayNum", a.plays);
        m.put("likeNum", a.likeNum);
        return m;
    }

    private int commentCount(long videoId) {
        int n = 0;
        for (Barrage b : barrages) {
            if (b.videoId == videoId) {
                n++;
            }
        }
        return n;
    }

    private Reply album(Request r, long id) {
        Album a = albums.get(id);
        if (a == null) {
            return fail(6, "专辑不存在");
        }
        User u = me(r);
        int page = Math.max(0, intParam(r, "page", 0));
        int size = Math.max(1, intParam(r, "size", 50));
        List<Map<String, Object>> content = new ArrayList<>();
        int from = page * size;
        for (int i = from; i < a.episodes.size() && i < from + size; i++) {
            Episode e = a.episodes.get(i);
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("videoId", e.videoId);
            v.put("title", e.title);
            v.put("description", a.title + " " + e.title);
            v.put("cover", url("images/video/" + e.videoId + ".png"));
            v.put("duration", e.duration);
            v.put("episodeNum", e.episodeNum);
            v.put("playNum", 0);
            v.put("likeNum", 0);
            v.put("reallyPlayNum", 0);
            v.put("shareNum", 0);
            v.put("commentNum", commentCount(e.videoId));
            v.put("aliVideoId", e.aliVideoId);
            v.put("ldVideoSize", e.ldVideoSize);
            v.put("sdVideoSize", e.sdVideoSize);
            v.put("price", a.price);
            content.add(v);
        }
        Map<String, Object> videoList = new LinkedHashMap<>();
        videoList.put("last", from + size >= a.episodes.size());
        videoList.put("content", content);

        List<Map<String, Object>> actors = new ArrayList<>();
        for (CastEntry c : a.cast) {
            Person p = people.get(c.person);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", p.id);
            m.put("actorName", p.name);
            m.put("roleName", c.role);
            m.put("avatar", url("images/person/" + p.id + ".png"));
            m.put("description", p.description);
            actors.add(m);
        }
        Map<String, Object> director = null;
        if (a.director != null) {
            Person p = people.get(a.director);
            director = new LinkedHashMap<>();
            director.put("id", p.id);
            director.put("actorName", p.name);
            director.put("birthday", p.birthday);
            director.put("avatar", url("images/person/" + p.id + ".png"));
            director.put("description", p.description);
        }

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("albumInfo", albumInfo(a, u));
        data.put("videoList", videoList);
        data.put("actorInfo", actors);
        data.put("directorInfo", director);
        data.put("isPlay", a.vip && !isVip(u) ? "0" : "1");
        return ok(data);
    }

    private Reply playCount(long id) {
        Album a = albums.get(id);
        if (a == null) {
            return fail(6, "专辑不存在");
        }
        a.plays++;
        return ok(null);
    }

    private Reply barrageList(Request r, long videoId) {
        if (!episodes.containsKey(videoId)) {
            return fail(6, "视频不存在");
        }
        long start = longParam(r, "startPlayDuration");
        long end = longParam(r, "endPlayDuration");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Barrage b : barrages) {
            if (b.videoId == videoId && b.playDuration > start && b.playDuration <= end) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("playDuration", b.playDuration);
                m.put("content", b.content);
                list.add(m);
            }
        }
        return ok(list);
    }

    private Reply barrageSend(Request r, long videoId) {
        if (me(r) == null) {
            return notSignedIn();
        }
        if (!episodes.containsKey(videoId)) {
            return fail(6, "视频不存在");
        }
        String content = r.param("content");
        if (empty(content)) {
            return fail(2, "内容不能为空");
        }
        Barrage b = new Barrage();
        b.videoId = videoId;
        b.playDuration = (int) longParam(r, "playDuration");
        b.content = content;
        barrages.add(b);
        return ok(null);
    }

    private Reply historyList(Request r) {
        User u = me(r);
        if (u == null) {
            return notSignedIn();
        }
        int page = Math.max(0, intParam(r, "pageNum", 0));
        int size = Math.max(1, intParam(r, "pageSize", 10));
        int from = page * size;
        List<Map<String, Object>> content = new ArrayList<>();
        for (int i = from; i < u.history.size() && i < from + size; i++) {
            HistoryEntry h = u.history.get(i);
            Album a = albums.get(h.albumId);
            Episode e = episodes.get(h.videoId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("albumId", a.id);
            m.put("title", a.title);
            m.put("duration", e.duration);
            m.put("playDuration", h.playDuration);
            m.put("episodeNum", e.episodeNum);
            m.put("cover", url("images/album/" + a.id + ".png"));
            content.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("last", from + size >= u.history.size());
        data.put("content", content);
        return ok(data);
    }

    private Reply historyReport(Request r) {
        User u = me(r);
        if (u == null) {
            return notSignedIn();
        }
        long albumId = longParam(r, "albumId");
        long videoId = longParam(r, "videoId");
        Album a = albumOfVideo.get(videoId);
        if (a == null || a.id != albumId) {
            return fail(6, "视频不存在");
        }
        HistoryEntry h = historyOf(u, albumId);
        if (h != null) {
            u.history.remove(h);
        } else {
            h = new HistoryEntry();
            h.albumId = albumId;
        }
        h.videoId = videoId;
        h.playDuration = longParam(r, "playDuration");
        u.history.add(0, h);
        return ok(null);
    }

    private Reply nickname(Request r) {
        User u = me(r);
        if (u == null) {
            return notSignedIn();
        }
        String name = r.param("nickName");
        if (empty(name)) {
            return fail(2, "昵称不能为空");
        }
        u.nickName = name.trim();
        return ok(userJson(u));
    }

    private Reply birthday(Request r) {
        User u = me(r);
        if (u == null) {
            return notSignedIn();
        }
        String birthday = r.param("birthday");
        if (empty(birthday)) {
            return fail(2, "生日不能为空");
        }
        u.birthday = birthday.trim();
        return ok(userJson(u));
    }

    private Reply avatar(Request r) {
        User u = me(r);
        if (u == null) {
            return notSignedIn();
        }
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) {
            return fail(2, "请选择图片");
        }
        String path = "images/upload/" + u.id + "-" + (nextUpload++) + ".png";
        uploads.put(path, file);
        u.avatar = path;
        return ok(userJson(u));
    }

    private Reply queryVip(Request r) {
        User u = me(r);
        if (u == null) {
            return notSignedIn();
        }
        long end = vipEnd(u);
        Map<String, Object> data = new LinkedHashMap<>();
        boolean vip = end > System.currentTimeMillis();
        data.put("isVip", vip ? "1" : "0");
        data.put("endTime", vip ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(end)) : "");
        return ok(data);
    }

    private Reply vipPrices() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> price : seed.vipPrices) {
            list.add(new LinkedHashMap<>(price));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("PriceList", list);
        return ok(data);
    }

    private Order newOrder(User u, String kind, String amount, String payMethod, String subject) {
        Order o = new Order();
        o.orderNo = String.format("%s%06d", kind.equals("vip") ? "V" : "A", nextOrder++);
        o.userId = u.id;
        o.kind = kind;
        o.amount = amount;
        o.payMethod = payMethod;
        o.subject = subject;
        orders.add(o);
        System.out.println("[backend] order " + o.orderNo + " (" + kind + ", " + amount + ", " + payMethod + ") made, unpaid");
        return o;
    }

    private String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "k=v&k=v" of the fields in key order, urlencoded, with a sign over them. */
    private String signedQuery(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // The sign is the plain MD5 of the query string with no key. The string carries only
        // out_trade_no, total_amount and subject. Alipay's own app-payment order strings also
        // carry fields such as app_id, method and biz_content, and are signed with RSA as named by
        // sign_type, so Alipay's SDK would not accept this string.
        return sb + "&sign=" + md5(sb.toString());
    }

    private Map<String, Object> alipayOrder(Order o) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("out_trade_no", o.orderNo);
        fields.put("total_amount", o.amount);
        fields.put("subject", o.subject);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderString", signedQuery(fields));
        return data;
    }

    private Reply vipPay(Request r) {
        User u = me(r);
        if (u == null) {
            return notSignedIn();
        }
        String months = r.param("duration");
        Map<String, String> price = null;
        for (Map<String, String> p : seed.vipPrices) {
            if (p.get("month").equals(months == null ? null : months.trim())) {
                price = p;
            }
        }
        if (price == null) {
            return fail(2, "没有这种会员套餐");
        }
        String subject = empty(r.param("title")) ? "VIP " + price.get("month") : r.param("title");
        Order o = newOrder(u, "vip", price.get("price"), empty(r.param("payFunc")) ? "alipay" : r.param("payFunc"), subject);
        o.months = Integer.parseInt(price.get("month"));
        return ok(alipayOrder(o));
    }

    private Reply vipCategories() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (SeedCategory c : seed.vipCategories) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("categoryName", c.name);
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("categoryBarViewList", list);
        return ok(data);
    }

    private Reply vipCategoryAlbums(Request r) {
        SeedCategory c = categoryById(seed.vipCategories, longParam(r, "id"));
        if (c == null) {
            return fail(6, "分类不存在");
        }
        List<Album> list = new ArrayList<>();
        for (Long id : c.albums) {
            list.add(albums.get(id));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("albumViews", albumPage(list, intParam(r, "page", 0), intParam(r, "size", 10), me(r)));
        return ok(data);
    }

    private Reply search(Request r) {
        String condition = r.param("condition");
        if (empty(condition)) {
            return fail(2, "请输入搜索内容");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Album a : albums.values()) {
            if (a.title.contains(condition.trim())) {
                Map<String, Object> m = new LinkedHashMap<>();
                // A path: the app puts its cover address in front.
                m.put("cover", "images/album/" + a.id + ".png");
                m.put("title", a.title);
                m.put("videoId", String.valueOf(a.id));
                list.add(m);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("videoList", list);
        return ok(data);
    }

    private Reply feedback(Request r) {
        String detail = r.param("detail");
        if (empty(detail)) {
            return fail(2, "反馈内容不能为空");
        }
        Feedback f = new Feedback();
        User u = me(r);
        f.userId = u != null ? u.id : r.param("userId");
        f.email = r.param("email");
        f.detail = detail;
        feedbacks.add(f);
        System.out.println("[backend] feedback from user " + f.userId + " <" + f.email + ">: " + detail);
        return ok(null);
    }

    private Reply albumOrder(Request r, String method) {
        User u = me(r);
        if (u == null) {
            return notSignedIn();
        }
        Album a = albums.get(longParam(r, "albumId"));
        if (a == null) {
            return fail(6, "专辑不存在");
        }
        if (a.price <= 0) {
            return fail(2, "该专辑免费");
        }
        if (paidFor(u, a)) {
            return fail(7, "已购买该专辑");
        }
        Order o = newOrder(u, "album", String.format(Locale.US, "%.2f", a.price), method, a.title);
        o.albumId = a.id;
        if (method.equals("alipay")) {
            return ok(alipayOrder(o));
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("appid", seed.wechatAppId);
        fields.put("partnerid", seed.wechatPartnerId);
        fields.put("prepayid", "wx" + o.orderNo);
        fields.put("package", "Sign=WXPay");
        fields.put("noncestr", hex(8));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        Map<String, Object> data = new LinkedHashMap<>(fields);
        // WeChat Pay's app signature is the upper-case MD5 of the sorted key=value pairs followed
        // by "key=" and the merchant's API key. Here the pairs end with a bare '&' and no key is
        // appended, so the sign matches none that WeChat would check.
        data.put("sign", md5(sb.toString()).toUpperCase());
        return ok(data);
    }

    private Reply playAuth(Request r) {
        if (me(r) == null) {
            return notSignedIn();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        // These are random hex values in the shape of STS credentials, not credentials issued by
        // Alibaba Cloud, so they grant no access to its video service.
        data.put("accessKeyId", "STS." + hex(8));
        data.put("accessKeySecret", hex(16));
        data.put("securityToken", hex(32));
        return ok(data);
    }
}
