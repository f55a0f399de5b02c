/*
 * Stand-in for the app's CMS server: a small working replacement used by runs and tests.
 * It serves the JSON endpoints under http://127.0.0.1:<port>/oauth2/, keeps users, comments,
 * favourites, histories and uploads in memory while it runs, and serves the media (/media/, with
 * HTTP Range), placeholder images (/img/) and pages (/page/) that its data names. The TCP upload
 * service is UploadServer. Seed content: stubs/cms-seed.json, or the file named by -Dcms.seed.
 */
package cms.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class CmsStandIn {

    public static final int MEDIA_SIZE = 200 * 1024;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<String, byte[]>();

    private final HttpServer http;
    private final ExecutorService pool;
    private final UploadServer upload;
    private final String host;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    private volatile int mediaPause;
    private volatile String failingApi;
    private String versionNum;
    private final String download;
    private final List<JsonObject> menus;
    private final List<JsonObject> kvs;
    private final JsonObject pages;
    private final List<JsonObject> newsCategories;
    private final List<JsonObject> news;
    private final List<JsonObject> learns;
    private final List<JsonObject> grades;
    private final List<JsonObject> subjects;
    private final List<JsonObject> courses;
    private final List<JsonObject> channelCategories;
    private final List<JsonObject> channels;
    private final List<JsonObject> previews;
    private final List<JsonObject> hotWords;
    private final List<JsonObject> users;
    private final List<JsonObject> comments;
    private final List<JsonObject> favs;
    private final List<JsonObject> historys;

    private CmsStandIn(HttpServer http, ExecutorService pool, UploadServer upload, JsonObject seed) {
        this.http = http;
        this.pool = pool;
        this.upload = upload;
        this.host = "http://127.0.0.1:" + http.getAddress().getPort();
        JsonObject version = seed.getAsJsonObject("version");
        versionNum = str(version, "versionNum");
        download = str(version, "download");
        menus = list(seed, "menus");
        kvs = list(seed, "kvs");
        pages = seed.has("pages") ? seed.getAsJsonObject("pages") : new JsonObject();
        newsCategories = list(seed, "newsCategories");
        news = list(seed, "news");
        learns = list(seed, "learns");
        grades = list(seed, "grades");
        subjects = list(seed, "subjects");
        courses = list(seed, "courses");
        channelCategories = list(seed, "channelCategories");
        channels = list(seed, "channels");
        previews = list(seed, "previews");
        hotWords = list(seed, "hotWords");
        users = list(seed, "users");
        comments = list(seed, "comments");
        favs = list(seed, "favs");
        historys = list(seed, "historys");
    }

    public static CmsStandIn start(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("cms.seed", "stubs/cms-seed.json"))),
                StandardCharsets.UTF_8);
        text = text.replace("{host}", "http://127.0.0.1:" + http.getAddress().getPort());
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cms-standin");
            t.setDaemon(true);
            return t;
        });
        UploadServer upload = new UploadServer(loopback);
        CmsStandIn cms = new CmsStandIn(http, pool, upload, seed);
        http.setExecutor(pool);
        http.createContext("/oauth2/", cms::handleApi);
        http.createContext("/media/", cms::handleMedia);
        http.createContext("/img/", cms::handleImage);
        http.createContext("/page/", cms::handlePage);
        http.start();
        return cms;
    }

    public String baseUrl() {
        return host + "/oauth2/";
    }

    public void stop() {
        http.stop(0);
        upload.stop();
        pool.shutdownNow();
    }

    public synchronized void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    /** Pause after each 8 KB of media sent, in ms (0: send at once), like a slow network. */
    public void setMediaPause(int ms) {
        mediaPause = ms;
    }

    /** Answers this API path (e.g. news/list.json) with a server error, like a failing server, until called with null. */
    public void failApi(String path) {
        failingApi = path;
    }

    /** Replaces the live schedule (channels/previews.json); returns the rows it had. */
    public synchronized List<JsonObject> setPreviews(List<JsonObject> rows) {
        return replace(previews, rows);
    }

    /** Replaces the news (news/list.json and news/get.json); returns the rows it had. */
    public synchronized List<JsonObject> setNews(List<JsonObject> rows) {
        return replace(news, rows);
    }

    private static List<JsonObject> replace(List<JsonObject> list, List<JsonObject> rows) {
        List<JsonObject> old = new ArrayList<JsonObject>(list);
        list.clear();
        list.addAll(rows);
        return old;
    }

    /** The bytes received so far by the TCP upload for a file title, or null if none. */
    public byte[] uploadedBytes(String name) {
        return upload.bytes(name);
    }

    /**
     * Makes the TCP upload service stop reading a file's data once it holds at least this many bytes of it,
     * as a slow network would, until called again with -1.
     */
    public void holdUploadsAt(long bytes) {
        upload.holdAt = bytes < 0 ? Long.MAX_VALUE : bytes;
    }

    /** Makes the TCP upload service close each new connection unanswered (true), as a server gone away would. */
    public void dropUploads(boolean drop) {
        upload.drop = drop;
    }

    /** The bytes served at /media/<name>. */
    public static byte[] mediaBytes(String name) {
        byte[] data = new byte[MEDIA_SIZE];
        int seed = name.hashCode();
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31 + (i >> 8) + seed);
        }
        return data;
    }

    public static void main(String[] args) throws Exception {
        CmsStandIn cms = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(cms.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private void handleApi(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/oauth2/".length());
            Map<String, String> p = params(ex);
            if (path.equals(failingApi)) {
                throw new IllegalStateException("failing: " + path);
            }
            JsonObject answer;
            synchronized (this) {
                answer = api(path, p);
            }
            if (answer == null) {
                send(ex, 404, "application/json;charset=UTF-8", json(err("not found: " + path)));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", json(answer));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json;charset=UTF-8", json(err(String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private void handleMedia(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/media/".length());
            if (name.isEmpty()) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            byte[] data = mediaBytes(name);
            long len = data.length;
            long start = 0;
            long end = len - 1;
            int code = 200;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=") && range.indexOf('-') > 0) {
                String r = range.substring(6).trim();
                if (r.indexOf(',') >= 0) {
                    r = r.substring(0, r.indexOf(','));
                }
                int dash = r.indexOf('-');
                String a = r.substring(0, dash).trim();
                String b = r.substring(dash + 1).trim();
                try {
                    if (a.isEmpty()) {
                        start = Math.max(0, len - Long.parseLong(b));
                    } else {
                        start = Long.parseLong(a);
                        if (!b.isEmpty()) {
                            end = Math.min(Long.parseLong(b), len - 1);
                        }
                    }
                    code = 206;
                } catch (NumberFormatException e) {
                    start = 0;
                    end = len - 1;
                }
                if (code == 206 && (start >= len || start > end)) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                    send(ex, 416, "text/plain", new byte[0]);
                    return;
                }
            }
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            ex.getResponseHeaders().set("Content-Type", mediaType(name));
            if (code == 206) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
            }
            long count = end - start + 1;
            if ("HEAD".equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
                ex.sendResponseHeaders(code, -1);
                return;
            }
            ex.sendResponseHeaders(code, count);
            OutputStream out = ex.getResponseBody();
            for (int at = (int) start; at <= end; at += 8192) {
                out.write(data, at, (int) Math.min(8192, end + 1 - at));
                out.flush();
                if (mediaPause > 0) {
                    try {
                        Thread.sleep(mediaPause);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            out.close();
        } finally {
            ex.close();
        }
    }

    private void handleImage(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/img/".length());
            byte[] png = PNGS.get(name);
            if (png == null) {
                png = png(name);
                PNGS.put(name, png);
            }
            send(ex, 200, "image/png", png);
        } finally {
            ex.close();
        }
    }

    private void handlePage(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/page/".length());
            JsonElement page = pages.get(name);
            if (page == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "text/html;charset=UTF-8", page.getAsString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static String mediaType(String name) {
        if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    /** Query string and form body, both URL-decoded as UTF-8; the body wins on a repeated key. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            body.write(buf, 0, n);
        }
        parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                p.put(decode(pair), "");
            } else {
                p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    /** Like URLDecoder (UTF-8), but a '%' that starts no valid escape is kept as it is. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
                i++;
            } else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 3;
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    private static byte[] json(JsonObject o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    // ---- the API ----

    private JsonObject api(String path, Map<String, String> p) {
        switch (path) {
            case "token":
                return token();
            case "basic/config.json":
                return config();
            case "basic/menus.json":
                return listOf("datas", menus, "id", "name", "unionid", "picture");
            case "basic/kvs.json":
                return listOf("datas", kvs, "id", "name", "icon", "type", "rid");
            case "news/categorys.json":
                return listOf("cates", newsCategories, "id", "name");
            case "news/list.json":
                return newsList(p);
            case "news/get.json":
                return newsGet(p);
            case "basic/comments.json":
                return commentList(p);
            case "basic/comments/create.json":
                return commentCreate(p);
            case "basic/comments/delete.json":
                return commentDelete(p);
            case "videos/vko.json":
                return courseList("vko", p);
            case "videos/jpkc.json":
                return courseList("jpkc", p);
            case "videos/get.json":
                return videoGet(p);
            case "videos/learns.json":
                return listOf("learns", learns, "id", "name");
            case "videos/grades.json":
                return listOf("grades", grades, "id", "name");
            case "videos/subjects.json":
                return listOf("subjects", subjects, "id", "name");
            case "videos/my/upload.json":
                return uploadSession(p);
            case "channels/previews.json":
                return channelPreviews();
            case "channels/get.json":
                return channelGet(p);
            case "channels/categorys.json":
                return listOf("cates", channelCategories, "id", "name");
            case "channels/list.json":
                return channelList(p);
            case "search/keys.json":
                return listOf("datas", hotWords, "id", "name");
            case "search/videos.json":
                return searchVideos(p);
            case "users/login.json":
                return login(p);
            case "users/register.json":
                return register(p);
            case "users/forgotPasswords.json":
                return forgotPassword(p);
            case "users/passwd.json":
                return changePassword(p);
            case "users/edit.json":
                return editUser(p);
            case "users/favs.json":
                return favList(p);
            case "users/favs/add.json":
                return favAdd(p);
            case "users/favs/delete.json":
                return deleteOwned(favs, p.get("ids"), p.get("uid"));
            case "users/historys.json":
                return historyList(p);
            case "users/historys/add.json":
                return historyAdd(p);
            case "users/historys/delete.json":
                return deleteOwned(historys, p.get("ids"), p.get("uid"));
            default:
                return null;
        }
    }

    private JsonObject token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) {
            t.append(String.format("%02x", x & 0xff));
        }
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t.toString());
        o.addProperty("expires_in", 3600);
        return o;
    }

    private JsonObject config() {
        JsonObject android = new JsonObject();
        android.addProperty("versionNum", versionNum);
        android.addProperty("download", download);
        JsonObject version = new JsonObject();
        version.add("android", android);
        JsonObject o = new JsonObject();
        o.add("version", version);
        return o;
    }

    private JsonObject newsList(Map<String, String> p) {
        String status = filter(p.get("status"));
        String cid = filter(p.get("cid"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject n : news) {
            if ("1".equals(status) && !n.get("recommend").getAsBoolean()) {
                continue;
            }
            if (cid != null && !cid.equals(str(n, "cid"))) {
                continue;
            }
            found.add(n);
        }
        found.sort((a, b) -> str(b, "addtime").compareTo(str(a, "addtime")));
        return listOf("datas", found, "id", "type", "title", "icon", "videourl", "addtime");
    }

    private JsonObject newsGet(Map<String, String> p) {
        JsonObject n = byId(news, p.get("id"));
        if (n == null) {
            return err("新闻不存在");
        }
        JsonObject o = pick(n, "id", "type", "title", "addtime", "content", "videourl");
        o.add("pics", n.has("pics") ? n.get("pics").deepCopy() : new JsonArray());
        return o;
    }

    private JsonObject commentList(Map<String, String> p) {
        String rid = p.get("rid");
        String kind = p.get("rtype");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject c : comments) {
            if (str(c, "rid").equals(rid) && str(c, "rtype").equals(kind)) {
                found.add(0, commentView(c));
            }
        }
        return listOf("datas", found, "id", "uid", "uname", "uicon", "addtime", "content");
    }

    private JsonObject commentView(JsonObject c) {
        JsonObject o = pick(c, "id", "rid", "rtype", "uid", "addtime", "content");
        JsonObject u = byId(users, str(c, "uid"));
        o.addProperty("uname", u == null ? "" : str(u, "userName"));
        o.addProperty("uicon", u == null ? "" : str(u, "icon"));
        return o;
    }

    private JsonObject commentCreate(Map<String, String> p) {
        String content = p.containsKey("Content") ? p.get("Content") : p.get("content");
        String rid = p.get("rid");
        if (content == null || content.trim().isEmpty()) {
            return err("评论内容不能为空");
        }
        if (filter(rid) == null) {
            return err("评论对象不存在");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", newId());
        c.addProperty("rid", rid);
        c.addProperty("rtype", p.get("rtype"));
        c.addProperty("uid", p.get("uid") == null ? "" : p.get("uid"));
        c.addProperty("content", content.trim());
        c.addProperty("addtime", now("yyyy-MM-dd HH:mm"));
        comments.add(c);
        return commentView(c);
    }

    private JsonObject commentDelete(Map<String, String> p) {
        JsonObject c = byId(comments, p.get("id"));
        if (c == null) {
            return err("评论不存在");
        }
        comments.remove(c);
        return ok();
    }

    private JsonObject courseList(String kind, Map<String, String> p) {
        String learn = filter(p.get("learn"));
        String grade = filter(p.get("grade"));
        String subject = filter(p.get("subject"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject c : courses) {
            if (kind.equals(str(c, "kind"))
                    && (learn == null || learn.equals(str(c, "learn")))
                    && (grade == null || grade.equals(str(c, "grade")))
                    && (subject == null || subject.equals(str(c, "subject")))) {
                found.add(c);
            }
        }
        found.sort((a, b) -> str(b, "addtime").compareTo(str(a, "addtime")));
        return listOf("videos", found, "id", "name", "icon");
    }

    private JsonObject videoGet(Map<String, String> p) {
        JsonObject c = byId(courses, p.get("id"));
        if (c == null) {
            return err("视频不存在");
        }
        c.addProperty("clicks", c.get("clicks").getAsInt() + 1);
        JsonObject o = pick(c, "id", "name", "desc", "icon");
        o.add("urls", c.get("urls").deepCopy());
        return o;
    }

    private JsonObject uploadSession(Map<String, String> p) {
        JsonObject o = ok();
        o.addProperty("url", "127.0.0.1:" + upload.port());
        o.addProperty("sessionId", String.valueOf(upload.newSession(p.get("userId"))));
        return o;
    }

    private JsonObject channelPreviews() {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject pr : previews) {
            JsonObject o = pick(pr, "id", "name", "channelId", "startTime", "status");
            JsonObject ch = byId(channels, str(pr, "channelId"));
            o.addProperty("channelName", ch == null ? "" : str(ch, "name"));
            found.add(o);
        }
        return listOf("previews", found, "id", "startTime", "name", "channelName", "status", "channelId");
    }

    private JsonObject channelGet(Map<String, String> p) {
        JsonObject ch = byId(channels, p.get("id"));
        if (ch == null) {
            return err("频道不存在");
        }
        JsonObject o = pick(ch, "id", "name", "desc", "icon");
        o.add("urls", ch.get("urls").deepCopy());
        return o;
    }

    private JsonObject channelList(Map<String, String> p) {
        String cid = filter(p.get("cid"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject ch : channels) {
            if (cid == null || cid.equals(str(ch, "cid"))) {
                found.add(ch);
            }
        }
        return listOf("channels", found, "id", "name", "icon");
    }

    private JsonObject searchVideos(Map<String, String> p) {
        String key = p.get("key") == null ? "" : p.get("key").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject c : courses) {
            if (str(c, "name").toLowerCase().contains(key)) {
                found.add(c);
            }
        }
        if ("1".equals(p.get("order"))) {
            found.sort((a, b) -> Integer.compare(b.get("clicks").getAsInt(), a.get("clicks").getAsInt()));
        } else {
            found.sort((a, b) -> str(b, "addtime").compareTo(str(a, "addtime")));
        }
        return listOf("videos", found, "id", "name", "icon", "addtime", "uname");
    }

    private JsonObject userView(JsonObject u) {
        return pick(u, "id", "userName", "icon", "sex", "email", "desc", "mobile", "domainId", "userLoginName");
    }

    private JsonObject login(Map<String, String> p) {
        String name = p.get("userLoginName");
        String passwd = p.get("userPasswd");
        for (JsonObject u : users) {
            if (str(u, "userLoginName").equals(name) && str(u, "userPasswd").equals(passwd)) {
                return userView(u);
            }
        }
        return err("用户名或密码错误");
    }

    private JsonObject register(Map<String, String> p) {
        String login = p.get("userLogonName");
        String passwd = p.get("userPasswd");
        if (filter(login) == null || filter(passwd) == null) {
            return err("用户名和密码不能为空");
        }
        for (JsonObject u : users) {
            if (str(u, "userLoginName").equals(login)) {
                return err("用户名已存在");
            }
        }
        String id = newId();
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("userLoginName", login);
        u.addProperty("userPasswd", passwd);
        u.addProperty("userName", p.containsKey("userName") ? p.get("userName") : login);
        u.addProperty("icon", host + "/img/avatar-" + id + ".png");
        u.addProperty("sex", "0");
        u.addProperty("email", p.containsKey("email") ? p.get("email") : "");
        u.addProperty("desc", "");
        u.addProperty("mobile", p.containsKey("userPhone") ? p.get("userPhone") : "");
        u.addProperty("domainId", p.containsKey("domainId") ? p.get("domainId") : "0");
        u.addProperty("roleId", p.containsKey("roleId") ? p.get("roleId") : "");
        users.add(u);
        return ok();
    }

    private JsonObject forgotPassword(Map<String, String> p) {
        String email = p.get("email");
        for (JsonObject u : users) {
            if (!str(u, "email").isEmpty() && str(u, "email").equalsIgnoreCase(email)) {
                return ok();
            }
        }
        return err("该邮箱未注册");
    }

    private JsonObject changePassword(Map<String, String> p) {
        JsonObject u = byId(users, p.get("id"));
        if (u == null) {
            return err("用户不存在");
        }
        if (!str(u, "userPasswd").equals(p.get("oldPasswd"))) {
            return err("原密码错误");
        }
        String passwd = p.get("passwd");
        if (filter(passwd) == null || !passwd.equals(p.get("passwd2"))) {
            return err("两次输入的新密码不一致");
        }
        u.addProperty("userPasswd", passwd);
        return ok();
    }

    private JsonObject editUser(Map<String, String> p) {
        JsonObject u = byId(users, p.get("id"));
        if (u == null) {
            return err("用户不存在");
        }
        for (String key : new String[] {"userName", "email", "mobile", "desc"}) {
            if (p.containsKey(key)) {
                u.addProperty(key, p.get(key));
            }
        }
        String sex = p.get("sex");
        if ("0".equals(sex) || "1".equals(sex)) {
            u.addProperty("sex", sex);
        }
        return ok();
    }

    private JsonObject favList(Map<String, String> p) {
        String uid = p.get("uid");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject f : favs) {
            if (str(f, "uid").equals(uid)) {
                found.add(0, f);
            }
        }
        return listOf("datas", found, "id", "rid", "rtype", "name", "icon", "addtime");
    }

    private JsonObject favAdd(Map<String, String> p) {
        String uid = p.get("uid") == null ? "" : p.get("uid");
        String rid = p.get("rid");
        String rtype = p.get("rtype") == null ? "0" : p.get("rtype");
        JsonObject target = "1".equals(rtype) ? byId(news, rid) : byId(courses, rid);
        if (target == null) {
            return err("收藏对象不存在");
        }
        for (JsonObject f : favs) {
            if (str(f, "uid").equals(uid) && str(f, "rid").equals(rid) && str(f, "rtype").equals(rtype)) {
                return err("已收藏");
            }
        }
        String title = p.get("title");
        JsonObject f = new JsonObject();
        f.addProperty("id", newId());
        f.addProperty("uid", uid);
        f.addProperty("rid", rid);
        f.addProperty("rtype", rtype);
        f.addProperty("name", filter(title) != null ? title : str(target, "1".equals(rtype) ? "title" : "name"));
        f.addProperty("icon", str(target, "icon"));
        f.addProperty("addtime", String.valueOf(System.currentTimeMillis()));
        favs.add(f);
        JsonObject o = ok();
        o.addProperty("id", str(f, "id"));
        return o;
    }

    private JsonObject historyList(Map<String, String> p) {
        String uid = p.get("uid");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject h : historys) {
            JsonObject c = byId(courses, str(h, "vid"));
            if (str(h, "uid").equals(uid) && c != null) {
                JsonObject o = pick(h, "id", "vid", "lasttime");
                o.addProperty("name", str(c, "name"));
                o.addProperty("icon", str(c, "icon"));
                o.addProperty("duration", str(c, "duration"));
                found.add(0, o);
            }
        }
        return listOf("datas", found, "id", "vid", "name", "icon", "duration", "lasttime");
    }

    private JsonObject historyAdd(Map<String, String> p) {
        String uid = p.get("userId");
        String vid = p.get("videoId");
        if (filter(uid) == null) {
            return err("请先登录");
        }
        if (byId(courses, vid) == null) {
            return err("视频不存在");
        }
        String lastTime = p.get("lastTime");
        try {
            lastTime = String.valueOf(Math.max(0, Integer.parseInt(lastTime)));
        } catch (NumberFormatException e) {
            return err("观看时间无效");
        }
        JsonObject h = null;
        for (JsonObject x : historys) {
            if (str(x, "uid").equals(uid) && str(x, "vid").equals(vid)) {
                h = x;
            }
        }
        if (h == null) {
            h = new JsonObject();
            h.addProperty("id", newId());
            h.addProperty("uid", uid);
            h.addProperty("vid", vid);
        } else {
            historys.remove(h);
        }
        h.addProperty("lasttime", lastTime);
        h.addProperty("domainId", p.get("domainId") == null ? "" : p.get("domainId"));
        historys.add(h);
        return ok();
    }

    /** Deletes the records whose id is in the comma list ids and that belong to uid. */
    private JsonObject deleteOwned(List<JsonObject> records, String ids, String uid) {
        Set<String> wanted = new HashSet<String>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    wanted.add(id.trim());
                }
            }
        }
        List<JsonObject> gone = new ArrayList<JsonObject>();
        for (JsonObject r : records) {
            if (wanted.contains(str(r, "id")) && str(r, "uid").equals(uid)) {
                gone.add(r);
            }
        }
        if (gone.isEmpty()) {
            return err("没有可删除的记录");
        }
        records.removeAll(gone);
        return ok();
    }

    // ---- helpers ----

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** A list filter value: absent, empty, "null" or "0" means no filter. */
    private static String filter(String v) {
        return v == null || v.isEmpty() || "null".equals(v) || "0".equals(v) ? null : v;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", "0");
        o.addProperty("errmsg", "ok");
        return o;
    }

    private static JsonObject err(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", "1001");
        o.addProperty("errmsg", msg);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, str(src, k));
        }
        return o;
    }

    private static JsonObject listOf(String name, List<JsonObject> items, String... keys) {
        JsonArray a = new JsonArray();
        for (JsonObject item : items) {
            a.add(pick(item, keys));
        }
        JsonObject o = new JsonObject();
        o.add(name, a);
        return o;
    }

    private static JsonObject byId(List<JsonObject> items, String id) {
        for (JsonObject o : items) {
            if (str(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        if (seed.has(key)) {
            for (JsonElement e : seed.getAsJsonArray(key)) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    /** A 160x90 PNG of one colour taken from the name. */
    private static byte[] png(String name) {
        int w = 160;
        int h = 90;
        int hash = name.hashCode();
        byte r = (byte) (60 + (hash & 0x7f));
        byte g = (byte) (60 + ((hash >> 8) & 0x7f));
        byte b = (byte) (60 + ((hash >> 16) & 0x7f));
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++) {
            int row = y * (1 + 3 * w);
            for (int x = 0; x < w; x++) {
                raw[row + 1 + 3 * x] = r;
                raw[row + 2 + 3 * x] = g;
                raw[row + 3 + 3 * x] = b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        ihdr[8] = 8;
        ihdr[9] = 2;
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = new byte[8];
        putInt(head, 0, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, head, 4, 4);
        CRC32 crc = new CRC32();
        crc.update(t, 0, 4);
        crc.update(data, 0, data.length);
        byte[] tail = new byte[4];
        putInt(tail, 0, (int) crc.getValue());
        out.write(head, 0, 8);
        out.write(data, 0, data.length);
        out.write(tail, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
