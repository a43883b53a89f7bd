// Stand-in for the app's backend: a plain HTTP server on 127.0.0.1 that answers the app's signed
// form POSTs under /api/ (ApiResponse: success, msg, info; ApiListResponse: success, msg, list, total),
// takes the OBS client's uploads and serves them back, with the share poster, the update file and
// the agreement pages. Tests start it in-process; main starts it on a port argument.
package com.draletor.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;

public class Server {
    interface Endpoint { Object answer(Map<String, String> params, Store.User me); }

    private final HttpServer http;
    private final Store store;
    private final Map<String, Endpoint> api = new HashMap<>();

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store("stubs/server/seed.json", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        Store s = store;
        on("/api/getCaptcha", s::captcha);
        on("/api/getSmsCode", s::smsCode);
        on("/api/login", s::login);
        on("/api/register", s::register);
        on("/api/third/loginByOther", s::loginByOther);
        on("/api/third/bindOther", s::bindOther);
        on("/api/third/unbindOther", s::unbindOther);
        on("/api/bindPhone", s::bindPhone);
        on("/api/user/getUserInfo", s::getUserInfo);
        on("/api/user/changeUserInfo", s::changeUserInfo);
        on("/api/user/cancelAccount", s::cancelAccount);
        on("/api/user/getCommandUser", s::commandUser);
        on("/api/column/getChannels", s::channels);
        on("/api/article/getArticleList", s::articleList);
        on("/api/article/getHolidays", s::holidays);
        on("/api/search", s::search);
        on("/api/offical/getRecomdOffical", s::recomdOffical);
        on("/api/offical/getOfficalList", s::officalList);
        on("/api/offical/submitOffical", s::submitOffical);
        on("/api/offical/getUserOffical", s::userOffical);
        on("/api/offical/deleteOffical", s::deleteOffical);
        on("/api/creative/getMyFollowFeed", s::followFeed);
        on("/api/creative/getCreativeFixdList", s::creativeFixdList);
        on("/api/creative/getRecommendCreative", s::recommendCreative);
        on("/api/creative/submitCreativeArticle", s::submitCreativeArticle);
        on("/api/creative/submitTrends", s::submitTrends);
        on("/api/creative/getMyDarft", s::myDarft);
        on("/api/creative/changeCreativeStatus", s::changeCreativeStatus);
        on("/api/creative/getCreativeInfo", s::creativeInfo);
        on("/api/creative/getUserCreative", s::userCreative);
        on("/api/interaction/follow", s::follow);
        on("/api/interaction/myFollowList", s::myFollowList);
        on("/api/interaction/getFollowers", s::followers);
        on("/api/interaction/getMyTopicFollow", s::myTopicFollow);
        on("/api/interaction/interactList", s::interactList);
        on("/api/interaction/subEvent", s::subEvent);
        on("/api/interaction/getArticleStat", s::articleStat);
        on("/api/interaction/scoreEvent", s::scoreEvent);
        on("/api/interaction/report", s::report);
        on("/api/interaction/feedback", s::feedback);
        on("/api/collect/collect", s::collect);
        on("/api/collect/uncollect", s::uncollect);
        on("/api/collect/collectUrl", s::collectUrl);
        on("/api/comment/submitComment", s::submitComment);
        on("/api/comment/getCommentList", s::commentList);
        on("/api/comment/getMyCommentList", s::myCommentList);
        on("/api/comment/deleteComment", s::deleteComment);
        on("/api/topic/getTopicListFixed", s::topicListFixed);
        on("/api/topic/getTopicInfo", s::topicInfo);
        on("/api/topic/follow", s::followTopic);
        on("/api/getOssAccessTokenInfo", s::ossToken);
        on("/api/getAppConfig", s::appConfig);
        http.createContext("/", this::handle);
        http.start();
    }

    private void on(String path, Endpoint endpoint) { api.put(path, endpoint); }

    /** Starts on 127.0.0.1 (port 0: any free port), with the seed read from stubs/server/seed.json under the working directory. */
    public static Server start(int port) {
        try { return new Server(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** e.g. "http://127.0.0.1:PORT/" */
    public String url() { return store.base; }

    public void stop() { http.stop(0); }

    /** The last SMS code sent to this phone number and not used yet (null if none), as its user reads it on the phone. */
    public String smsCode(String mobile) { synchronized (store) { return store.smsCodes.get(mobile); } }

    /** The text of the last picture captcha handed out, as a user reads it off the picture. */
    public String captchaCode() { synchronized (store) { return store.lastCaptcha; } }

    /** Adds a work of uid as its author published it (type 1 article, 20 trend; pictures as its images), or awaiting review; returns its fileID. */
    public long addWork(long uid, int type, String content, boolean recommend, boolean inReview, String... pictures) {
        synchronized (store) { return store.addWork(uid, type, content, recommend, inReview, pictures); }
    }
    /** Files a work under a topic, as its author chose. */
    public void setTopic(long fileID, long topicID) { synchronized (store) { store.items.get(fileID).topicID = topicID; } }

    /** Sets the version getAppConfig reports (the app offers an update when it is above its own). */
    public void setAppVersion(String version) { synchronized (store) { store.config.getAsJsonObject("version").addProperty("version", version); } }

    /** Feedback and reports received, each the request fields plus uid and time. */
    public List<Map<String, String>> feedbacks() { synchronized (store) { return new ArrayList<>(store.feedbacks); } }
    public List<Map<String, String>> reports() { synchronized (store) { return new ArrayList<>(store.reports); } }

    /** Every item with what the editors store: its fields as the app sends them plus topicID and originID. */
    public List<Map<String, Object>> items() {
        synchronized (store) {
            List<Map<String, Object>> r = new ArrayList<>();
            for (Store.Item i : store.items.values())
                r.add(Store.map("fileID", i.fileID, "uid", i.uid, "style", i.style, "type", i.type, "status", i.status, "title", i.title,
                    "content", i.content, "bigPic", i.bigPic, "attach", i.attach, "topicID", i.topicID, "originID", i.originID));
            return r;
        }
    }

    /** Adds count published items of a style (0 article, 2 official copy) to a column, dated now; title and text "<n>号". */
    public void addItems(int style, long columnID, int count) {
        synchronized (store) {
            for (int n = 1; n <= count; n++) {
                Store.Item it = new Store.Item();
                it.fileID = it.aid = store.nextId++; it.style = style; it.columnID = (int) columnID;
                it.title = it.content = n + "号";
                it.publishTime = it.createtime = it.createTime = it.lastmodifytime = Store.now();
                store.items.put(it.fileID, it);
            }
        }
    }

    /** Takes an item off the lists (back to a draft), as an editor would. */
    public void unpublish(long fileID) { synchronized (store) { store.items.get(fileID).status = 0; } }

    /** Removes every item of a style. */
    public void removeItems(int style) { synchronized (store) { store.items.values().removeIf(i -> i.style == style); } }

    /** An item as the app receives it (null when there is none), e.g. its countCollect, countClick, poster. */
    public JsonObject item(long fileID) {
        synchronized (store) { Store.Item it = store.items.get(fileID); return it == null ? null : store.view(it, null); }
    }

    /** An uploaded object's bytes by its URL path (null when none), e.g. a poster the app put. */
    public byte[] uploaded(String path) { synchronized (store) { return store.objects.get(path); } }

    public static void main(String[] args) {
        System.out.println("Listening on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (store) {
                if ("POST".equals(method) && path.startsWith("/api/")) {
                    api(ex, path, body);
                } else if ("PUT".equals(method)) {
                    boolean stored = store.putObject(path, ex.getRequestHeaders().getFirst("Authorization"), body);
                    if (stored) ex.getResponseHeaders().add("ETag", "\"" + hex("MD5", body) + "\"");
                    ex.sendResponseHeaders(stored ? 200 : 403, -1);
                } else if ("GET".equals(method) && path.equals("/api/poster")) {
                    Map<String, String> query = form(ex.getRequestURI().getRawQuery());
                    Store.Item item = store.items.get(Store.num(query, "aid"));
                    send(ex, item == null ? 404 : 200, "image/png", item == null ? new byte[0] : poster(item));
                } else if ("GET".equals(method) && path.equals("/" + store.updatePath())) {
                    send(ex, 200, "application/vnd.android.package-archive",
                        (store.config.getAsJsonObject("basic").get("appName").getAsString() + " " + store.version() + "\n").getBytes(StandardCharsets.UTF_8));
                } else if ("GET".equals(method) && path.startsWith("/site/") && store.page(path.substring(6)) != null) {
                    send(ex, 200, "text/html; charset=utf-8", store.page(path.substring(6)).getBytes(StandardCharsets.UTF_8));
                } else if ("GET".equals(method) && store.objects.containsKey(path)) {
                    send(ex, 200, contentType(path), store.objects.get(path));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, byte[] body) throws IOException {
        Endpoint endpoint = api.get(path);
        if (endpoint == null) { send(ex, 404, "text/plain", new byte[0]); return; }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean isForm = type != null && type.startsWith("application/x-www-form-urlencoded");
        Map<String, String> params = form(isForm ? new String(body, StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery());
        JsonObject answer = new JsonObject();
        try {
            if (!signed(params, ex.getRequestHeaders(), isForm)) throw new Store.Fail("签名错误");
            params.remove("sign");
            Object info = endpoint.answer(params, store.bySession(ex.getRequestHeaders().getFirst("sessionToken")));
            answer.addProperty("success", true);
            answer.addProperty("msg", "");
            if (info instanceof Store.ListAnswer) {
                answer.add("list", Store.out.toJsonTree(((Store.ListAnswer) info).list));
                answer.addProperty("total", ((Store.ListAnswer) info).total);
            } else {
                answer.add("info", Store.out.toJsonTree(info));
            }
        } catch (Store.Fail f) {
            answer = new JsonObject();
            answer.addProperty("success", false);
            answer.addProperty("msg", f.getMessage());
            if (f.code != 0) answer.addProperty("code", f.code);
        }
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * SignInterceptor's rule: the fields (less sign) with the headers nonce, timestamp, authtoken,
     * sessionToken, version and appVersion put over them (authtoken and sessionToken when sent), each
     * value URL-encoded (a form's "+" as "%20"), sorted by key, joined "k=v&...", "&key=<authtoken>"
     * appended when authtoken is not empty; its lowercase SHA-1 hex must be the sign.
     */
    static boolean signed(Map<String, String> params, Headers headers, boolean isForm) {
        String sign = params.get("sign");
        if (sign == null) return false;
        Map<String, String> all = new TreeMap<>(params);
        all.remove("sign");
        for (String h : new String[] {"nonce", "timestamp", "authtoken", "sessionToken", "version", "appVersion"})
            if (headers.containsKey(h)) all.put(h, headers.getFirst(h));
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            String value = URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8);
            s.append(s.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(isForm ? value.replace("+", "%20") : value);
        }
        String authtoken = headers.getFirst("authtoken");
        if (authtoken != null && !authtoken.isEmpty()) s.append("&key=").append(authtoken);
        return sign.equals(hex("SHA-1", s.toString().getBytes(StandardCharsets.UTF_8)));
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    /** Form decoding ("+" a space, %XX a byte) that keeps a "%" not followed by two hex digits as it is. */
    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.writeBytes(String.valueOf(c == '+' ? ' ' : c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) s.append(String.format("%02x", b));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : p.endsWith(".gif") ? "image/gif"
            : p.endsWith(".webp") ? "image/webp" : p.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    /** A 750x1334 share poster: the item's title, text and author on a plain card. */
    static byte[] poster(Store.Item item) throws IOException {
        BufferedImage image = new BufferedImage(750, 1334, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0xFBB554));
        g.fillRect(0, 0, 750, 1334);
        g.setColor(Color.WHITE);
        g.fillRoundRect(50, 120, 650, 1000, 40, 40);
        g.setColor(new Color(0x333333));
        int y = 220;
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 44));
        y = lines(g, item.title, y);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 34));
        y = lines(g, item.content.isEmpty() ? item.summary : item.content.replaceAll("<[^>]*>", ""), y + 30);
        g.setColor(new Color(0x999999));
        lines(g, "— " + (item.author.isEmpty() ? item.source : item.author), Math.min(y + 40, 1060));
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static int lines(Graphics2D g, String text, int y) {
        FontMetrics m = g.getFontMetrics();
        StringBuilder line = new StringBuilder();
        for (char c : (text + "\n").toCharArray()) {
            if (y > 1060) break;
            if (c == '\n' || m.stringWidth(line.toString() + c) > 570) {
                g.drawString(line.toString(), 90, y);
                y += m.getHeight();
                line.setLength(0);
            }
            if (c != '\n') line.append(c);
        }
        return y;
    }
}
