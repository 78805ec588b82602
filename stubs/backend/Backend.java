// Stand-in for the reader app's backend (the service behind app.api.ApiEndpoints), which cannot be
// had. A small HTTP server on 127.0.0.1 (plain JDK com.sun.net.httpserver) that serves the
// endpoints the app's jobs call, with the fields its parsers read, from the small data set that
// ships with it (backend/data.json: books with catalogues and chapter text, channels, categories,
// labels, one test user, talks, posts and replies). What the app writes (shelf file, bookmarks,
// reading progress, posts, replies, likes, follows, switches, profile) is kept in memory and read
// back. Sign-in answers as a sign-in service would for the one test user (SMS code / password) and
// for guests; requests without a user are checked against the signature that the JNIUtil
// replacement (stubs/com/dralaro/jni/JNIUtil.java) makes, requests with a user need a session.
// Payment answers unpaid: only a test's own call (setPaid / setBalance / markOrderPaid on this
// object) changes that. Ads: none. Chapter files are served encrypted in the form JNIUtil decrypts.
//
// Start: java -cp <classes> backend.Backend [port]   (port also from -Dbackend.port, default 8765)
// then run the app with -Dreader.backend.url=http://127.0.0.1:<port>/
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public class Backend {

    /** Parameter names that take part in the signature (the list in SignedNetHelper.getUserSignKeys). */
    static final Set<String> SIGN_KEYS = new HashSet<>(Arrays.asList(("username device timestamp phone pCode switchOn token"
            + " accessToken modelType indexType page size frequencyId input targetName talkIds title content positionX"
            + " positionY externJson channel channels versionTag channelId interestKeys topicId ancestorId parentId level"
            + " levels value topReplyId replyId paragraph lastScore worldId toUsername state type toTalk searchStr amount"
            + " productId gearId rechargeType orderId autoCommit bookId chapterId driverId boardLength extensionId"
            + " chapterIds count giftType giftValue days showName startChapter cId transId labelIds boardId boardType"
            + " finishStatus wordCount sortType freeCount actorId costumeId favor actorTagId md5 insertId keys key origin"
            + " originId originName chapterName code cateId month talkId bookIds nick preference gender introduction"
            + " deviceName readPosition platform first aid cid bookUpdateSwitch messageReplySwitch mainSwitch"
            + " recommendSwitch isDefault taskId cardId seriesId splashAdsIds vipLevel paragraphId activitySwitch day num"
            + " cardIndex giftId infoId consigneeName consigneePhone province city district address taskType times"
            + " inspiritFree pkgName").split(" ")));
    static final long TOKEN_LIFETIME = 7L * 24 * 3600 * 1000;

    /** One account: the test user or a guest. */
    public static class User {
        public String userName, phone = "", password = "", nick, avatar = "", introduction = "", preference = "1";
        public String createTime, priKey, token;
        public java.security.PublicKey pubKey;
        public int balance, voucher;
        public boolean guest;
        public boolean newUser;                              // a newly made account, until it has signed in for its gifts
        public int checkInDays;
        String checkInDay = "";                              // the day of the last sign-in
        public final Map<String, Integer> tasks = new HashMap<>(); // task key -> 0 taken, 2 reward claimed
        public int readCoupon;                               // read coupons (阅读券) from the welfare centre
        final Set<String> couponDays = new HashSet<>();      // the days signed in the welfare centre
        final List<Map<String, Object>> coupons = new ArrayList<>();
        final Set<String> paid = new HashSet<>();            // "bookId:chapterId"
        final Map<Integer, List<Map<String, Object>>> marks = new HashMap<>();
        final Map<Integer, String> progress = new HashMap<>();
        final Set<String> followUsers = new HashSet<>(), followTalks = new HashSet<>();
        final Map<String, String> switches = new HashMap<>();
        final Set<Integer> notifyBooks = new LinkedHashSet<>();  // books with update reminders on (更新提醒)
        byte[] shelfFile;
        final List<Map<String, Object>> orders = new ArrayList<>();
        final List<Object> vip = new ArrayList<>();

        /** A switch the app saved for this user (null while never saved); for tests. */
        public String savedSwitch(String key) {
            return switches.get(key);
        }
    }

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A raw (non-JSON) answer: chapter files, images, the shelf file. */
    static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    static class Req {
        String path;
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        User user;
        String baseUrl;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    final Map<String, Object> data;
    final List<Map<String, Object>> books;
    final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, String> guestByDevice = new ConcurrentHashMap<>();
    final Map<String, String> smsSent = new ConcurrentHashMap<>();
    final List<Map<String, Object>> topics = Collections.synchronizedList(new ArrayList<>());
    final List<Map<String, Object>> replies = Collections.synchronizedList(new ArrayList<>());
    final Map<String, Set<String>> likes = new ConcurrentHashMap<>();  // topic/reply id -> user names
    final Map<String, Map<String, Integer>> votes = new ConcurrentHashMap<>();  // vote post id -> user name -> option
    final Map<String, Handler> routes = new HashMap<>();
    final Set<String> paidOrders = new HashSet<>();
    final Map<String, int[]> chapterOrders = new ConcurrentHashMap<>();
    final Map<String, Map<String, Object>> batchOrders = new ConcurrentHashMap<>(); // order id -> book, price, chapter ids
    final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    int nextId = 1000;
    HttpServer server;
    User testUser;

    @SuppressWarnings("unchecked")
    public Backend() throws Exception {
        data = (Map<String, Object>) Json.parse(loadData());
        books = (List<Map<String, Object>>) data.get("books");
        Map<String, Object> u = (Map<String, Object>) data.get("user");
        testUser = new User();
        testUser.userName = (String) u.get("userName");
        testUser.phone = (String) u.get("phone");
        testUser.password = (String) u.get("password");
        testUser.nick = (String) u.get("nick");
        testUser.introduction = (String) u.get("introduction");
        testUser.preference = (String) u.get("preference");
        testUser.createTime = (String) u.get("createTime");
        users.put(testUser.userName, testUser);
        long now = System.currentTimeMillis();
        for (Map<String, Object> t : (List<Map<String, Object>>) data.get("topics")) {
            Map<String, Object> m = new LinkedHashMap<>(t);
            m.put("createTimeTs", now - 3600_000L * (topics.size() + 1));
            topics.add(m);
        }
        for (Map<String, Object> t : (List<Map<String, Object>>) data.get("replies")) {
            Map<String, Object> m = new LinkedHashMap<>(t);
            m.put("createTimeTs", now - 1800_000L + 60_000L * replies.size());
            m.putIfAbsent("parentID", ""); // a data-set reply to a reply names its parent
            String parent = (String) m.get("parentID");
            m.put("topReplyID", parent.isEmpty() ? "0" : parent); // "0": a reply to the post itself, as the app reads it
            m.put("level", parent.isEmpty() ? 1 : 2);
            m.put("toUsername", (parent.isEmpty() ? find(topics, "topicID", (String) m.get("topicID"))
                    : find(replies, "replyID", parent)).get("userName"));
            replies.add(m);
        }
        routes();
    }

    static String loadData() throws Exception {
        String path = System.getProperty("backend.data");
        if (path != null) {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream in = Backend.class.getResourceAsStream("/backend/data.json")) {
            if (in != null) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        }
        return new String(Files.readAllBytes(new File("stubs/backend/data.json").toPath()), StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ server

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8765);
        Backend b = new Backend();
        b.start(port);
        System.out.println("backend stand-in on " + b.baseUrl());
    }

    public Backend start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    // ---- test-only calls (not reachable over HTTP)

    /** Marks a chapter as bought for a user (a test's own call). */
    public void setPaid(String userName, int bookId, int chapterId) {
        user(userName).paid.add(bookId + ":" + chapterId);
    }

    /** Sets a user's coin balance (a test's own call). */
    public void setBalance(String userName, int amount) {
        user(userName).balance = amount;
    }

    /** Sets a switch of the served switch config (a test's own call), e.g. ad_mode 1 for a server whose ad mode is on. */
    public void setSwitch(String key, int value) {
        ((Map<String, Object>) data.get("switches")).put(key, value);
    }

    /** Marks a recharge/VIP order as paid (a test's own call): credits the coins or grants the VIP days. */
    public void markOrderPaid(String orderId) {
        synchronized (paidOrders) {
            if (!paidOrders.add(orderId)) {
                return;
            }
            for (User u : users.values()) {
                for (Map<String, Object> o : u.orders) {
                    if (orderId.equals(o.get("orderId"))) {
                        if (Boolean.TRUE.equals(o.get("vip"))) {
                            long days = num(o, "days");
                            u.vip.add(map("vipType", 5, "vipLevel", 5, "vip", true, "vipProductName", o.get("showName"), "icon", "",
                                    "expireTimestamp", System.currentTimeMillis() + days * 24 * 3600 * 1000));
                        } else {
                            u.balance += num(o, "amount") * 100;
                        }
                    }
                }
            }
        }
    }

    public User user(String userName) {
        User u = users.get(userName);
        if (u == null) {
            throw new IllegalArgumentException("no user " + userName);
        }
        return u;
    }

    /** Reports and feedback the app sent (user/out/info/report), oldest first. */
    public List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    public User getTestUser() {
        return testUser;
    }

    void serve(HttpExchange ex) {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Req r = new Req();
            r.baseUrl = "http://127.0.0.1:" + port() + "/";
            String path = ex.getRequestURI().getRawPath();
            r.path = path.startsWith("/") ? path.substring(1) : path;
            parseQuery(ex.getRequestURI().getRawQuery(), r.p);
            byte[] in = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                parseMultipart(in, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
            } else if (in.length > 0) {
                parseQuery(new String(in, StandardCharsets.UTF_8), r.p);
            }
            Object out;
            try {
                Handler h = routes.get(r.path);
                if (h == null && r.path.startsWith("res/")) {
                    h = this::resource;
                }
                if (h == null) {
                    throw new ApiError(404, "接口不存在: " + r.path);
                }
                if (!r.path.startsWith("res/")) {
                    checkSign(r);
                }
                out = h.handle(r);
                if (!(out instanceof Raw)) {
                    Map<String, Object> env = new LinkedHashMap<>();
                    env.put("code", 0);
                    env.put("msg", "success");
                    env.put("data", out);
                    out = env;
                }
            } catch (ApiError e) {
                Map<String, Object> env = new LinkedHashMap<>();
                env.put("code", e.code);
                env.put("msg", e.getMessage());
                out = env;
            } catch (Exception e) { // a request whose parameters do not parse
                Map<String, Object> env = new LinkedHashMap<>();
                env.put("code", 400);
                env.put("msg", "参数错误");
                out = env;
            }
            if (out instanceof Raw) {
                type = ((Raw) out).type;
                body = ((Raw) out).body;
                String range = ex.getRequestHeaders().getFirst("Range");
                if (range != null && range.matches("bytes=\\d+-")) { // resumed download
                    int from = Math.min(body.length, Integer.parseInt(range.substring(6, range.length() - 1)));
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                    body = Arrays.copyOfRange(body, from, body.length);
                    status = 206;
                }
            } else {
                body = Json.write(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Throwable e) {
            status = 500;
            body = ("{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    /**
     * A request without user is signed by the client key (JNIUtil.sign); one with a user carries
     * the user signature (VipUtil.decryptWithKey of the same source) and needs a live session.
     */
    void checkSign(Req r) {
        TreeMap<String, String> signed = new TreeMap<>();
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            if (SIGN_KEYS.contains(e.getKey()) && !e.getValue().isEmpty()) {
                signed.put(e.getKey(), e.getValue());
            }
        }
        StringBuilder src = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            if (src.length() > 0) {
                src.append('&');
            }
            src.append(e.getKey()).append('=').append(e.getValue());
        }
        String sign = r.s("sign");
        String userName = r.s("username");
        if (userName.isEmpty()) {
            if (signed.isEmpty()) {
                return; // nothing signed (e.g. a download URL)
            }
            if (!Crypto.hmacHex(src.toString()).equals(sign)) {
                throw new ApiError(403, "签名错误");
            }
            return;
        }
        User u = users.get(userName);
        if (u == null || u.priKey == null) {
            if (r.path.startsWith("user/out/login/")) {
                return; // signing in again with a name whose session has ended
            }
            throw new ApiError(401, "未登录");
        }
        String expected = Crypto.userSign(src.toString(), u.priKey);
        if (expected == null ? !sign.isEmpty() : !expected.equals(sign)) {
            throw new ApiError(403, "签名错误");
        }
        r.user = u;
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception ignored) {
            }
        }
    }

    static void parseMultipart(byte[] body, String boundary, Req r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            String head = part.substring(0, h);
            String value = part.substring(h + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            int n = head.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            if (head.contains("filename=")) {
                r.file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                r.p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    static User need(Req r) {
        if (r.user == null) {
            throw new ApiError(401, "未登录");
        }
        return r.user;
    }

    /** The user a my/ answer is about: the asked one (targetName), else the signed-in one. */
    static String targetName(Req r) {
        return r.s("targetName").isEmpty() ? need(r).userName : r.s("targetName");
    }

    synchronized String newId(String prefix) {
        return prefix + (++nextId);
    }

    Map<String, Object> bookData(int bid) {
        for (Map<String, Object> b : books) {
            if (((Number) b.get("bid")).intValue() == bid) {
                return b;
            }
        }
        throw new ApiError(5003, "书籍不存在");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> chapters(Map<String, Object> b) {
        return (List<Map<String, Object>>) b.get("chapters");
    }

    static int num(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    @SuppressWarnings("unchecked")
    String cateName(String id) {
        for (Map<String, Object> c : (List<Map<String, Object>>) data.get("categories")) {
            if (id.equals(c.get("id"))) {
                return (String) c.get("name");
            }
            for (Map<String, Object> ch : (List<Map<String, Object>>) c.get("children")) {
                if (id.equals(ch.get("id"))) {
                    return (String) ch.get("name");
                }
            }
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    String labelNames(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            for (Map<String, Object> l : (List<Map<String, Object>>) data.get("labels")) {
                if (id.equals(l.get("id"))) {
                    sb.append(sb.length() > 0 ? "," : "").append(l.get("name"));
                }
            }
        }
        return sb.toString();
    }

    /** The book fields that ContentParser / BookJsonParser read. */
    Map<String, Object> book(Map<String, Object> b, String base) {
        int bid = num(b, "bid");
        List<Map<String, Object>> cs = chapters(b);
        int words = 0;
        for (Map<String, Object> c : cs) {
            words += ((String) c.get("text")).length();
        }
        String labelIds = (String) b.get("labelIds");
        // vipBit 0x10: out of the ad channel (BookInfoCache reads adMode 0); a book in it (inspiritFree 1) reads in ad mode
        return map("bid", bid, "bookId", bid, "id", bid, "showName", b.get("showName"), "bookName", b.get("showName"),
                "name", b.get("showName"), "picUrl", base + "res/cover/" + bid + ".png", "imgUrl", base + "res/cover/" + bid + ".png",
                "cover", base + "res/cover/" + bid + ".png", "authorName", b.get("authorName"), "authorId", b.get("authorId"),
                "authorCid", b.get("authorId"), "classificationLevelOne", Integer.parseInt((String) b.get("cate1")),
                "classificationLevelTwo", b.get("cate2"), "levelOneName", cateName((String) b.get("cate1")),
                "levelTwoName", cateName((String) b.get("cate2")), "labelIds", labelIds, "labelNames", labelNames(labelIds),
                "wordNum", words, "isFinish", b.get("isFinish"), "description", b.get("description"),
                "chapterNum", cs.size(), "resourceType", b.get("resourceType"), "isVipLevelBook", false, "vipBook", false,
                "vipLevel", 0, "cornerMarkUrl", "", "chapterUpdateTime", "2026-01-01 08:00:00", "putTime", "2026-01-01",
                "copyRight", "本作品由测试数据集提供", "inspiritFree", num(b, "inspiritFree"), "vipBit", num(b, "inspiritFree") == 1 ? 0 : 0x10, "hotScore", b.get("hot"),
                "maxChapterId", num(cs.get(cs.size() - 1), "id"), "feePoint", b.get("feePoint"));
    }

    List<Object> bookList(List<?> ids, String base) {
        List<Object> out = new ArrayList<>();
        for (Object id : ids) {
            out.add(book(bookData(((Number) id).intValue()), base));
        }
        return out;
    }

    List<Object> allBooks(String base) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : books) {
            out.add(book(b, base));
        }
        return out;
    }

    /** One page of a list, with the page info the presenters read. */
    static Map<String, Object> page(List<?> all, Req r, String listKey) {
        int size = Math.max(1, r.i("size", 10));
        int pg = Math.max(1, r.i("page", 1));
        int total = Math.max(1, (all.size() + size - 1) / size);
        List<?> part = all.subList(Math.min(all.size(), (pg - 1) * size), Math.min(all.size(), pg * size));
        return map(listKey, new ArrayList<>(part), "page", map("currentPage", pg, "totalPage", total,
                "pageSize", size, "total", all.size(), "hasNext", pg < total));
    }

    Map<String, Object> userInfo(String name) {
        User u = users.get(name);
        if (u != null) {
            return map("userName", u.userName, "username", u.userName, "nick", u.nick, "avatar", u.avatar,
                    "introduction", u.introduction, "type", 0, "level", 1);
        }
        for (Object o : (List<?>) data.get("others")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) o;
            if (name.equals(m.get("userName"))) {
                return map("userName", name, "username", name, "nick", m.get("nick"), "avatar", m.get("avatar"),
                        "introduction", m.get("introduction"), "type", 0, "level", 1);
            }
        }
        for (Map<String, Object> b : books) { // a book's author (authorId): the pen name the book gives
            if (name.equals(b.get("authorId"))) {
                return map("userName", name, "username", name, "nick", b.get("authorName"), "avatar", "", "type", 0, "level", 1);
            }
        }
        return map("userName", name, "username", name, "nick", name, "avatar", "", "type", 0, "level", 1);
    }

    Map<String, Object> talk(String id) {
        for (Object o : (List<?>) data.get("talks")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> t = (Map<String, Object>) o;
            if (id.equals(t.get("talkID"))) {
                return t;
            }
        }
        throw new ApiError(404, "圈子不存在");
    }

    /** The book's same-name board (its 书友圈) as the book answers carry it, or null for a book without one. */
    Map<String, Object> sameNameTalk(Map<String, Object> b) {
        Map<String, Object> same = null;
        for (Object o : (List<?>) data.get("talks")) {
            if (num((Map<String, Object>) o, "bookId") == num(b, "bid")) {
                same = map("talkID", ((Map<String, Object>) o).get("talkID"), "talkName", ((Map<String, Object>) o).get("talkName"));
            }
        }
        return same;
    }

    /** A post in the form UgcBeanParser.parseTopic reads. */
    Map<String, Object> topic(Map<String, Object> t, Req r) {
        Map<String, Object> m = new LinkedHashMap<>(t);
        String id = (String) t.get("topicID");
        Map<String, Object> ui = userInfo((String) t.get("userName"));
        m.put("nick", ui.get("nick"));
        m.put("avatar", ui.get("avatar"));
        m.put("userInfo", ui);
        m.put("likeNum", likes.getOrDefault(id, Collections.emptySet()).size());
        m.put("isLike", r.user != null && likes.getOrDefault(id, Collections.emptySet()).contains(r.user.userName));
        int n = 0;
        synchronized (replies) {
            for (Map<String, Object> rp : replies) {
                if (id.equals(rp.get("topicID"))) {
                    n++;
                }
            }
        }
        m.put("replyNum", n);
        m.put("type", 0);
        m.put("talkIDList", "".equals(t.get("talkID")) || t.get("talkID") == null ? new ArrayList<>() : Collections.singletonList(t.get("talkID")));
        int bid = t.get("bookId") instanceof Number ? ((Number) t.get("bookId")).intValue() : 0;
        if (bid > 0) {
            m.put("book", book(bookData(bid), r.baseUrl));
        }
        m.put("images", new ArrayList<>());
        if (t.get("extern") instanceof Map && ((Map<String, Object>) t.get("extern")).get("options") != null) { // a vote: counts, the viewer's choice
            Map<String, Object> extern = new LinkedHashMap<>((Map<String, Object>) t.get("extern"));
            extern.put("options", voteOptions(id, r.user));
            m.put("extern", extern);
        }
        m.put("status", "normal");
        return m;
    }

    Map<String, Object> talkMap() {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Object o : (List<?>) data.get("talks")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> t = (Map<String, Object>) o;
            m.put((String) t.get("talkID"), map("talkID", t.get("talkID"), "talkName", t.get("talkName")));
        }
        return m;
    }

    Map<String, Object> topicList(Req r, java.util.function.Predicate<Map<String, Object>> filter) {
        List<Object> list = new ArrayList<>();
        synchronized (topics) {
            for (int k = topics.size() - 1; k >= 0; k--) {
                if (filter.test(topics.get(k))) {
                    list.add(topic(topics.get(k), r));
                }
            }
        }
        Map<String, Object> out = page(list, r, "topicList");
        out.put("talkMap", talkMap());
        out.put("list", out.get("topicList"));
        return out;
    }

    Map<String, Object> reply(Map<String, Object> rp, Req r) {
        Map<String, Object> m = new LinkedHashMap<>(rp);
        String id = (String) rp.get("replyID");
        Map<String, Object> ui = userInfo((String) rp.get("userName"));
        m.put("nick", ui.get("nick"));
        m.put("avatar", ui.get("avatar"));
        m.put("userInfo", ui);
        m.put("likeNum", likes.getOrDefault(id, Collections.emptySet()).size());
        m.put("isLike", r.user != null && likes.getOrDefault(id, Collections.emptySet()).contains(r.user.userName));
        int n = 0;
        synchronized (replies) {
            for (Map<String, Object> x : replies) {
                if (id.equals(x.get("topReplyID"))) {
                    n++;
                }
            }
        }
        m.put("replyNum", n);
        return m;
    }

    Map<String, Object> replyList(Req r, java.util.function.Predicate<Map<String, Object>> filter) {
        List<Object> list = new ArrayList<>();
        synchronized (replies) {
            for (Map<String, Object> rp : replies) {
                if (filter.test(rp)) {
                    list.add(reply(rp, r));
                }
            }
        }
        Map<String, Object> out = page(list, r, "replyList");
        out.put("list", out.get("replyList"));
        return out;
    }

    Map<String, Object> find(List<Map<String, Object>> list, String key, String id) {
        synchronized (list) {
            for (Map<String, Object> m : list) {
                if (id.equals(m.get(key))) {
                    return m;
                }
            }
        }
        throw new ApiError(404, "内容不存在");
    }

    boolean toggleLike(String id, User u, String value) {
        Set<String> s = likes.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
        boolean like = value.isEmpty() ? !s.contains(u.userName) : "1".equals(value); // the app sends 1 (like) or -1 (unlike)
        if (like) {
            s.add(u.userName);
        } else {
            s.remove(u.userName);
        }
        return like;
    }

    // ------------------------------------------------------------------ sign-in

    /** The login answer: userName, data{aesKey, aesData{userPriKey, token}}, simpleUser. */
    Map<String, Object> loginAnswer(User u) throws Exception {
        KeyPair kp = Crypto.newUserKeys();
        u.priKey = Base64.getEncoder().encodeToString(kp.getPrivate().getEncoded());
        u.pubKey = kp.getPublic();
        u.token = Crypto.randomKeyB64(18);
        String aesKey = Crypto.randomKeyB64(16);
        String inner = Json.write(map("userPriKey", u.priKey, "token", u.token));
        Map<String, Object> enc = map("aesKey", Crypto.rsaPrivateEncrypt(aesKey),
                "aesData", Crypto.aesKeyIv(javax.crypto.Cipher.ENCRYPT_MODE, inner, aesKey));
        return map("userName", u.userName, "data", enc, "simpleUser", map("nick", u.nick, "avatar", u.avatar,
                "phone", u.phone, "preference", u.preference, "hasPwd", !u.password.isEmpty()));
    }

    static Map<String, Object> simpleUser(User u) {
        return map("simpleUser", map("nick", u.nick, "avatar", u.avatar, "phone", u.phone, "preference", u.preference,
                "hasPwd", !u.password.isEmpty()));
    }

    User guest(String device) {
        String name = guestByDevice.computeIfAbsent(device.isEmpty() ? "nodevice" : device, d -> newId("g"));
        return users.computeIfAbsent(name, n -> {
            User g = new User();
            g.userName = n;
            g.nick = "游客" + n.substring(1);
            g.guest = true;
            g.newUser = true;
            g.createTime = now();
            return g;
        });
    }

    String password(String encData) throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> m = (Map<String, Object>) Json.parse(encData);
        String aesKey = Crypto.rsaPrivateDecrypt((String) m.get("aesKey"));
        @SuppressWarnings("unchecked")
        Map<String, Object> pw = (Map<String, Object>) Json.parse(Crypto.aesKeyIv(javax.crypto.Cipher.DECRYPT_MODE, (String) m.get("data"), aesKey));
        return (String) pw.get("password");
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** Recharge (or VIP) orders that a test marked paid. */
    List<Object> paidOrders(User u, boolean vip) {
        List<Object> out = new ArrayList<>();
        synchronized (paidOrders) {
            for (Map<String, Object> o : u.orders) {
                if (paidOrders.contains(o.get("orderId")) && !o.containsKey("chapterId") && Boolean.valueOf(vip).equals(o.get("vip"))) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    User byPhone(String phone) {
        for (User u : users.values()) {
            if (!phone.isEmpty() && phone.equals(u.phone)) {
                return u;
            }
        }
        throw new ApiError(1001, "手机号未注册");
    }

    void checkSms(String phone, String code) {
        String sent = smsSent.get(phone);
        if (sent == null || !sent.equals(code)) {
            throw new ApiError(1002, "验证码错误");
        }
    }

    Object mixInfo(User u) {
        Map<String, Object> info = map("userName", u.userName, "nick", u.nick, "avatar", u.avatar, "phone", u.phone,
                "introduction", u.introduction, "canUpdateNick", true, "amount", u.balance, "voucherAmount", u.voucher,
                "monthTicket", 0, "readCouponAmount", u.readCoupon, "type", 0, "bindWechat", "", "bindQQ", "",
                "preference", u.preference, "createTime", u.createTime, "newUser", u.newUser);
        long last = 0;
        synchronized (replies) {
            for (Map<String, Object> rp : replies) {
                if (u.userName.equals(rp.get("toUsername"))) {
                    last = Math.max(last, ((Number) rp.get("createTimeTs")).longValue());
                }
            }
        }
        return map("userInfo", info, "vipInfo", u.vip, "lastReplyTime", last);
    }

    // ------------------------------------------------------------------ chapters

    boolean isFree(Map<String, Object> b, int chapterId) {
        List<Map<String, Object>> cs = chapters(b);
        for (int k = 0; k < cs.size(); k++) {
            if (num(cs.get(k), "id") == chapterId) {
                return k < num(b, "feePoint") || num(b, "price") == 0;
            }
        }
        throw new ApiError(4012, "章节不存在");
    }

    boolean canRead(User u, Map<String, Object> b, int chapterId) {
        return isFree(b, chapterId) || u.paid.contains(num(b, "bid") + ":" + chapterId);
    }

    Map<String, Object> chapter(Map<String, Object> b, int chapterId) {
        for (Map<String, Object> c : chapters(b)) {
            if (num(c, "id") == chapterId) {
                return c;
            }
        }
        throw new ApiError(4012, "章节不存在");
    }

    String token(User u, Req r, int bid, int cid) throws Exception {
        return Crypto.chapterToken(bid, cid, u.priKey, r.s("device"), System.currentTimeMillis() + TOKEN_LIFETIME);
    }

    String mediaUrl(Req r, Map<String, Object> b, int cid) {
        int type = num(b, "resourceType");
        return r.baseUrl + "res/" + (type == 3 ? "video" : type == 2 ? "audio" : "chapter") + "/" + num(b, "bid") + "/" + cid
                + (type == 3 ? ".mp4" : type == 2 ? ".wav" : ".impscp");
    }

    Map<String, Object> feeInfo(User u, Req r, int bid, int cid) throws Exception {
        Map<String, Object> b = bookData(bid);
        Map<String, Object> c = chapter(b, cid);
        boolean free = isFree(b, cid);
        boolean readable = canRead(u, b, cid);
        int price = free ? 0 : num(b, "price");
        Map<String, Object> action = map("status", free ? "FREE" : readable ? "PAID" : "NEED_PAY",
                "bookName", b.get("showName"), "picUrl", r.baseUrl + "res/cover/" + bid + ".png", "cornerMarkUrl", "",
                "vipLevel", "", "vipLevelBook", false, "price", price, "needMoney", readable ? 0 : Math.max(0, price - u.balance),
                "amount", u.balance, "voucherAmount", u.voucher, "chapterName", c.get("name"),
                "chapterWordCount", ((String) c.get("text")).length(), "duration", num(c, "duration"),
                "resourceType", b.get("resourceType"), "maxCount", chapters(b).size(), "orderId", readable ? "" : chapterOrder(bid, cid),
                "inspiritFree", num(b, "inspiritFree"), "inspiritShow", num(b, "inspiritShow"), "inspiritChapterAsset", false,
                "readCouponAmount", u.readCoupon);
        Map<String, Object> dl = map("bookId", bid, "chapterId", cid, "downloadType", 1, "c1", 2, "c2", 1,
                "token", readable ? token(u, r, bid, cid) : "", "downloadUrl", readable ? mediaUrl(r, b, cid) : "");
        return map("action", action, "downloadInfo", dl, "gear", new ArrayList<>());
    }

    /** An order id for an unpaid chapter; order/out/chapter/submit sends only this id. */
    String chapterOrder(int bid, int cid) {
        String id = newId("c");
        chapterOrders.put(id, new int[]{bid, cid});
        return id;
    }

    List<Object> urls(User u, Req r, int bid, String ids) throws Exception {
        Map<String, Object> b = bookData(bid);
        List<Object> out = new ArrayList<>();
        for (String s : ids.split(",")) {
            if (s.trim().isEmpty()) {
                continue;
            }
            int cid = Integer.parseInt(s.trim());
            if (canRead(u, b, cid)) {
                out.add(map("id", cid, "chapterId", cid, "url", mediaUrl(r, b, cid), "token", token(u, r, bid, cid)));
            }
        }
        return out;
    }

    Object resource(Req r) throws Exception {
        String[] seg = r.path.split("/");
        if (seg.length == 3 && seg[1].equals("cover")) {
            int bid = Integer.parseInt(seg[2].replace(".png", ""));
            BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB((bid % 7) / 7f, 0.4f, 0.8f)));
            g.fillRect(0, 0, 60, 80);
            g.dispose();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            return new Raw("image/png", bo.toByteArray());
        }
        if (seg.length == 4 && seg[1].equals("chapter")) {
            int bid = Integer.parseInt(seg[2]);
            int cid = Integer.parseInt(seg[3].replace(".impscp", ""));
            Map<String, Object> c = chapter(bookData(bid), cid);
            return new Raw("application/octet-stream", Crypto.chapterFile(bid, cid, 0, (String) c.get("text")));
        }
        if (seg.length == 4 && seg[1].equals("audio")) { // one second of silence per episode (8 kHz, 8-bit mono WAV)
            int n = 8000;
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
            for (int k = 0; k < n; k++) {
                b.put((byte) 0x80);
            }
            return new Raw("audio/wav", b.array());
        }
        if (seg.length == 4 && seg[1].equals("video")) { // one second of one frame per episode, in the book's cover colour
            int bid = Integer.parseInt(seg[2]);
            return new Raw("video/mp4", Mp4.video(Color.HSBtoRGB((bid % 7) / 7f, 0.4f, 0.8f) & 0xffffff));
        }
        if (seg.length == 3 && seg[1].equals("shelf")) {
            User u = users.get(seg[2].replace(".zip", ""));
            if (u == null || u.shelfFile == null || !u.userName.equals(r.s("username"))) {
                throw new ApiError(404, "文件不存在");
            }
            return new Raw("application/zip", u.shelfFile);
        }
        if (seg.length >= 2 && seg[1].equals("h5")) {
            return new Raw("text/html; charset=utf-8", "<html><body>书城分享页</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        throw new ApiError(404, "文件不存在");
    }

    // ------------------------------------------------------------------ routes

    void on(String path, Handler h) {
        routes.put(path, h);
    }

    @SuppressWarnings("unchecked")
    void routes() {
        Handler ok = r -> map();
        Handler empty = r -> new ArrayList<>();
        Handler emptyPage = r -> page(new ArrayList<>(), r, "list");

        // --- gateway, time, switches, ads (none)
        on("user/out/gateway/check", ok);
        on("h5/book/share/index.html", r -> new Raw("text/html; charset=utf-8", "<html><body>分享</body></html>".getBytes(StandardCharsets.UTF_8)));
        on("h5/file/vip_agreement.html", r -> new Raw("text/html; charset=utf-8", "<html><body>会员服务协议</body></html>".getBytes(StandardCharsets.UTF_8)));
        on("download/out/enc/timestamp", r -> Crypto.rsaPrivateEncrypt(String.valueOf(System.currentTimeMillis())));
        on("opmcapi/out/switch/config", r -> data.get("switches")); // ads off: none is served
        on("opmcapi/out/ad/strategy/rule", r -> map("list", new ArrayList<>()));
        on("opmcapi/out/ad/splash/strategy/rule", r -> map("list", new ArrayList<>()));
        on("opmcapi/out/splashAds/getAds", ok);
        on("opmcapi/out/book/bookInsert", empty);

        // --- sign-in
        on("user/out/login/qs/guest", r -> loginAnswer(guest(r.s("device"))));
        on("user/out/login/sendSms", r -> { // codes for signing in, resetting a password or binding a new phone
            if (!r.s("phone").matches("1\\d{10}")) {
                throw new ApiError(1001, "手机号格式错误");
            }
            smsSent.put(r.s("phone"), (String) ((Map<String, Object>) data.get("user")).get("smsCode"));
            return map();
        });
        on("user/out/info/user/sendSms", r -> { // codes for binding a phone to the signed-in account
            need(r);
            if (!r.s("phone").matches("1\\d{10}")) {
                throw new ApiError(1001, "手机号格式错误");
            }
            smsSent.put(r.s("phone"), (String) ((Map<String, Object>) data.get("user")).get("smsCode"));
            return map();
        });
        on("user/out/sms/check", r -> {
            checkSms(r.s("phone"), r.s("pCode"));
            return true; // VerifyPhoneFragment looks for "true" in the answer
        });
        on("user/out/login/phone", r -> {
            checkSms(r.s("phone"), r.s("pCode"));
            User u;
            try {
                u = byPhone(r.s("phone"));
            } catch (ApiError unregistered) { // a new phone makes a new account
                u = new User();
                u.userName = newId("u");
                u.nick = "读者" + u.userName.substring(1);
                u.phone = r.s("phone");
                u.newUser = true;
                u.createTime = now();
                users.put(u.userName, u);
            }
            return loginAnswer(u);
        });
        on("user/out/login/password", r -> {
            User u = users.containsKey(r.s("phone")) ? users.get(r.s("phone")) : byPhone(r.s("phone"));
            if (u.password.isEmpty() || !u.password.equals(password(r.s("encData")))) {
                throw new ApiError(1003, "密码错误");
            }
            return loginAnswer(u);
        });
        on("user/out/login/accessToken", r -> {
            throw new ApiError(1004, "一键登录不可用");
        });
        on("user/out/login/oauthLogin", r -> {
            throw new ApiError(1004, "第三方登录不可用");
        });
        on("user/out/bind/oauthBind", r -> {
            throw new ApiError(1004, "第三方绑定不可用");
        });
        on("user/out/bind/oauthUnBind", r -> map());
        on("user/out/bind/phoneBind", r -> {
            User u = need(r);
            checkSms(r.s("phone"), r.s("pCode"));
            for (User o : users.values()) {
                if (o != u && r.s("phone").equals(o.phone)) {
                    throw new ApiError(1005, "该手机号已绑定其他账号");
                }
            }
            u.phone = r.s("phone");
            u.guest = false;
            if (!r.s("encData").isEmpty()) {
                u.password = password(r.s("encData"));
            }
            return true; // VerifyPhoneFragment looks for "true" in the answer
        });
        on("user/out/login/password/updateByPhoneCode", r -> {
            User u = byPhone(r.s("phone"));
            checkSms(r.s("phone"), r.s("pCode"));
            u.password = password(r.s("encData"));
            return simpleUser(u);
        });
        on("user/out/info/password/update", r -> {
            User u = need(r);
            u.password = password(r.s("encData"));
            return simpleUser(u); // LoginManager.bindPhone reads simpleUser
        });
        on("user/out/info/accountDestroy", r -> {
            User u = need(r);
            if (!r.s("phone").equals(u.phone)) {
                throw new ApiError(1006, "手机号与账号不符");
            }
            checkSms(r.s("phone"), r.s("pCode"));
            users.remove(u.userName); // the account is deleted: its phone signs in as a new account
            guestByDevice.values().remove(u.userName);
            return map();
        });
        on("user/out/info/mix", r -> mixInfo(need(r)));
        on("user/out/info/user", r -> ((Map<String, Object>) mixInfo(need(r))).get("userInfo"));
        on("user/out/info/user/update", r -> {
            User u = need(r);
            if (!r.s("nick").isEmpty()) {
                u.nick = r.s("nick");
            }
            if (r.p.containsKey("introduction")) {
                u.introduction = r.s("introduction");
            }
            if (!r.s("gender").isEmpty()) {
                u.preference = r.s("gender");
            }
            return ((Map<String, Object>) mixInfo(u)).get("userInfo");
        });
        on("user/out/info/user/preference", r -> {
            need(r).preference = r.s("preference");
            return map();
        });
        on("user/out/info/avatar/upload", r -> {
            User u = need(r);
            u.avatar = r.baseUrl + "res/cover/" + (u.userName.hashCode() & 0xff) + ".png";
            return u.avatar;
        });
        on("user/out/info/ugc/upload", r -> map("img", r.baseUrl + "res/cover/" + newId("") + ".png"));
        on("opmcapi/out/interest/getList", r -> data.get("interests"));
        on("user/out/op/saveInterest", ok);
        on("user/out/info/switch/get", r -> {
            User u = need(r);
            return map("user_page_switch", Integer.parseInt(u.switches.getOrDefault("user_page_switch", "0")),
                    "user_push_switch", Integer.parseInt(u.switches.getOrDefault("user_push_switch", "1")));
        });
        on("user/out/info/switch/save", r -> {
            need(r).switches.put(r.s("type").toLowerCase(), "1".equals(r.s("switchOn")) ? "1" : "0");
            return map();
        });
        on("user/out/info/report", r -> {
            Map<String, String> rep = new LinkedHashMap<>(r.p);
            rep.put("username", r.user == null ? "" : r.user.userName);
            reports.add(rep);
            return map();
        });

        // --- bookstore
        on("opmcapi/out/frequency/listV2", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : (List<Map<String, Object>>) data.get("channels")) {
                out.add(map("frequencyId", c.get("frequencyId"), "frequencyShowName", c.get("frequencyShowName"),
                        "sort", c.get("sort"), "userTimeType", 0, "children", new ArrayList<>()));
            }
            return out;
        });
        on("opmcapi/out/frequency/detail", r -> {
            for (Map<String, Object> c : (List<Map<String, Object>>) data.get("channels")) {
                if (c.get("frequencyId").equals(r.s("frequencyId"))) {
                    List<Object> boards = new ArrayList<>();
                    for (Map<String, Object> bd : (List<Map<String, Object>>) c.get("boards")) {
                        if ("user-Gift".equals(bd.get("boardType"))) { // the new-user sign-in days and tasks
                            Map<String, Object> days = new LinkedHashMap<>();
                            for (Object d : (List<?>) bd.get("signDays")) {
                                days.put(String.valueOf(days.size() + 1), d);
                            }
                            boards.add(map("boardId", bd.get("boardId"), "boardType", bd.get("boardType"), "showName", bd.get("showName"),
                                    "description", bd.get("description"), "isShow", 1, "item", map("userSignConfig", days,
                                    "userTaskConfig", bd.get("tasks"), "timestamp", System.currentTimeMillis())));
                            continue;
                        }
                        boards.add(map("boardId", bd.get("boardId"), "boardType", bd.get("boardType"), "showName", bd.get("showName"),
                                "isShow", 1, "isMore", 0, "moreName", "", "jumpUrl", "", "showNum", 8, "isShowVipSign", false,
                                "item", bookList((List<?>) bd.get("bookIds"), r.baseUrl)));
                    }
                    Map<String, Object> out = page(boards, r, "object");
                    out.put("frequencyBean", map("frequencyId", c.get("frequencyId"), "frequencyShowName", c.get("frequencyShowName"),
                            "children", new ArrayList<>()));
                    return out;
                }
            }
            throw new ApiError(404, "频道不存在");
        });
        on("opmcapi/out/book/board/list", r -> {
            Map<String, Object> out = page(allBooks(r.baseUrl), r, "books");
            out.put("list", out.get("books"));
            return out;
        });
        on("opmcapi/out/frequency/board", r -> {
            Map<String, Object> out = page(filterBooks(r, b -> true), r, "books");
            out.put("list", out.get("books"));
            return out;
        });
        on("opmcapi/out/classification/top", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : (List<Map<String, Object>>) data.get("categories")) {
                out.add(map("cid", c.get("id"), "", c.get("id"), "showName", c.get("name")));
            }
            return out;
        });
        on("opmcapi/out/classification/levelTree", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : (List<Map<String, Object>>) data.get("categories")) {
                if (!r.s("preference").isEmpty() && !r.s("preference").equals(c.get("id"))) {
                    continue; // the category tab asks for one top category's (男频 / 女频) tree
                }
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> ch : (List<Map<String, Object>>) c.get("children")) {
                    items.add(map("cid", ch.get("id"), "", ch.get("id"), "showName", ch.get("name"), "picUrl", r.baseUrl + "res/cover/" + ch.get("id") + ".png"));
                }
                out.add(map("cid", c.get("id"), "showName", c.get("name"), "items", items));
            }
            return out;
        });
        on("opmcapi/out/label/list", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> l : (List<Map<String, Object>>) data.get("labels")) {
                out.add(map("labelIds", l.get("id"), "showLabelName", l.get("name"), "id", l.get("id"), "name", l.get("name")));
            }
            return out;
        });
        on("opmcapi/out/book/classification/list", r -> {
            String cid = r.s("cId").isEmpty() ? r.s("cid") : r.s("cId");
            List<Object> books = filterBooks(r, b -> cid.isEmpty() || cid.equals(b.get("cate1")) || cid.equals(b.get("cate2")));
            books.forEach(b -> ((Map<String, Object>) b).put("", ((Map<String, Object>) b).get("bid"))); // TypeDetailPresenter reads the book id and the cover under ""; the id keeps a tap on a book working
            // the filter row: finishStatus 1 finished / 2 serial, wordCount n = at least n * 50万 words,
            // sortType 1 heat, 2 latest update, 3 latest release, 4 most words
            int fin = r.i("finishStatus", 0), words = r.i("wordCount", 0), sort = r.i("sortType", 1);
            books.removeIf(o -> {
                Map<String, Object> b = (Map<String, Object>) o;
                return fin != 0 && (num(b, "isFinish") == 1) != (fin == 1) || num(b, "wordNum") < words * 500000L;
            });
            String key = sort == 2 ? "chapterUpdateTime" : sort == 3 ? "putTime" : sort == 4 ? "wordNum" : "hotScore";
            books.sort(java.util.Comparator.comparing((Object o) -> (Comparable<Object>) ((Map<String, Object>) o).get(key)).reversed());
            Map<String, Object> out = page(books, r, "books");
            out.put("list", out.get("books"));
            return out;
        });
        on("opmcapi/out/book/label/list", r -> {
            String ids = r.s("labelIds");
            Map<String, Object> out = page(filterBooks(r, b -> ids.isEmpty()
                    || !Collections.disjoint(Arrays.asList(ids.split(",")), Arrays.asList(((String) b.get("labelIds")).split(",")))), r, "books");
            out.put("list", out.get("books"));
            return out;
        });
        on("opmcapi/out/frequency/cateList", r -> {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> c : (List<Map<String, Object>>) data.get("categories")) {
                items.add(map("cid", c.get("id"), "showName", c.get("name"), "level", 1));
                for (Map<String, Object> ch : (List<Map<String, Object>>) c.get("children")) {
                    items.add(map("cid", ch.get("id"), "showName", ch.get("name"), "level", 2));
                }
            }
            return map("timestamp", System.currentTimeMillis() / 1000, "cateList", map("item", items),
                    "rankList", map("HOT", "热度榜", "NEW", "新书榜", "WORD", "字数榜"));
        });
        on("opmcapi/out/frequency/cateBookList", r -> {
            String cate = r.s("cateId");
            String key = "NEW".equals(r.s("type")) ? "bid" : "WORD".equals(r.s("type")) ? "wordNum" : "hotScore";
            List<Object> list = filterBooks(r, b -> cate.isEmpty() || cate.equals(b.get("cate1")) || cate.equals(b.get("cate2")));
            sortDown(list, key);
            List<Object> out = new ArrayList<>();
            for (Object o : list) {
                out.add(map("book", o, "num", ((Map<String, Object>) o).get(key)));
            }
            return out;
        });
        on("opmcapi/out/frequency/monthTicket/monthRank", r -> {
            List<Object> list = new ArrayList<>();
            for (Object b : allBooks(r.baseUrl)) {
                list.add(map("book", b, "num", 0)); // no monthly tickets are cast in the stand-in
            }
            return page(list, r, "content");
        });
        on("opmcapi/out/book/listByAuthor", r -> {
            String author = r.s("authorId");
            Map<String, Object> out = page(filterBooks(r, b -> author.isEmpty() || author.equals(b.get("authorId"))), r, "books");
            out.put("list", out.get("books"));
            return out;
        });

        // --- search
        on("opmcapi/out/search/index", r -> {
            String q = r.s("searchStr").trim();
            List<Object> found = filterBooks(r, b -> !q.isEmpty() && (((String) b.get("showName")).contains(q)
                    || ((String) b.get("authorName")).contains(q) || ((String) b.get("description")).contains(q)));
            // book rows carry no linkType (0 is an extension card, 1 a banner); an exact title match counts as a hit
            // and is put first
            boolean hit = false;
            for (int i = 0; i < found.size(); i++) {
                if (q.equals(((Map<String, Object>) found.get(i)).get("showName"))) {
                    found.add(0, found.remove(i));
                    hit = true;
                    break;
                }
            }
            Map<String, Object> out = page(found, r, "result");
            out.put("isHitBook", hit);
            return out;
        });
        on("opmcapi/out/search/book", r -> {
            String q = r.s("searchStr").trim();
            Map<String, Object> out = page(filterBooks(r, b -> ((String) b.get("showName")).contains(q)), r, "books");
            out.put("list", out.get("books"));
            return out;
        });
        on("opmcapi/out/search/config", r -> data.get("searchHot"));
        on("opmcapi/out/search/bookRank", r -> {
            List<Object> records = new ArrayList<>();
            // a ranking book opens in its video player or else the text reader (SearchItemView.bindCompactItem): no audio
            for (Object o : filterBooks(r, b -> num(b, "resourceType") != 2)) {
                records.add(map("book", o));
            }
            return Collections.singletonList(map("showName", "热搜榜", "name", "hot", "records", records));
        });
        on("opmcapi/out/search/extensionBind", ok);

        // --- book detail
        on("opmcapi/out/book/detail/v2", r -> {
            Map<String, Object> b = bookData(r.i("bookId", 0));
            Map<String, Object> bk = book(b, r.baseUrl);
            bk.put("bgType", 0);
            bk.put("bgUrl", "");
            bk.put("altBgUrl", "");
            List<Object> album = new ArrayList<>(); // a book with illustrations shows them in its header (bgPicType 2)
            for (Map<String, Object> a : (List<Map<String, Object>>) b.getOrDefault("album", new ArrayList<>())) {
                album.add(map("id", a.get("id"), "picType", 1, "picUrl", r.baseUrl + "res/cover/" + a.get("id") + ".png?w=60&h=80", // the picture's size, as the picture views read it
                        "picCaption", a.get("picCaption"), "likeNum", 0, "barrageNum", 0));
                bk.put("bgPicType", 2);
                bk.put("bgPicUrl", r.baseUrl + "res/cover/" + b.get("bid") + ".png");
            }
            Map<String, Object> sameNameTalk = sameNameTalk(b);
            final String wid = sameNameTalk == null ? "" : (String) sameNameTalk.get("talkID");
            Map<String, Object> comments = topicList(r, t -> num(t, "bookId") == num(b, "bid") && "comment".equals(t.get("channel"))); // its reviews
            List<Object> authorBooks = otherWorks(r, b);
            List<Object> top = new ArrayList<>();
            for (Map<String, Object> c : chapters(b)) {
                top.add(map("chapterId", c.get("id"), "chapterName", c.get("name"), "duration", num(c, "duration")));
            }
            return map("book", bk, "worldId", wid, "insertBgList", album,
                    "bookRanking", map("levelName", bk.get("levelTwoName"), "rankName", "热度榜", "index", 1,
                            "linkUrl", "dralaro://native/book/rank?categoryId=" + b.get("cate2") + "&rankType=HOT"),
                    "stats", map("collect", 0, "hotScore", b.get("hot")),
                    "commentTopic", map("total", ((Map<String, Object>) comments.get("page")).get("total"), "clientTopicList", comments.get("topicList")),
                    "sameNameTalk", sameNameTalk,
                    "detailRec", null, "authorBooks", authorBooks, "topChapters", top);
        });
        on("opmcapi/out/book/front", r -> book(bookData(r.i("bookId", 0)), r.baseUrl));
        on("download/out/h5/chapter", r -> {
            Map<String, Object> b = bookData(r.i("bookId", 0));
            Map<String, Object> c = chapters(b).get(0);
            return map("chapterName", c.get("name"), "content", c.get("text"));
        });
        on("opmcapi/out/book/bookInsert/picAlbum", r -> { // the book's illustrations, one chapter each
            Map<String, Object> b = bookData(r.i("bookId", 0));
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> a : (List<Map<String, Object>>) b.getOrDefault("album", new ArrayList<>())) {
                items.add(map("id", a.get("id"), "bookId", b.get("bid"), "chapterId", a.get("chapterId"), "insertId", "i" + a.get("id"),
                        "chapterName", chapter(b, num(a, "chapterId")).get("name"), "picCaption", a.get("picCaption"),
                        "picUrl", r.baseUrl + "res/cover/" + a.get("id") + ".png?w=60&h=80", "picList", new ArrayList<>(), "seriesList", new ArrayList<>()));
            }
            return page(items, r, "items");
        });
        on("opmcapi/out/book/bookInsert/actor", empty);
        on("ugc/out/bookInsert/barrage/list", empty);
        on("ugc/out/bookInsert/barrage/submit", ok);
        on("ugc/out/bookInsert/like", ok);
        on("opmcapi/out/book/isExistActor", r -> false);
        on("opmcapi/out/book/end", r -> {
            Map<String, Object> b = bookData(r.i("bookId", 0));
            Map<String, Object> bk = book(b, r.baseUrl);
            List<Object> others = filterBooks(r, x -> x != b);
            List<Object> hot = new ArrayList<>(others); // 热门推荐: the other books, hottest first
            sortDown(hot, "hotScore");
            return map("isFinish", b.get("isFinish"), "book", bk, "bookInfoDto", bk, "recommendBooks", others, "hotTopics", new ArrayList<>(),
                    "talks", new ArrayList<>(), "list", others,
                    "authorBooks", otherWorks(r, b), "hotBooks", hot,
                    "sameNameTalk", sameNameTalk(b));
        });
        on("opmcapi/out/book/retentionPop", r -> { // the configured pop-up; impressionNum is its count per book a month
            Map<String, Object> pop = (Map<String, Object>) data.get("retentionPop");
            List<Object> items = new ArrayList<>();
            for (Object id : (List<?>) pop.get("bookIds")) {
                Map<String, Object> b = bookData(((Number) id).intValue()), bi = book(b, r.baseUrl);
                bi.put("recBookId", b.get("bid"));
                bi.put("recChapterId", num(chapters(b).get(0), "id"));
                items.add(map("recTitle", b.get("showName"), "recText", b.get("description"), "cardType", 0, "recBookInfoDTO", bi));
            }
            return map("impressionNum", pop.get("impressionNum"), "retentionPopDTOList", Collections.singletonList(map("popId",
                    pop.get("popId"), "popType", pop.get("popType"), "introduction", pop.get("introduction"), "retentionPopItemDTOList", items)));
        });

        // --- catalogue, chapters, fees
        on("opmcapi/out/book/catalogues", r -> {
            Map<String, Object> b = bookData(r.i("bookId", 0));
            int from = r.i("chapterId", 0);
            List<Object> contents = new ArrayList<>();
            for (Map<String, Object> c : chapters(b)) {
                if (num(c, "id") >= from) {
                    contents.add(map("chapterId", c.get("id"), "chapterName", c.get("name"), "volumeName", "正文",
                            "feeType", isFree(b, num(c, "id")) ? 0 : 1, "duration", num(c, "duration")));
                }
            }
            return map("isFinish", b.get("isFinish"), "feePoint", b.get("feePoint"), "minChapterId", num(chapters(b).get(0), "id"),
                    "contents", contents);
        });
        on("opmcapi/out/book/maxChapterId", r -> {
            List<Object> out = new ArrayList<>();
            for (String s : r.s("bookIds").split(",")) {
                try {
                    List<Map<String, Object>> cs = chapters(bookData(Integer.parseInt(s.trim())));
                    out.add(map("bookId", Integer.parseInt(s.trim()), "maxChapterId", num(cs.get(cs.size() - 1), "id")));
                } catch (RuntimeException ignored) {
                }
            }
            return out;
        });
        on("order/out/free/chapter/orderCreateV2", r -> feeInfo(need(r), r, r.i("bookId", 0), r.i("chapterId", 0)));
        on("order/out/chapter/submit", r -> {
            User u = need(r);
            int[] ordered = chapterOrders.get(r.s("orderId"));
            int bid = ordered != null ? ordered[0] : r.i("bookId", 0), cid = ordered != null ? ordered[1] : r.i("chapterId", 0);
            Map<String, Object> b = bookData(bid);
            if (!canRead(u, b, cid)) {
                int price = num(b, "price");
                if (u.balance < price) {
                    throw new ApiError(2, "余额不足");
                }
                u.balance -= price;
                u.paid.add(bid + ":" + cid);
                u.orders.add(map("orderId", newId("o"), "bookId", bid, "bookName", b.get("showName"), "chapterId", cid,
                        "amount", price, "time", now()));
            }
            return feeInfo(u, r, bid, cid);
        });
        on("order/out/chapters/batch/orderCreate", r -> {
            User u = need(r);
            Map<String, Object> b = bookData(r.i("bookId", 0));
            int start = r.i("chapterId", r.i("startChapter", 0)), count = r.i("count", 10), n = 0, price = 0, max = 0;
            if (count <= 0) { // the page's first request (and a refresh) sends 0: every unpaid chapter from the start
                count = Integer.MAX_VALUE;
            }
            StringBuilder ids = new StringBuilder();
            for (Map<String, Object> c : chapters(b)) {
                if (num(c, "id") >= start && !canRead(u, b, num(c, "id")) && max++ < count) { // max: every unpaid one from the start
                    n++;
                    price += num(b, "price");
                    ids.append(c.get("id")).append(',');
                }
            }
            String orderId = newId("b");
            batchOrders.put(orderId, map("bookId", num(b, "bid"), "chapterId", start, "price", price, "chapterIds", ids.toString()));
            return map("action", map("status", n == 0 ? "PAID" : "NEED_PAY", "price", price, "needMoney", Math.max(0, price - u.balance),
                    "amount", u.balance, "voucherAmount", u.voucher, "maxCount", max, "bookName", b.get("showName"), "orderId", orderId,
                    "resourceType", b.get("resourceType")),
                    "downloadInfo", map("bookId", r.i("bookId", 0), "chapterId", start),
                    "list", new ArrayList<>(), "gear", new ArrayList<>());
        });
        on("order/out/chapters/batch/submit", r -> { // buys orderCreate's order; its id is the encData enc/download serves
            User u = need(r);
            Map<String, Object> o = batchOrders.get(r.s("orderId"));
            int bid = num(o, "bookId"), price = num(o, "price");
            if (u.balance < price) {
                throw new ApiError(2, "余额不足");
            }
            u.balance -= price;
            for (String cid : ((String) o.get("chapterIds")).split(",")) {
                u.paid.add(bid + ":" + cid);
            }
            u.orders.add(map("orderId", newId("o"), "bookId", bid, "bookName", bookData(bid).get("showName"), "chapterId", o.get("chapterId"),
                    "amount", price, "time", now()));
            return map("action", map("status", "PAID", "price", price, "amount", u.balance, "voucherAmount", u.voucher),
                    "downloadInfo", map("bookId", bid, "chapterId", o.get("chapterId"), "encData", r.s("orderId")));
        });
        on("download/out/chapters/drm", r -> urls(need(r), r, r.i("bookId", 0), r.s("chapterIds")));
        on("download/out/chapters/enc/download", r -> {
            Map<String, Object> o = batchOrders.get(r.s("encData"));
            List<Object> u = urls(need(r), r, num(o, "bookId"), (String) o.get("chapterIds"));
            u.removeIf(c -> (Integer) ((Map<?, ?>) c).get("id") < r.i("startChapter", 0)); // a batch download pages on from there
            return map("count", u.size(), "urls", u, "end", true);
        });
        on("download/out/chapters/asset/download", r -> {
            User user = need(r);
            Map<String, Object> b = bookData(r.i("bookId", 0));
            StringBuilder ids = new StringBuilder();
            for (Map<String, Object> c : chapters(b)) {
                if (num(c, "id") >= r.i("chapterId", 0) && canRead(user, b, num(c, "id"))) {
                    ids.append(c.get("id")).append(',');
                }
            }
            List<Object> u = urls(user, r, num(b, "bid"), ids.toString());
            return map("count", u.size(), "urls", u, "end", true);
        });
        on("asset/out/chapters/check", r -> {
            User u = need(r);
            Map<String, Object> b = bookData(r.i("bookId", 0));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : chapters(b)) {
                if (canRead(u, b, num(c, "id"))) {
                    out.add(c.get("id"));
                }
            }
            return map("saleType", "SINGLE", "chapterIds", out);
        });
        on("download/out/nls/token", r -> map("url", r.baseUrl + "tts", "token",
                Crypto.rsaEncryptFor(need(r).pubKey, newId("nls") + "|" + (System.currentTimeMillis() / 1000 + 86400))));
        on("download/out/font", empty);
        on("opmcapi/out/book/audio/play", r -> {
            User u = r.user;
            Map<String, Object> b = bookData(r.i("bookId", 0));
            int cid = r.i("chapterId", num(chapters(b).get(0), "id"));
            boolean readable = u != null && canRead(u, b, cid);
            return map("book", book(b, r.baseUrl), "chapterId", cid, "url", readable ? mediaUrl(r, b, cid) : "",
                    "token", readable ? token(u, r, num(b, "bid"), cid) : "", "recommendBooks", filterBooks(r, x -> x != b),
                    "hotBooks", filterBooks(r, x -> x != b && num(x, "resourceType") == num(b, "resourceType")));
        });

        // --- shelf, progress, bookmarks
        Handler covers = r -> {
            List<Object> out = new ArrayList<>();
            for (String s : (r.s("bookId") + "," + r.s("bookIds")).split(",")) {
                if (!s.trim().isEmpty()) {
                    Map<String, Object> b = bookData(Integer.parseInt(s.trim()));
                    String cover = r.baseUrl + "res/cover/" + s.trim() + ".png";
                    out.add(map("bookId", b.get("bid"), "", cover, "cover", cover, "imgUrl", cover, "bookName", b.get("showName"),
                            "resourceType", b.get("resourceType")));
                }
            }
            return out;
        };
        on("download/out/book/collect", covers);
        on("opmcapi/out/book/bookCover", covers);
        on("download/out/bookshelf/books/show", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> b : books.subList(0, 2)) {
                out.add(map("bookId", b.get("bid"), "bookName", b.get("showName"), "imgUrl", r.baseUrl + "res/cover/" + b.get("bid") + ".png",
                        "resourceType", b.get("resourceType"), "tfBook", 0));
            }
            return out;
        });
        on("download/out/shelf/upload", r -> {
            User u = need(r);
            if (r.file == null) {
                throw new ApiError(400, "没有文件");
            }
            u.shelfFile = r.file;
            return map();
        });
        on("download/out/shelf/download", r -> {
            User u = need(r);
            return map("data", u.shelfFile == null ? "" : r.baseUrl + "res/shelf/" + u.userName + ".zip");
        });
        on("download/out/bookBase/save", r -> {
            need(r).progress.put(r.i("bookId", 0), r.s("readPosition"));
            return map();
        });
        on("download/out/bookBase/get", r -> map("bookId", r.i("bookId", 0), "readPosition", need(r).progress.getOrDefault(r.i("bookId", 0), "")));
        on("download/out/bookMark/query", r -> need(r).marks.getOrDefault(r.i("bookId", 0), new ArrayList<>()));
        on("download/out/bookMark/save", r -> {
            User u = need(r);
            List<Map<String, Object>> list = u.marks.computeIfAbsent(r.i("bookId", 0), k -> new ArrayList<>());
            if (!r.s("md5").isEmpty() && !r.s("md5").equalsIgnoreCase(md5(r.s("data")))) {
                throw new ApiError(400, "数据校验失败");
            }
            List<String> gone = Arrays.asList(r.s("keys").split(","));
            list.removeIf(x -> gone.contains(String.valueOf(x.get("markPosition"))));
            Object parsed = r.s("data").isEmpty() ? new ArrayList<>() : Json.parse(r.s("data"));
            for (Object o : parsed instanceof List ? (List<Object>) parsed : Collections.singletonList(parsed)) {
                Map<String, Object> m = (Map<String, Object>) o;
                list.removeIf(x -> String.valueOf(x.get("markPosition")).equals(String.valueOf(m.get("markPosition"))));
                list.add(m);
            }
            return map();
        });
        on("download/out/bookMark/delete", r -> {
            List<String> keys = Arrays.asList(r.s("keys").split(","));
            need(r).marks.getOrDefault(r.i("bookId", 0), new ArrayList<>()).removeIf(x -> keys.contains(String.valueOf(x.get("markPosition"))));
            return map();
        });
        on("ugc/out/feed/timeLine/list/v2", r -> {
            User u = need(r);
            if (!r.s("bookId").isEmpty()) { // the cloud reading position of one book (ReadPresenter)
                return map("bookId", r.i("bookId", 0), "readPosition", u.progress.getOrDefault(r.i("bookId", 0), ""));
            }
            Map<String, Object> t = topicList(r, x -> u.followUsers.contains(x.get("userName")) || u.followTalks.contains(x.get("talkID")));
            Map<String, Object> pg = (Map<String, Object>) t.get("page");
            pg.put("items", t.get("topicList"));
            return t;
        });
        on("ugc/out/feed/timeLine/list", routes.get("ugc/out/feed/timeLine/list/v2"));

        // --- community
        on("ugc/out/talk/getOne", r -> {
            Map<String, Object> t = talk(r.s("talkId"));
            int n = 0;
            synchronized (topics) {
                for (Map<String, Object> tp : topics) {
                    n += t.get("talkID").equals(tp.get("talkID")) ? 1 : 0;
                }
            }
            int fans = 0;
            for (User u : users.values()) {
                fans += u.followTalks.contains(t.get("talkID")) ? 1 : 0;
            }
            return map("talk", map("talkID", t.get("talkID"), "talkName", t.get("talkName"), "brief", t.get("brief"),
                    "followNum", fans, "topicNum", n, "isFollowed", r.user != null && r.user.followTalks.contains(t.get("talkID"))),
                    "topTopic", null, "isFollowed", r.user != null && r.user.followTalks.contains(t.get("talkID")));
        });
        on("ugc/out/topic/talkList", r -> topicList(r, t -> r.s("talkId").equals(t.get("talkID"))));
        java.util.function.BiPredicate<Req, Map<String, Object>> inWorld = (r, t) -> (r.s("worldId").equals(t.get("talkID"))
                || String.valueOf(r.i("bookId", -1)).equals(String.valueOf(t.get("bookId")))) // a topic or a board of the page's world,
                && (r.s("channels").isEmpty() || Arrays.asList(r.s("channels").split(",")).contains(t.get("channel"))); // of the channels asked for
        on("ugc/out/topic/worldTopicList/v2", r -> topicList(r, t -> inWorld.test(r, t)));
        on("ugc/out/topic/worldTopicHead", r -> {
            Map<String, Object> listed = (Map<String, Object>) routes.get("ugc/out/topic/worldTopicList/v2").handle(r); // the topics the page lists
            List<Object> boards = new ArrayList<>(); // the boards of that world, on the same filter
            for (Object t : (List<?>) data.get("talks")) {
                if (inWorld.test(r, (Map<String, Object>) t)) {
                    boards.add(t);
                }
            }
            Map<String, Object> out = map("worldTalkList", boards, "talkMap", talkMap(),
                    "topicCount", ((Map<String, Object>) listed.get("page")).get("total"));
            if (r.i("bookId", 0) > 0) {
                out.put("bookInfo", book(bookData(r.i("bookId", 0)), r.baseUrl));
                out.put("sameNameTalk", sameNameTalk(bookData(r.i("bookId", 0))));
            }
            return out;
        });
        on("ugc/out/topic/driverTopicList", r -> topicList(r, t -> true));
        on("ugc/out/topic/feed/list", r -> {
            Map<String, Object> t = topicList(r, x -> true);
            List<Object> feed = new ArrayList<>();
            for (Object o : (List<?>) t.get("topicList")) {
                feed.add(map("type", "topic", "topic", o));
            }
            t.put("feedFindList", feed);
            return t;
        });
        on("ugc/out/feed/followData/list", r -> {
            User u = need(r);
            List<Object> out = new ArrayList<>();
            for (String n : u.followUsers) {
                out.add(map("id", n, "name", userInfo(n).get("nick"), "avatar", userInfo(n).get("avatar"), "type", 0));
            }
            for (String t : u.followTalks) {
                out.add(map("id", t, "name", talk(t).get("talkName"), "avatar", "", "type", 1));
            }
            return out;
        });
        on("ugc/out/topic/getOne", r -> {
            Map<String, Object> t = topic(find(topics, "topicID", r.s("topicId")), r);
            List<Object> talkList = new ArrayList<>();
            for (Object id : (List<?>) t.get("talkIDList")) {
                talkList.add(map("talkID", id, "talkName", talk((String) id).get("talkName")));
            }
            return map("topic", t, "talkList", talkList, "talkMap", talkMap(), "userInfo", t.get("userInfo"), "circleNum", talkList.size());
        });
        on("ugc/out/topic/submit", r -> {
            User u = need(r);
            if (r.s("content").trim().isEmpty()) {
                throw new ApiError(400, "内容不能为空");
            }
            String talkId = r.s("talkIds").split(",")[0];
            Map<String, Object> extern = r.s("externJson").isEmpty() ? map() : (Map<String, Object>) Json.parse(r.s("externJson"));
            Map<String, Object> t = map("topicID", newId("p"), "talkID", talkId,
                    "bookId", extern.containsKey("book_id") ? num(extern, "book_id") // a book comment names its book as channelId
                            : "comment".equals(r.s("channel")) ? r.i("channelId", 0) : r.i("bookId", 0), "userName", u.userName,
                    "title", r.s("title"), "content", r.s("content"), "channel", r.s("channel"), "channelID", r.s("channelId"),
                    "chapterId", num(extern, "chapter_id"), "paragraphId", num(extern, "paragraph_id"), "extern", extern,
                    "createTimeTs", System.currentTimeMillis());
            topics.add(t);
            return map("topicId", t.get("topicID"), "topic", topic(t, r));
        });
        on("ugc/out/topic/delete", r -> {
            User u = need(r);
            topics.removeIf(t -> t.get("topicID").equals(r.s("topicId")) && u.userName.equals(t.get("userName")));
            return map();
        });
        on("ugc/out/topic/like", r -> map("isLike", toggleLike(r.s("topicId"), need(r), r.s("value")),
                "likeNum", likes.get(r.s("topicId")).size()));
        on("ugc/out/topic/vote", r -> { // value: the option cast; the answer carries the counts
            User u = need(r);
            find(topics, "topicID", r.s("topicId"));
            votes.computeIfAbsent(r.s("topicId"), k -> new ConcurrentHashMap<>()).put(u.userName, r.i("value", 0));
            return map("options", voteOptions(r.s("topicId"), u));
        });
        on("ugc/out/topic/getCommentLabels", ok);
        on("ugc/out/topic/chapterTopic", r -> {
            List<Map<String, Object>> l = chapterTopics(r, 0);
            List<Object> hot = new ArrayList<>(); // the newest three as the chapter end's comment rows (ChapterUgcInfo)
            for (Map<String, Object> t : l.subList(0, Math.min(3, l.size()))) {
                hot.add(topic(t, r));
            }
            return map("total", l.size(), "aggData", agg(l), "topicList", hot);
        });
        on("user/out/info/book/readMoreInfo", r -> {
            Set<String> s = likes.getOrDefault("more:" + r.i("bookId", 0) + ":" + r.i("chapterId", 0), Collections.emptySet());
            return map("count", s.size(), "isCommit", r.user != null && s.contains(r.user.userName));
        });
        on("user/out/info/book/readMoreAdd", r -> {
            Set<String> s = likes.computeIfAbsent("more:" + r.i("bookId", 0) + ":" + r.i("chapterId", 0), k -> ConcurrentHashMap.newKeySet());
            s.add(need(r).userName);
            return s.size();
        });
        on("ugc/out/topic/chapterTopicPageAndAgg", r -> chapterPage(r, chapterTopics(r, 0)));
        on("ugc/out/topic/paragraphTopicPageAndAgg", r -> chapterPage(r, chapterTopics(r, r.i("paragraphId", 0))));
        on("ugc/out/topic/paragraphTopicListWithChapter", r -> {
            Map<Integer, List<Map<String, Object>>> byPara = new TreeMap<>();
            for (Map<String, Object> t : chapterTopics(r, -1)) {
                if (num(t, "paragraphId") > 0) {
                    byPara.computeIfAbsent(num(t, "paragraphId"), k -> new ArrayList<>()).add(t);
                }
            }
            List<Object> items = new ArrayList<>();
            for (List<Map<String, Object>> l : byPara.values()) {
                items.add(map("total", l.size(), "topicWithUser", topic(l.get(l.size() - 1), r), "aggData", agg(l)));
            }
            Map<String, Object> out = page(items, r, "items");
            Map<String, Object> pg = (Map<String, Object>) out.get("page");
            pg.put("items", out.get("items"));
            out.put("showLabelNum", 0);
            return out;
        });
        on("ugc/out/topic/paragraphAndLabelAggr", r -> {
            Map<String, Object> countMap = new LinkedHashMap<>();
            synchronized (topics) {
                for (Map<String, Object> t : topics) {
                    if (num(t, "bookId") == r.i("bookId", 0) && num(t, "paragraphId") > 0) {
                        Map<String, Object> paras = (Map<String, Object>) countMap.computeIfAbsent(String.valueOf(num(t, "chapterId")), k -> map());
                        Map<String, Object> c = (Map<String, Object>) paras.computeIfAbsent(String.valueOf(num(t, "paragraphId")), k -> map("count", 0));
                        c.put("count", num(c, "count") + 1);
                    }
                }
            }
            return map("from", r.i("startChapter", 0), "to", r.i("startChapter", 0), "countMap", countMap, "chapterLabelNum", 0);
        });
        on("ugc/out/talk/suggest", r -> new ArrayList<>(talkMap().values()));
        on("ugc/out/reply/list", r -> replyList(r, x -> r.s("topicId").equals(x.get("topicID")) && "0".equals(x.get("topReplyID"))));
        on("ugc/out/reply/listByLevel", r -> replyTree(r, x -> r.s("topicId").equals(x.get("topicID"))));
        on("ugc/out/reply/replyInfo", r -> replyTree(r, x -> r.s("topReplyId").equals(x.get("topReplyID"))));
        on("ugc/out/reply/submit", r -> {
            User u = need(r);
            if (r.s("content").trim().isEmpty()) {
                throw new ApiError(400, "内容不能为空");
            }
            Map<String, Object> t = find(topics, "topicID", r.s("topicId"));
            String parent = "0".equals(r.s("parentId")) ? "" : r.s("parentId"); // "0": a reply to the post itself
            String top = r.s("topReplyId").isEmpty() || "0".equals(r.s("topReplyId")) ? (parent.isEmpty() ? "0" : parent) : r.s("topReplyId");
            Map<String, Object> rp = map("replyID", newId("r"), "topicID", t.get("topicID"), "userName", u.userName,
                    "content", r.s("content"), "parentID", parent, "topReplyID", top, "level", parent.isEmpty() ? 1 : 2,
                    "toUsername", parent.isEmpty() ? t.get("userName") : find(replies, "replyID", parent).get("userName"),
                    "createTimeTs", System.currentTimeMillis());
            replies.add(rp);
            return map("replyId", rp.get("replyID"), "reply", reply(rp, r));
        });
        on("ugc/out/reply/delete", r -> {
            User u = need(r);
            replies.removeIf(x -> x.get("replyID").equals(r.s("replyId")) && u.userName.equals(x.get("userName")));
            return map();
        });
        on("ugc/out/reply/like", r -> map("isLike", toggleLike(r.s("replyId"), need(r), r.s("value")),
                "likeNum", likes.get(r.s("replyId")).size()));
        on("ugc/out/reply/getReplyNotifyList", r -> {
            User u = need(r);
            List<Object> list = new ArrayList<>();
            long before = r.s("lastScore").isEmpty() || "0".equals(r.s("lastScore")) ? Long.MAX_VALUE : Long.parseLong(r.s("lastScore"));
            synchronized (replies) {
                for (int k = replies.size() - 1; k >= 0; k--) { // newest first, older than lastScore (the paging cursor)
                    Map<String, Object> x = replies.get(k);
                    if (u.userName.equals(x.get("toUsername")) && ((Number) x.get("createTimeTs")).longValue() < before) {
                        String parent = (String) x.get("parentID");
                        list.add(map("reply", reply(x, r), "parentReply", parent.isEmpty() ? null : reply(find(replies, "replyID", parent), r),
                                "topicDTO", topic(find(topics, "topicID", (String) x.get("topicID")), r)));
                    }
                }
            }
            Map<String, Object> out = page(list, r, "replyNotifyList");
            return out;
        });
        on("ugc/out/my/myPageInfo", r -> {
            String name = targetName(r);
            Map<String, Object> ui = userInfo(name);
            int fans = 0;
            for (User u : users.values()) {
                fans += u.followUsers.contains(name) ? 1 : 0;
            }
            User me = users.get(name);
            int liked = 0;
            synchronized (topics) {
                for (Map<String, Object> t : topics) {
                    if (name.equals(t.get("userName"))) {
                        liked += likes.getOrDefault(t.get("topicID"), Collections.emptySet()).size();
                    }
                }
            }
            ui.put("officialIntroduction", "");
            List<Object> authored = filterBooks(r, b -> name.equals(b.get("authorId")));
            return map("userInfo", ui, "count", map("allLike", liked, "fans", fans, "follow", me == null ? 0 : me.followUsers.size()),
                    "authorBooks", authored, "authorBooksTotal", authored.size(), "flwStatus", followStatus(r.user, name),
                    "userSwitch", me != null && "1".equals(me.switches.get("user_page_switch"))); // 隐藏个人主页 (switch/save)
        });
        on("ugc/out/my/myTopicList", r -> { // 帖子: the posts; chapter comments are listed under 章评 (myChapterArg, myChapterListV2)
            String name = targetName(r);
            return topicList(r, t -> name.equals(t.get("userName")) && num(t, "chapterId") <= 0);
        });
        on("ugc/out/my/myDynamicList", r -> {
            String name = targetName(r);
            return topicList(r, t -> name.equals(t.get("userName")));
        });
        on("ugc/out/my/myChapterListV2", r -> {
            String name = targetName(r);
            return topicList(r, t -> name.equals(t.get("userName")) && num(t, "chapterId") > 0
                    && (r.i("bookId", 0) <= 0 || r.i("bookId", 0) == num(t, "bookId")));
        });
        on("ugc/out/my/myChapterArg", r -> {
            String name = targetName(r);
            Map<String, Object> counts = new LinkedHashMap<>(), info = new LinkedHashMap<>();
            synchronized (topics) {
                for (Map<String, Object> t : topics) {
                    if (name.equals(t.get("userName")) && num(t, "chapterId") > 0) {
                        String bid = String.valueOf(num(t, "bookId"));
                        counts.put(bid, num(counts, bid) + 1);
                        Map<String, Object> b = book(bookData(num(t, "bookId")), r.baseUrl);
                        b.put("", b.get("picUrl")); // the app reads the cover under its own (empty) key
                        info.put(bid, b);
                    }
                }
            }
            return map("myChapterArg", counts, "bookInfo", info, "page", map("currentPage", 1, "totalPage", 1, "hasNext", false));
        });
        on("ugc/out/my/myReplyList", r -> {
            User u = need(r);
            Map<String, Object> out = replyList(r, x -> u.userName.equals(x.get("userName")));
            Map<String, Object> topicRef = new LinkedHashMap<>(), replyRef = new LinkedHashMap<>();
            for (Object o : (List<?>) out.get("replyList")) {
                Map<String, Object> x = (Map<String, Object>) o;
                topicRef.put((String) x.get("topicID"), topic(find(topics, "topicID", (String) x.get("topicID")), r));
                if (!"".equals(x.get("parentID"))) {
                    replyRef.put((String) x.get("parentID"), reply(find(replies, "replyID", (String) x.get("parentID")), r));
                }
            }
            return map("myReplyList", map("myReplyList", out.get("replyList"), "topicReference", topicRef, "replyReference", replyRef),
                    "page", out.get("page"));
        });
        on("ugc/out/follow/usr/addFollow", r -> {
            need(r).followUsers.add(r.s("toUsername"));
            return followStatus(r.user, r.s("toUsername"));
        });
        on("ugc/out/follow/usr/delFollow", r -> {
            need(r).followUsers.remove(r.s("toUsername"));
            return followStatus(r.user, r.s("toUsername"));
        });
        on("ugc/out/follow/usr/checkFollow", r -> need(r).followUsers.contains(r.s("toUsername")));
        on("ugc/out/follow/talk/addFollow", r -> {
            need(r).followTalks.add(r.s("toTalk"));
            return 1;
        });
        on("ugc/out/follow/talk/delFollow", r -> {
            need(r).followTalks.remove(r.s("toTalk"));
            return 0;
        });
        on("ugc/out/follow/usr/queryFollowList", r -> { // type 1: whom toUsername follows, 2: its fans
            String name = r.s("toUsername").isEmpty() ? need(r).userName : r.s("toUsername");
            List<String> names = new ArrayList<>();
            if ("2".equals(r.s("type"))) {
                for (User u : users.values()) {
                    if (u.followUsers.contains(name)) {
                        names.add(u.userName);
                    }
                }
            } else if (users.containsKey(name)) {
                names.addAll(users.get(name).followUsers);
            }
            List<Object> list = new ArrayList<>();
            for (String n : names) {
                list.add(map("userName", n, "", n, "status", followStatus(r.user, n), "object", userInfo(n)));
            }
            return records(list, r);
        });
        on("ugc/out/follow/talk/queryFollowList", r -> {
            String name = r.s("toUsername").isEmpty() ? need(r).userName : r.s("toUsername");
            List<Object> list = new ArrayList<>();
            for (String t : users.containsKey(name) ? users.get(name).followTalks : Collections.<String>emptySet()) {
                Map<String, Object> tk = talk(t);
                int fans = 0;
                for (User u : users.values()) {
                    fans += u.followTalks.contains(t) ? 1 : 0;
                }
                list.add(map("userName", name, "status", r.user != null && r.user.followTalks.contains(t) ? 1 : 3, "fansNum", fans,
                        "object", map("talkID", t, "talkName", tk.get("talkName"), "brief", tk.get("brief"), "talkImg", "")));
            }
            return records(list, r);
        });
        on("ugc/out/thank/letter/myList", r -> page(new ArrayList<>(), r, "items"));
        on("ugc/out/thank/letter/upToDate", r -> map());

        // --- payment (unpaid), accounts, VIP
        on("opmcapi/out/scheme/gear/list", r -> {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> g : (List<Map<String, Object>>) data.get("gears")) {
                items.add(map("gearId", String.valueOf(g.get("gearId")), "productId", g.get("productId"), "amount", g.get("price"),
                        "giftDesc", num(g, "giftValue") > 0 ? "赠" + g.get("giftValue") : "", "giftType", "1",
                        "giftValue", String.valueOf(g.get("giftValue")), "type", 1, "stopTime", 0));
            }
            return map("items", items, "showCustom", false, "customAmount", 0);
        });
        on("opmcapi/out/frequency/vip/gear/listV2", r -> {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> g : (List<Map<String, Object>>) data.get("vipGears")) {
                items.add(map("id", String.valueOf(g.get("gearId")), "vipLevel", String.valueOf(g.get("vipLevel")), "showName", g.get("showName"),
                        "amount", num(g, "amount") / 100.0, "showAmount", num(g, "amount") / 100.0, "gearDesc", "", "type", 1, "stopTime", 0,
                        "days", g.get("days"), "firstRenewDays", 0, "giftValue", "", "giftType", "", "productId", g.get("productId"),
                        "vipProductId", "vip5", "renewSupport", 0, "firstRenewName", ""));
            }
            List<Object> products = Collections.singletonList(map("id", "vip5", "frequencyId", "", "productDisplayName", "会员",
                    "text1", "全站免费读", "vipIconUrl", "", "cornerMarkUrl", "", "backgroundUrl", "", "displayImageUrl", "",
                    "agreementOneUrl", "开通前请阅读《会员服务协议》&&《会员服务协议》&&" + r.baseUrl + "h5/file/vip_agreement.html",
                    "agreementTwoUrl", "", "vipLevel", "5", "vipType", 5, "resourceType", "1", "sortWeight", "1",
                    "showDialog", "0", "dialogContent", "", "colorValue", ""));
            return map("products", products, "items", items);
        });
        on("opmcapi/out/frequency/vip/getVipProduct", empty);
        Handler order = r -> {
            User u = need(r);
            String id = newId("pay");
            int yuan = r.s("amount").matches("\\d+(\\.\\d+)?") ? (int) Math.round(Double.parseDouble(r.s("amount"))) : 0; // "30.0"
            u.orders.add(map("orderId", id, "amount", yuan, "rechargeType", r.i("rechargeType", 2), "productId", r.s("productId"),
                    "status", 0, "amountDesc", r.s("amount") + "元", "giftDesc", "", "rechargeTypeDesc",
                    "1".equals(r.s("rechargeType")) ? "支付宝" : "微信", "showName", r.s("showName"), "time", now(), "vip", !r.s("days").isEmpty(),
                    "days", r.i("days", 0)));
            return map("orderId", id, "data", "{\"orderId\":\"" + id + "\"}");
        };
        on("user/out/recharge/orderCreateV2", order);
        on("user/out/recharge/vipOrderCreate", order);
        on("user/out/recharge/getOrder", r -> {
            boolean paid;
            synchronized (paidOrders) {
                paid = paidOrders.contains(r.s("orderId"));
            }
            return map("orderId", r.s("orderId"), "seqType", paid ? "3" : "1", "msg", paid ? "支付成功" : "未支付", "amount", 0);
        });
        on("user/out/recharge/getOrdersByUsername", r -> page(paidOrders(need(r), false), r, "items"));
        on("user/out/recharge/getVipOrderByUsername", r -> page(paidOrders(need(r), true), r, "items"));
        on("user/out/recharge/vip/isRenewUser", r -> map("isRenew", false));
        on("user/out/recharge/renew/unSign", ok);
        on("asset/out/list", r -> { // chapters bought with coins, one row per book
            User u = need(r);
            Map<Integer, Map<String, Object>> rows = new LinkedHashMap<>();
            for (Map<String, Object> o : u.orders) {
                if (o.containsKey("chapterId")) {
                    Map<String, Object> row = rows.computeIfAbsent(num(o, "bookId"), k -> map("id", k, "name", o.get("bookName"),
                            "cover", r.baseUrl + "res/cover/" + k + ".png", "rcoin", 0, "gcoin", 0, "rcoupon", 0, "resourceType",
                            bookData(k).get("resourceType"), "buyTypeDesc", "单章购买", "time", o.get("time"), "createTime", o.get("time"), "updateTime", o.get("time")));
                    row.put("rcoin", num(row, "rcoin") + num(o, "amount"));
                    row.put("amountText", row.get("rcoin") + "书币");
                }
            }
            return page(new ArrayList<>(rows.values()), r, "content");
        });
        on("asset/out/reward/list", r -> page(new ArrayList<>(), r, "content"));
        on("asset/out/role/orderList", r -> page(new ArrayList<>(), r, "content"));
        on("asset/out/chapters/list", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> o : need(r).orders) {
                if (o.containsKey("chapterId") && num(o, "bookId") == r.i("bookId", 0)) {
                    list.add(map("chapterId", o.get("chapterId"), "title", chapter(bookData(num(o, "bookId")), num(o, "chapterId")).get("name"),
                            "buyTypeDesc", "单章购买", "amountText", o.get("amount") + "书币", "time", o.get("time")));
                }
            }
            return page(list, r, "content");
        });
        on("user/out/info/queryVoucher", r -> map("balance", need(r).voucher, "total", 0, "effective", new ArrayList<>(),
                "invalid", new ArrayList<>()));
        on("vp/out/redeem/code/exchange", r -> {
            throw new ApiError(3001, "兑换码无效");
        });
        on("opmcapi/out/help/text", r -> "brinotro_my_voucher".equals(r.s("type")) // the tip dialog: title, then title/desc blocks
                ? map("text", "", "title", "代金券说明", "content", Arrays.asList(map("title", "什么是代金券", "desc", "代金券可在购买章节时抵扣书币使用。"),
                        map("title", "有效期", "desc", "代金券有有效期，过期后不可使用，请在有效期内使用。")))
                : "brinotro_read_coupon".equals(r.s("type")) ? map("text", "", "title", "阅读券说明", "content", Arrays.asList(
                        map("title", "什么是阅读券", "desc", "阅读券可在看广告模式下解锁章节使用。"),
                        map("title", "如何获得", "desc", "每日签到、看视频可领取阅读券，每日最多可领10张。")))
                : map("text", ""));
        on("opmcapi/out/scheme/gear/timeLimitedGearSubmit", r -> {
            throw new ApiError(3002, "活动已结束");
        });

        // --- welfare, push switches
        on("opmcapi/out/frequency/board/activity/userGift/bookList", empty);
        on("user/out/activity/getUserGiftBook", empty);
        on("user/out/activity/taskData", r -> { // task key -> status: -1 not taken, 0 taken, 2 reward claimed
            User u = need(r);
            Map<String, Object> out = map();
            for (String k : ((Map<String, Object>) giftBoard().get("tasks")).keySet()) {
                out.put(k, u.tasks.getOrDefault(k, -1));
            }
            return out;
        });
        on("user/out/activity/checkInData", r -> map("checkIn", need(r).checkInDay.equals(now().substring(0, 10)), "checkInDays", r.user.checkInDays));
        on("user/out/activity/checkIn", r -> { // one sign-in a day, for the next day's gift
            User u = need(r);
            List<Map<String, Object>> days = (List<Map<String, Object>>) giftBoard().get("signDays");
            if (!u.newUser || u.checkInDay.equals(now().substring(0, 10))) {
                throw new ApiError(3003, "今日已签到");
            }
            Map<String, Object> day = days.get(u.checkInDays++);
            u.checkInDay = now().substring(0, 10);
            u.newUser = u.checkInDays < days.size();
            return map("content", day.get("content"), "books", new ArrayList<>());
        });
        on("user/out/activity/checkInGift", ok);
        on("user/out/activity/taskGift", r -> {
            User u = need(r);
            if (u.tasks.getOrDefault(r.s("taskId"), -1) != 0) {
                throw new ApiError(3004, "任务未完成");
            }
            u.tasks.put(r.s("taskId"), 2);
            u.voucher += Integer.parseInt((String) ((Map<String, Object>) ((Map<String, Object>) giftBoard().get("tasks")).get(r.s("taskId"))).get("amount"));
            return map();
        });
        on("user/out/activity/receiveTask", r -> {
            need(r).tasks.putIfAbsent(r.s("taskId"), 0);
            return map();
        });
        // the welfare centre (ADWelfareFragment): a weekly sign-in for read coupons, the reward-video task (no ad is served)
        on("user/out/welfare/checkInData", r -> welfareState(need(r)));
        on("user/out/welfare/allTaskData", r -> {
            List<Object> tasks = new ArrayList<>();
            for (Map<String, Object> t : (List<Map<String, Object>>) ((Map<String, Object>) data.get("welfare")).get("tasks")) {
                Map<String, Object> task = new LinkedHashMap<>(t);
                task.put("received", false);
                task.put("progress", 0);
                tasks.add(task);
            }
            return map("showTasks", !tasks.isEmpty(), "tasks", tasks);
        });
        on("user/out/welfare/checkIn", r -> {
            User u = need(r);
            if (!u.couponDays.add(now().substring(0, 10))) {
                throw new ApiError(3003, "今日已签到");
            }
            int n = num((Map<String, Object>) data.get("welfare"), "rewardCount");
            u.readCoupon += n;
            u.coupons.add(0, map("showName", "签到领阅读券", "amountDesc", "+" + n, "time", now()));
            return welfareState(u);
        });
        on("asset/out/readCoupon/order", r -> page(need(r).coupons, r, "items"));
        on("push/out/switch/list", r -> {
            User u = need(r);
            return map("switch_book_update", Integer.parseInt(u.switches.getOrDefault("bookUpdateSwitch", "1")),
                    "switch_main", Integer.parseInt(u.switches.getOrDefault("mainSwitch", "1")),
                    "switch_recommend", Integer.parseInt(u.switches.getOrDefault("recommendSwitch", "1")),
                    "switch_activity", Integer.parseInt(u.switches.getOrDefault("activitySwitch", "1")));
        });
        on("push/out/switch/reportV2", r -> {
            User u = need(r);
            for (String k : new String[]{"mainSwitch", "recommendSwitch", "activitySwitch", "bookUpdateSwitch"}) {
                if (!r.s(k).isEmpty()) {
                    u.switches.put(k, "1".equals(r.s(k)) ? "1" : "0");
                }
            }
            return map();
        });
        on("push/out/switch/bookUpdateNotifyList", r -> {
            List<Object> list = new ArrayList<>();
            for (int bid : need(r).notifyBooks) {
                list.add(map("bookId", bid, "bookName", bookData(bid).get("showName"), "url", r.baseUrl + "res/cover/" + bid + ".png",
                        "resourceType", bookData(bid).get("resourceType")));
            }
            return map("content", list, "page", map("page", 1, "totalPage", 1));
        });
        on("push/out/switch/bookUpdateNotifySave", r -> {
            need(r).notifyBooks.add(r.i("bookId", 0));
            return map();
        });
        on("push/out/switch/bookUpdateNotifyDelete", r -> {
            need(r).notifyBooks.remove(r.i("bookId", 0));
            return map();
        });
        on("push/out/switch/bookUpdateNotifyStatus", r -> map("status", need(r).notifyBooks.contains(r.i("bookId", 0)))); // PushSwitchHelper: on when the answer holds "true"
        on("push/out/switch/keepReadNotifySave", ok);
        on("user/out/monthTicket/queryCharge", emptyPage);
        on("user/out/monthTicket/queryOrder", emptyPage);
    }

    /** The welfare centre's sign-in state: this week's signed days as bits (Monday bit 0), today 1..7 from Monday. */
    Map<String, Object> welfareState(User u) {
        java.time.LocalDate today = java.time.LocalDate.now();
        int bits = 0;
        for (int d = 0; d < today.getDayOfWeek().getValue(); d++) {
            if (u.couponDays.contains(today.minusDays(d).toString())) {
                bits |= 1 << (today.getDayOfWeek().getValue() - 1 - d);
            }
        }
        Map<String, Object> w = (Map<String, Object>) data.get("welfare");
        return map("showCoupon", true, "couponCount", u.readCoupon, "couponLimit", w.get("couponLimit"), "signedDays", bits,
                "currentDay", today.getDayOfWeek().getValue(), "todaySigned", u.couponDays.contains(today.toString()),
                "rewardCount", w.get("rewardCount"));
    }

    /** A vote post's options with their counts and whether the viewer chose each. */
    List<Object> voteOptions(String topicId, User viewer) {
        Map<String, Integer> cast = votes.getOrDefault(topicId, Collections.emptyMap());
        List<Object> out = new ArrayList<>();
        List<?> options = (List<?>) ((Map<String, Object>) find(topics, "topicID", topicId).get("extern")).get("options");
        for (int k = 0; k < options.size(); k++) {
            final int option = k;
            out.add(map("name", ((Map<String, Object>) options.get(k)).get("name"),
                    "count", cast.values().stream().filter(v -> v == option).count(),
                    "choice", viewer != null && Integer.valueOf(option).equals(cast.get(viewer.userName))));
        }
        return out;
    }

    /** The 推荐 channel's new-user board (sign-in days and tasks). */
    Map<String, Object> giftBoard() {
        for (Map<String, Object> c : (List<Map<String, Object>>) data.get("channels")) {
            for (Map<String, Object> bd : (List<Map<String, Object>>) c.get("boards")) {
                if ("user-Gift".equals(bd.get("boardType"))) {
                    return bd;
                }
            }
        }
        throw new ApiError(404, "活动不存在");
    }

    /** 1 when viewer follows name, 2 when they follow each other, 3 (not followed) otherwise. */
    int followStatus(User viewer, String name) {
        if (viewer == null || !viewer.followUsers.contains(name)) {
            return 3;
        }
        User other = users.get(name);
        return other != null && other.followUsers.contains(viewer.userName) ? 2 : 1;
    }

    /** A page in the records/current/pages form of the follow lists. */
    static Map<String, Object> records(List<Object> all, Req r) {
        Map<String, Object> p = page(all, r, "records");
        Map<String, Object> info = (Map<String, Object>) p.get("page");
        p.put("current", info.get("currentPage"));
        p.put("pages", info.get("totalPage"));
        return p;
    }

    /** Reply tree nodes {fatherReply, childrenReply}; the father of a first-level reply is its topic. */
    Map<String, Object> replyTree(Req r, java.util.function.Predicate<Map<String, Object>> filter) {
        List<Object> nodes = new ArrayList<>();
        synchronized (replies) {
            for (Map<String, Object> x : replies) {
                if (filter.test(x)) {
                    String parent = (String) x.get("parentID");
                    Object father = parent.isEmpty() ? topic(find(topics, "topicID", (String) x.get("topicID")), r)
                            : reply(find(replies, "replyID", parent), r);
                    nodes.add(map("fatherReply", father, "childrenReply", reply(x, r)));
                }
            }
        }
        return page(nodes, r, "replyTreeNodeList");
    }

    /** Posts on the requested chapter; paragraph 0 = chapter comments, -1 = all. */
    List<Map<String, Object>> chapterTopics(Req r, int paragraph) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (topics) {
            for (Map<String, Object> t : topics) {
                if (num(t, "bookId") == r.i("bookId", 0) && num(t, "chapterId") == r.i("chapterId", 0) && num(t, "chapterId") > 0
                        && (paragraph < 0 || num(t, "paragraphId") == paragraph)) {
                    out.add(t);
                }
            }
        }
        Collections.reverse(out);
        return out;
    }

    /** The attitude faces (roast 1, stem 2, like 4) the topics were published with; the topics themselves are the total. */
    static Map<String, Object> agg(List<Map<String, Object>> l) {
        int[] f = new int[5];
        for (Map<String, Object> t : l) {
            Object a = ((Map<String, Object>) t.getOrDefault("extern", map())).get("attitude_label");
            int i = a instanceof Number ? ((Number) a).intValue() : 0;
            f[i >= 0 && i < 5 ? i : 0]++;
        }
        return map("roast", f[1], "stem", f[2], "like", f[4], "reward", 0);
    }

    Map<String, Object> chapterPage(Req r, List<Map<String, Object>> list) {
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> t : list) {
            items.add(topic(t, r));
        }
        Map<String, Object> out = page(items, r, "items");
        Map<String, Object> pg = (Map<String, Object>) out.get("page");
        pg.put("items", out.get("items"));
        pg.put("context", map("total", list.size()));
        out.put("aggData", agg(list));
        out.put("circleNum", 0);
        return out;
    }

    /** The book's author's other books (book detail and the read-tail page both list them). */
    List<Object> otherWorks(Req r, Map<String, Object> b) {
        return filterBooks(r, x -> x.get("authorId").equals(b.get("authorId")) && x != b);
    }

    /** Sorts answered books by a numeric field, highest first. */
    static void sortDown(List<Object> books, String key) {
        books.sort((x, y) -> Integer.compare(num((Map<String, Object>) y, key), num((Map<String, Object>) x, key)));
    }

    List<Object> filterBooks(Req r, java.util.function.Predicate<Map<String, Object>> f) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : books) {
            if (f.test(b)) {
                out.add(book(b, r.baseUrl));
            }
        }
        return out;
    }

    public Set<String> paths() {
        return Collections.unmodifiableSet(routes.keySet());
    }
}
