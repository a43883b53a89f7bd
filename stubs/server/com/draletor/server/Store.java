// Stand-in for the app's backend: the data it keeps in memory (seeded from stubs/server/seed.json)
// and the rule each endpoint applies to it.
package com.draletor.server;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

class Store {
    /** Kept from the answers: server-side state only. */
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD) @interface Internal {}

    /** An answer with success false and this msg. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(String msg) { this(0, msg); }
        /** code: the ApiResponse code the app branches on (10007: an SMS code was sent within the minute and is still valid). */
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** Answered as ApiListResponse (list, total) instead of ApiResponse. */
    static class ListAnswer { final List<?> list; final int total; ListAnswer(List<?> list, int total) { this.list = list; this.total = total; } }

    static class User {
        long uid; int sex, score, isOpenSharers, userStatus; boolean recommend;
        String nickName = "", mobile = "", email = "", avatar = "", country = "", province = "", city = "", introduce = "",
            wechatUnionID = "", weboOpenID = "", loginTime = "", sessionDeviceID = "", sessionToken = "", password = "";
    }

    static class Channel {
        long cid; @Internal long parentID;
        String columnName = "", description = "", unCheckIcon = "";
        int type, viewPosition, isFixed, isHotColmn, openRecommend;
    }

    /** A news article (style 0), a creative work (style 1; type 20 a trend) or official copy (style 2); status 0 draft, 1 published, 5 rejected. */
    static class Item {
        @SerializedName("abstract") String summary = "";
        String author = "", bigPic = "", createtime = "", editor = "", keywords = "", liability = "", publishTime = "", lastmodifytime = "",
            relPublishTime = "", reporter = "", source = "", title = "", sourcelink = "", avatar = "", nickName = "", subTitle = "",
            leadTitle = "", listTitle = "", labels = "", middlePic = "", smallPic = "", introduce = "", poster = "", content = "", createTime = "";
        int columnID, countClick, countCollect, countDiscuss, countPraise, countShare, isBigPicArticle, isTop, type, style, closeDiscuss,
            isExclusive, countRatio, clickInit, reweetExit, status = 1, copyright, classifyID, circleType, maxLine;
        long fileID, uid, commentID, aid, authorID, sourceType, articleType;
        boolean isPraise, selected, zhanKai;
        List<Map<String, Object>> attach = new ArrayList<>();
        @Internal long topicID, originID; @Internal boolean recommend, review; @Internal int daysAgo;
    }

    static class Topic {
        long id; String name = "", description = "", imgUrl = "", introduce = "", auditType = "1", createtime = "";
    }

    static class Comment {
        long commentID, aid, uid, toUid, parentID, gid; int type, status = 1; String content = "", createTime = "";
        Set<Long> praisedBy = new HashSet<>();
    }

    static class CollectUrl { int id; String name, link; int order; @Internal long uid; }

    /** A user's relation to something: follows a user or topic, or viewed / liked / collected an item. */
    static class Link { long id, uid, target; int kind; }
    static final int FOLLOW = 10, TOPIC = 11, HISTORY = 1, LIKE = 2, COLLECT = 3;

    static class Seed {
        JsonObject config; List<User> users; List<Channel> channels; List<Topic> topics; List<Item> items; List<Comment> comments;
        List<Map<String, String>> holidays; Map<String, int[]> scoreRules; List<long[]> follows;
    }

    static final String BUCKET = "draletor-obs";
    static final Gson out = new GsonBuilder().serializeNulls().setExclusionStrategies(new ExclusionStrategy() {
        public boolean shouldSkipField(FieldAttributes f) { return f.getAnnotation(Internal.class) != null; }
        public boolean shouldSkipClass(Class<?> c) { return false; }
    }).create();

    final String base;
    final Random random = new SecureRandom();
    final Map<Long, User> users = new LinkedHashMap<>();
    final List<Channel> channels;
    final Map<Long, Item> items = new LinkedHashMap<>();
    final Map<Long, Topic> topics = new LinkedHashMap<>();
    final List<Comment> comments;
    final List<Link> links = new ArrayList<>();
    final List<CollectUrl> collectUrls = new ArrayList<>();
    final List<Map<String, String>> feedbacks = new ArrayList<>(), reports = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>(), captchas = new HashMap<>();
    final Map<String, Long> smsSentAt = new HashMap<>();
    final Map<String, byte[]> objects = new HashMap<>();
    final Set<String> accessKeys = new HashSet<>();
    final Map<String, Integer> scoresToday = new HashMap<>();
    final JsonObject config;
    final List<Map<String, String>> holidays;
    final Map<String, int[]> scoreRules;
    String lastCaptcha;
    long nextId = 10000;

    Store(String seedPath, String base) throws java.io.IOException {
        this.base = base;
        Seed seed = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8), Seed.class);
        seed.users.forEach(u -> users.put(u.uid, u));
        channels = seed.channels;
        seed.topics.forEach(t -> topics.put(t.id, t));
        // Seed items carry daysAgo instead of a date, so the feeds and the calendar always have recent items.
        for (Item it : seed.items) {
            String day = date(System.currentTimeMillis() - it.daysAgo * 86_400_000L, "yyyy-MM-dd");
            it.publishTime = it.createtime = it.lastmodifytime = it.createTime = day + " 09:" + String.format("%02d", it.fileID % 60) + ":00";
            it.aid = it.fileID; it.authorID = it.uid;
            if (it.bigPic.startsWith("/")) it.bigPic = base + it.bigPic.substring(1);
            items.put(it.fileID, it);
        }
        comments = seed.comments;
        comments.forEach(c -> { c.createTime = now(); c.gid = c.gid == 0 ? c.commentID : c.gid; });
        for (long[] f : seed.follows) setLink(FOLLOW, f[0], f[1], true);
        config = seed.config; holidays = seed.holidays; scoreRules = seed.scoreRules;
        nextId = Math.max(nextId, items.keySet().stream().mapToLong(x -> x + 1).max().orElse(0));
    }

    // ---- helpers ----

    static String date(long ms, String format) { return new SimpleDateFormat(format).format(new Date(ms)); }
    static String now() { return date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"); }
    static String str(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v; }
    static long num(Map<String, String> p, String k) { return parse(str(p, k)); }
    static long parse(String s) {
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return 0; }
    }
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static User need(User me) { if (me == null) throw new Fail("请先登录"); return me; }
    String token() { return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()); }

    /** Paging as the app sends it: the page starts after the row whose id is lastFileID, or else after rowNumber rows; pageSize rows (20 when not sent). */
    static <T> List<T> page(List<T> all, Map<String, String> p, ToLongFunction<T> id) {
        int start = (int) num(p, "rowNumber"), size = (int) num(p, "pageSize");
        long last = num(p, "lastFileID");
        for (int i = 0; last > 0 && i < all.size(); i++) if (id.applyAsLong(all.get(i)) == last) { start = i + 1; break; }
        if (size <= 0) size = 20;
        return new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(start + size, all.size())));
    }

    Link link(int kind, long uid, long target) {
        for (Link l : links) if (l.kind == kind && l.uid == uid && l.target == target) return l;
        return null;
    }
    /** Adds or removes a link; true when that changed anything. History moves an item already there to the newest place. */
    boolean setLink(int kind, long uid, long target, boolean on) {
        Link l = link(kind, uid, target);
        if (!on || kind == HISTORY) links.remove(l);
        if (!on || (l != null && kind != HISTORY)) return !on && l != null;
        Link n = new Link(); n.id = nextId++; n.kind = kind; n.uid = uid; n.target = target;
        links.add(n);
        return l == null;
    }
    /** Newest first. */
    List<Link> links(int kind, Predicate<Link> which) {
        List<Link> r = links.stream().filter(l -> l.kind == kind && which.test(l)).collect(Collectors.toList());
        Collections.reverse(r);
        return r;
    }

    User bySession(String token) {
        if (token == null || token.isEmpty()) return null;
        return users.values().stream().filter(u -> token.equals(u.sessionToken)).findFirst().orElse(null);
    }

    Map<String, Object> userInfo(User u, User viewer) {
        boolean own = viewer != null && viewer.uid == u.uid;
        return map("uid", u.uid, "uids", String.valueOf(u.uid), "nickName", u.nickName, "avatar", u.avatar, "introduce", u.introduce,
            "sex", u.sex, "score", u.score, "isOpenSharers", u.isOpenSharers, "userStatus", u.userStatus,
            "fansCount", links(FOLLOW, l -> l.target == u.uid).size(), "followCount", links(FOLLOW, l -> l.uid == u.uid).size(),
            "isFollow", viewer != null && link(FOLLOW, viewer.uid, u.uid) != null ? 1 : 0,
            "country", u.country, "province", u.province, "city", u.city,
            "mobile", own ? u.mobile : "", "email", own ? u.email : "", "sessionToken", own ? u.sessionToken : "",
            "loginTime", own ? u.loginTime : "", "sessionDeviceID", own ? u.sessionDeviceID : "",
            "wechatUnionID", own ? u.wechatUnionID : "", "weboOpenID", own ? u.weboOpenID : "");
    }

    /** An item as FollowFeedEntity, with what the viewer sees of it (isPraise, author's follow state). */
    JsonObject view(Item it, User me) {
        JsonObject o = out.toJsonTree(it).getAsJsonObject();
        User u = users.get(it.uid);
        if (u != null) {
            o.add("userInfo", out.toJsonTree(userInfo(u, me)));
            o.addProperty("nickName", u.nickName);
            o.addProperty("avatar", u.avatar);
            if (it.style == 1) o.addProperty("author", u.nickName);
        }
        if (it.type == 20 && it.title.isEmpty()) o.addProperty("title", it.content); // a trend's text is shown as its title
        o.addProperty("isPraise", me != null && link(LIKE, me.uid, it.fileID) != null);
        o.addProperty("countDiscuss", comments.stream().filter(c -> c.aid == it.fileID).count());
        Topic t = topics.get(it.topicID);
        if (t != null) o.add("topicInfo", out.toJsonTree(map("id", t.id, "name", t.name)));
        if (it.originID > 0) {
            Item origin = items.get(it.originID);
            if (origin != null) o.add("reweetInfo", view(origin, me)); else o.addProperty("reweetExit", 1);
        }
        return o;
    }
    List<JsonObject> views(List<Item> list, User me) { return list.stream().map(i -> view(i, me)).collect(Collectors.toList()); }

    /** 0 news article, 1 official copy, 2 creative work: the app's type for an item in subEvent, interactList and comments. */
    static int family(Item it) { return it.style == 0 ? 0 : it.style == 2 ? 1 : 2; }
    static final Comparator<Item> NEWEST = Comparator.comparing((Item i) -> i.publishTime).thenComparingLong(i -> i.fileID).reversed();

    List<Item> items(Predicate<Item> which, Comparator<Item> order) {
        return items.values().stream().filter(which).sorted(order).collect(Collectors.toList());
    }
    Item item(long id) { Item it = items.get(id); if (it == null) throw new Fail("内容不存在"); return it; }
    Item own(long id, User me, int style) {
        Item it = items.get(id);
        if (it == null || it.uid != me.uid || it.style != style) throw new Fail("内容不存在");
        return it;
    }
    Item newItem(User me, int style) {
        Item it = new Item();
        it.fileID = it.aid = nextId++; it.uid = it.authorID = me.uid; it.style = style;
        it.createtime = it.createTime = it.publishTime = it.lastmodifytime = now();
        items.put(it.fileID, it);
        return it;
    }
    static String plain(String html) {
        String t = html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
        return t.length() > 60 ? t.substring(0, 60) : t;
    }

    // ---- accounts ----

    Object captcha(Map<String, String> p, User me) {
        String letters = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ", key = token();
        StringBuilder code = new StringBuilder(), svg = new StringBuilder(
            "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"40\"><rect width=\"100\" height=\"40\" fill=\"#eef2f5\"/>");
        for (int i = 0; i < 4; i++) {
            char c = letters.charAt(random.nextInt(letters.length()));
            code.append(c);
            int x = 10 + i * 22, angle = random.nextInt(30) - 15;
            svg.append(String.format("<text x=\"%d\" y=\"29\" font-size=\"24\" font-family=\"sans-serif\" fill=\"#2a4d69\" transform=\"rotate(%d %d 29)\">%c</text>", x, angle, x, c));
        }
        svg.append("</svg>");
        captchas.put(key, code.toString());
        lastCaptcha = code.toString();
        return map("key", key, "data", "data:image/svg+xml;base64," + Base64.getEncoder().encodeToString(svg.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The code is kept here, not sent: a run reads it with Server.smsCode(mobile). */
    Object smsCode(Map<String, String> p, User me) {
        String code = captchas.get(str(p, "key"));
        if (code == null) throw new Fail("图形验证码已失效，请刷新");
        if (!code.equalsIgnoreCase(str(p, "vertifyCode").trim())) throw new Fail("图形验证码错误");
        if (!str(p, "mobile").matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        captchas.remove(str(p, "key"));
        Long sentAt = smsSentAt.get(str(p, "mobile"));
        if (smsCodes.containsKey(str(p, "mobile")) && sentAt != null && System.currentTimeMillis() - sentAt < 60_000)
            throw new Fail(10007, "验证码已发送，请查收短信");
        smsCodes.put(str(p, "mobile"), String.format("%06d", random.nextInt(1_000_000)));
        smsSentAt.put(str(p, "mobile"), System.currentTimeMillis());
        return map("mobile", str(p, "mobile"));
    }
    void checkSms(Map<String, String> p) {
        String mobile = str(p, "mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        if (!str(p, "vertifyCode").equals(smsCodes.get(mobile))) throw new Fail("短信验证码错误");
        smsCodes.remove(mobile);
    }
    User byMobile(String mobile) { return users.values().stream().filter(u -> mobile.equals(u.mobile)).findFirst().orElse(null); }
    User byThird(String type, String code) {
        return code.isEmpty() ? null : users.values().stream()
            .filter(u -> code.equals("1".equals(type) ? u.weboOpenID : u.wechatUnionID)).findFirst().orElse(null);
    }
    User newUser(String nickName) {
        User u = new User(); u.uid = nextId++; u.nickName = nickName;
        users.put(u.uid, u);
        return u;
    }
    /** authType / type: 1 Weibo, 2 WeChat. */
    void bindThird(User u, String type, String code) {
        User other = byThird(type, code);
        if (other != null && other != u) throw new Fail("该账号已绑定其他用户");
        if ("1".equals(type)) u.weboOpenID = code; else if ("2".equals(type)) u.wechatUnionID = code; else throw new Fail("不支持的账号类型");
    }
    Object session(User u, Map<String, String> p) {
        u.sessionToken = token(); u.loginTime = now(); u.sessionDeviceID = str(p, "deviceID");
        return userInfo(u, u);
    }

    /** Phone + SMS code; a new number makes a new user. code + authType (from a third-party login that found no account) bind that account. */
    Object login(Map<String, String> p, User me) {
        checkSms(p);
        String mobile = str(p, "mobile");
        User u = byMobile(mobile);
        if (u == null) { u = newUser("用户" + mobile.substring(Math.max(0, mobile.length() - 4))); u.mobile = mobile; }
        if (!str(p, "code").isEmpty() && !str(p, "authType").isEmpty()) bindThird(u, str(p, "authType"), str(p, "code"));
        return session(u, p);
    }
    Object loginByOther(Map<String, String> p, User me) {
        User u = byThird(str(p, "type"), str(p, "code"));
        if (u == null) throw new Fail("该账号未绑定手机号");
        return session(u, p);
    }
    Object register(Map<String, String> p, User me) {
        String name = str(p, "username");
        if (name.isEmpty() || str(p, "password").isEmpty()) throw new Fail("请输入用户名和密码");
        if (users.values().stream().anyMatch(u -> name.equals(u.nickName))) throw new Fail("用户名已存在");
        User u = newUser(name); u.password = str(p, "password");
        return session(u, p);
    }
    Object bindOther(Map<String, String> p, User me) { bindThird(need(me), str(p, "type"), str(p, "code")); return userInfo(me, me); }
    Object unbindOther(Map<String, String> p, User me) {
        need(me);
        if ("1".equals(str(p, "authType"))) me.weboOpenID = ""; else if ("2".equals(str(p, "authType"))) me.wechatUnionID = ""; else throw new Fail("不支持的账号类型");
        return userInfo(me, me);
    }
    Object bindPhone(Map<String, String> p, User me) {
        need(me); checkSms(p);
        User other = byMobile(str(p, "mobile"));
        if (other != null && other != me) throw new Fail("该手机号已被使用");
        me.mobile = str(p, "mobile");
        return userInfo(me, me);
    }
    /** uid given: that user as the viewer sees them; none: the logged-in user. */
    Object getUserInfo(Map<String, String> p, User me) {
        if (num(p, "uid") == 0) return userInfo(need(me), me);
        User u = users.get(num(p, "uid"));
        if (u == null) throw new Fail("用户不存在");
        return userInfo(u, me);
    }
    /** type 1 avatar URL, 2 nickname, 3 sex, 4 introduction. */
    Object changeUserInfo(Map<String, String> p, User me) {
        need(me);
        String value = str(p, "value").trim();
        switch ((int) num(p, "type")) {
            case 1: if (value.isEmpty()) throw new Fail("头像上传失败"); me.avatar = value; break;
            case 2: if (value.isEmpty()) throw new Fail("昵称不能为空"); me.nickName = value; break;
            case 3: me.sex = (int) num(p, "value"); break;
            case 4: me.introduce = value; break;
            default: throw new Fail("不支持的修改类型");
        }
        return userInfo(me, me);
    }
    /** The account ends: its session, phone, bound accounts and own follows go; its works and its followers' follows stay, shown as a cancelled user. */
    Object cancelAccount(Map<String, String> p, User me) {
        need(me);
        me.userStatus = 1; me.sessionToken = me.mobile = me.wechatUnionID = me.weboOpenID = "";
        links.removeIf(l -> l.uid == me.uid);
        return map();
    }

    // ---- channels, feeds, search, calendar, official copy ----

    Object channels(Map<String, String> p, User me) {
        long cid = num(p, "cid");
        return channels.stream().filter(c -> c.parentID == cid).collect(Collectors.toList());
    }
    /** A channel's published articles, top ones first then newest; dateTime (yyyy-MM-dd) keeps that day's. Banners are the articles of the home channel itself. */
    Object articleList(Map<String, String> p, User me) {
        long cid = num(p, "cid");
        String day = str(p, "dateTime");
        return views(page(items(i -> i.style == 0 && i.status == 1 && i.columnID == cid && i.publishTime.startsWith(day),
            Comparator.comparingInt((Item i) -> i.isTop).reversed().thenComparing(NEWEST)), p, i -> i.fileID), me);
    }
    Object recomdOffical(Map<String, String> p, User me) {
        return views(page(items(i -> i.style == 2 && i.status == 1 && i.recommend, NEWEST), p, i -> i.fileID), me);
    }
    Object holidays(Map<String, String> p, User me) {
        String year = str(p, "year");
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, String> h : holidays) r.add(map("id", year + h.get("date").replace("-", ""), "date", year + "-" + h.get("date"), "name", h.get("name")));
        return r;
    }
    /** style 0 articles, 1 creative works, 2 official copy; type, when given and not 0, keeps items of that type; keyword in title, content, abstract or author. */
    Object search(Map<String, String> p, User me) {
        int style = (int) num(p, "style");
        long type = num(p, "type");
        String k = str(p, "keyword").trim();
        if (k.isEmpty()) throw new Fail("请输入关键词");
        return views(page(items(i -> i.style == style && i.status == 1 && (type == 0 || i.type == type)
            && (i.title + i.content + i.summary + i.author).contains(k), NEWEST), p, i -> i.fileID), me);
    }
    Object officalList(Map<String, String> p, User me) {
        return views(page(items(i -> i.style == 2 && i.status == 1, NEWEST), p, i -> i.fileID), me);
    }
    /** Published at once (no review), with the user as author and officalSource as source. */
    Object submitOffical(Map<String, String> p, User me) {
        if (str(p, "content").trim().isEmpty()) throw new Fail("请输入文案内容");
        Item it = newItem(need(me), 2);
        it.content = str(p, "content"); it.source = str(p, "officalSource"); it.poster = str(p, "poster"); it.author = me.nickName;
        return view(it, me);
    }
    Object userOffical(Map<String, String> p, User me) {
        long uid = num(p, "uid") > 0 ? num(p, "uid") : need(me).uid;
        return views(page(items(i -> i.style == 2 && i.uid == uid, NEWEST), p, i -> i.fileID), me);
    }
    Object deleteOffical(Map<String, String> p, User me) {
        items.remove(own(num(p, "aid"), need(me), 2).fileID);
        return map("aid", num(p, "aid"));
    }

    // ---- creative works ----

    static Predicate<Item> creative(long type, long topicID) { return i -> i.status == 1 && work(type, topicID).test(i); }
    static Predicate<Item> work(long type, long topicID) {
        return i -> i.style == 1 && (type == 0 || (type == 2) == (i.type == 20)) && (topicID == 0 || i.topicID == topicID);
    }
    static int heat(Item i) { return i.countPraise + i.countCollect + i.countShare + i.countDiscuss; }

    /** Works of the users the viewer follows, newest first (cid is not used); nobody is followed without a login. */
    Object followFeed(Map<String, String> p, User me) {
        Set<Long> followed = links(FOLLOW, l -> me != null && l.uid == me.uid).stream().map(l -> l.target).collect(Collectors.toSet());
        return views(page(items(creative(0, 0).and(i -> followed.contains(i.uid)), NEWEST), p, i -> i.fileID), me);
    }
    /** type 0 all works, 1 articles, 2 trends; topicID keeps a topic's; isHot 1 orders by likes + collects + shares + comments. The viewer's own works awaiting review (status 0) come first. */
    Object creativeFixdList(Map<String, String> p, User me) {
        Comparator<Item> order = "1".equals(str(p, "isHot")) ? Comparator.comparingInt(Store::heat).reversed().thenComparing(NEWEST) : NEWEST;
        long type = num(p, "type"), topic = num(p, "topicID");
        List<Item> list = items(work(type, topic).and(i -> i.review && me != null && i.uid == me.uid), NEWEST);
        list.addAll(items(creative(type, topic), order));
        return views(page(list, p, i -> i.fileID), me);
    }
    /** A work of uid (type 1 article, 20 trend; pictures as its attach), published or awaiting review (status 0). */
    long addWork(long uid, int type, String content, boolean recommend, boolean review, String... pictures) {
        Item it = newItem(users.get(uid), 1);
        it.type = type; it.content = content; it.summary = plain(content); it.title = type == 20 ? "" : it.summary;
        it.recommend = recommend; it.review = review; it.status = review ? 0 : 1;
        for (String pic : pictures) it.attach.add(map("path", pic, "type", 1, "width", 800, "height", 600, "cover", ""));
        return it.fileID;
    }
    /** The works the seed marks as recommended, newest first, of a topic when topicID is sent. */
    Object recommendCreative(Map<String, String> p, User me) {
        return views(page(items(creative(0, num(p, "topicID")).and(i -> i.recommend), NEWEST), p, i -> i.fileID), me);
    }
    /** Users the seed marks as recommended that the viewer does not follow yet. */
    Object commandUser(Map<String, String> p, User me) {
        return users.values().stream().filter(u -> u.recommend && u.userStatus == 0 && (me == null || (u != me && link(FOLLOW, me.uid, u.uid) == null)))
            .map(u -> userInfo(u, me)).collect(Collectors.toList());
    }
    Item editable(Map<String, String> p, User me) { return num(p, "aid") > 0 ? own(num(p, "aid"), me, 1) : newItem(me, 1); }
    void save(Item it, Map<String, String> p) {
        boolean publish = !"0".equals(str(p, "status"));
        if (publish && it.status == 0) it.publishTime = now();
        it.status = publish ? 1 : 0;
        it.lastmodifytime = now();
        if (num(p, "topicID") > 0) it.topicID = num(p, "topicID");
    }
    /** status 0 keeps it as a draft, 1 publishes (no review); aid edits that work of the user. */
    Object submitCreativeArticle(Map<String, String> p, User me) {
        Item it = editable(p, need(me));
        it.title = str(p, "title"); it.content = str(p, "content"); it.summary = plain(it.content);
        it.type = p.containsKey("type") ? (int) num(p, "type") : 1;
        it.bigPic = str(p, "bigPic"); it.middlePic = str(p, "middlePic"); it.smallPic = str(p, "smallPic"); it.keywords = str(p, "keyword");
        it.isBigPicArticle = (int) num(p, "isBigArticle"); it.copyright = (int) num(p, "copyright");
        save(it, p);
        return map("aid", it.fileID);
    }
    /** A trend (type 20): text, pictures (images: JSON of path/width/height), or a forward of originID. */
    Object submitTrends(Map<String, String> p, User me) {
        if (num(p, "originID") > 0) item(num(p, "originID"));
        Item it = editable(p, need(me));
        it.type = 20; it.content = str(p, "content"); it.summary = plain(it.content);
        if (num(p, "originID") > 0) { it.originID = num(p, "originID"); it.sourceType = num(p, "originType"); }
        if (!str(p, "images").isEmpty()) {
            it.attach = new ArrayList<>();
            for (Map<String, String> pic : new Gson().<List<Map<String, String>>>fromJson(str(p, "images"), new TypeToken<List<Map<String, String>>>() {}.getType()))
                it.attach.add(map("path", pic.get("path"), "type", 1, "width", num(pic, "width"), "height", num(pic, "height"), "cover", ""));
        }
        save(it, p);
        return map("aid", it.fileID);
    }
    Object myDarft(Map<String, String> p, User me) {
        List<Item> drafts = items(i -> i.style == 1 && i.status == 0 && !i.review && i.uid == need(me).uid,
            Comparator.comparing((Item i) -> i.lastmodifytime).thenComparingLong(i -> i.fileID).reversed());
        return new ListAnswer(views(page(drafts, p, i -> i.fileID), me), drafts.size());
    }
    /** status 1 publishes a draft, 0 makes it a draft again, -1 deletes the work. */
    Object changeCreativeStatus(Map<String, String> p, User me) {
        Item it = own(num(p, "aid"), need(me), 1);
        long status = num(p, "status");
        if (status == -1) items.remove(it.fileID);
        else if (status == 0 || status == 1) save(it, p);
        else throw new Fail("不支持的状态");
        return map("aid", it.fileID, "status", status);
    }
    /** darft 1: one of the user's drafts; otherwise a published work or one of the user's. */
    Object creativeInfo(Map<String, String> p, User me) {
        Item it = item(num(p, "aid"));
        boolean mine = me != null && it.uid == me.uid;
        if (it.style != 1 || ("1".equals(str(p, "darft")) ? !mine || it.status != 0 : !mine && it.status != 1)) throw new Fail("内容不存在");
        return view(it, me);
    }
    /** type 1 articles, 2 trends, of uid (the logged-in user when not sent); published ones (drafts are in getMyDarft), and with scene 1 the user's own ones awaiting review or rejected (status 5) too. */
    Object userCreative(Map<String, String> p, User me) {
        long uid = num(p, "uid") > 0 ? num(p, "uid") : need(me).uid, type = num(p, "type");
        boolean own = "1".equals(str(p, "scene")) && me != null && me.uid == uid;
        Predicate<Item> unpublished = i -> own && (i.status == 5 || i.review) && work(type, 0).test(i);
        return views(page(items(creative(type, 0).or(unpublished).and(i -> i.uid == uid), NEWEST), p, i -> i.fileID), me);
    }

    // ---- interactions ----

    /** followUid may list several uids, comma-separated; status 1 follows, 0 unfollows. */
    Object follow(Map<String, String> p, User me) {
        need(me);
        boolean on = num(p, "status") == 1;
        for (String s : str(p, "followUid").split(",")) {
            User u = users.get(parse(s));
            if (u == null || u == me) throw new Fail("用户不存在");
            setLink(FOLLOW, me.uid, u.uid, on);
        }
        return map("followUid", str(p, "followUid"), "isFollow", on ? 1 : 0);
    }
    /** A TopicBean: follow and discuss count followers and published posts, as the app shows them ("N 关注 M 观点"). */
    JsonObject topicView(Topic t, User me) {
        JsonObject o = out.toJsonTree(t).getAsJsonObject();
        boolean follows = me != null && link(TOPIC, me.uid, t.id) != null;
        List<Item> posts = items(creative(0, t.id), NEWEST);
        o.addProperty("initTopicFollow", String.valueOf(links(TOPIC, l -> l.target == t.id).size()));
        o.addProperty("initTopicCount", String.valueOf(posts.size()));
        o.addProperty("follow", links(TOPIC, l -> l.target == t.id).size());
        o.addProperty("isFollow", follows);
        o.addProperty("isDiscuss", me != null && posts.stream().anyMatch(i -> i.uid == me.uid));
        o.addProperty("discuss", String.valueOf(posts.size()));
        o.addProperty("selected", false);
        return o;
    }
    Topic topic(Map<String, String> p) { Topic t = topics.get(num(p, "topicID")); if (t == null) throw new Fail("话题不存在"); return t; }
    /** type 1 follows, 0 unfollows. */
    Object followTopic(Map<String, String> p, User me) {
        Topic t = topic(p);
        setLink(TOPIC, need(me).uid, t.id, num(p, "type") == 1);
        return topicView(t, me);
    }
    Object topicListFixed(Map<String, String> p, User me) {
        return page(new ArrayList<>(topics.values()), p, t -> t.id).stream().map(t -> topicView(t, me)).collect(Collectors.toList());
    }
    Object topicInfo(Map<String, String> p, User me) { return topicView(topic(p), me); }
    Object myTopicFollow(Map<String, String> p, User me) {
        List<Topic> mine = links(TOPIC, l -> l.uid == need(me).uid).stream().map(l -> topics.get(l.target)).filter(Objects::nonNull).collect(Collectors.toList());
        return page(mine, p, t -> t.id).stream().map(t -> topicView(t, me)).collect(Collectors.toList());
    }
    /** The users the viewer follows, newest follow first; a row is both a FollowFeedUserInfo and a FollowerBean (id, the cursor, is the follow's). */
    Object myFollowList(Map<String, String> p, User me) {
        List<Link> mine = page(links(FOLLOW, l -> l.uid == need(me).uid), p, l -> l.id);
        List<Map<String, Object>> r = new ArrayList<>();
        for (Link l : mine) {
            Map<String, Object> row = userInfo(users.get(l.target), me);
            row.put("id", l.id); row.put("followUid", l.target);
            r.add(row);
        }
        return r;
    }
    /** The users who follow the viewer, newest follow first; rows as myFollowList's, followUid the follower. */
    Object followers(Map<String, String> p, User me) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Link l : page(links(FOLLOW, l -> l.target == need(me).uid), p, l -> l.id)) {
            Map<String, Object> row = userInfo(users.get(l.uid), me);
            row.put("id", l.id); row.put("followUid", l.uid);
            r.add(row);
        }
        return r;
    }
    /** interactType 1 history, 2 likes, 3 collects; type 0 articles, 1 official copy, 2 creative works; newest first. */
    Object interactList(Map<String, String> p, User me) {
        int kind = (int) num(p, "interactType");
        long type = num(p, "type");
        List<Item> r = links(kind, l -> l.uid == need(me).uid).stream().map(l -> items.get(l.target))
            .filter(i -> i != null && family(i) == type).collect(Collectors.toList());
        return views(page(r, p, i -> i.fileID), me);
    }
    Object stat(Item it, User me) {
        return map("countClick", it.countClick, "countCollect", it.countCollect, "countDiscuss", comments.stream().filter(c -> c.aid == it.fileID).count(),
            "countPraise", it.countPraise, "countShare", it.countShare, "id", it.fileID,
            "isCollect", me != null && link(COLLECT, me.uid, it.fileID) != null, "isPraise", me != null && link(LIKE, me.uid, it.fileID) != null);
    }
    void countView(Item it, User me) {
        List<Link> history = me == null ? List.of() : links(HISTORY, l -> l.uid == me.uid);
        if (!history.isEmpty() && history.get(0).target == it.fileID) return;
        it.countClick++;
        if (me != null) setLink(HISTORY, me.uid, it.fileID, true);
    }
    /** Opening an item counts a view (not again while it is the viewer's latest) and puts it in the viewer's history. */
    Object articleStat(Map<String, String> p, User me) {
        Item it = item(num(p, "aid"));
        countView(it, me);
        return stat(it, me);
    }
    boolean mark(Item it, int kind, User me, boolean on) { return setLink(kind, need(me).uid, it.fileID, on); }
    /** eventType 4 like, 5 unlike, 6 collect, 7 uncollect, 8 share, 0 view; type 3 is a comment (like / unlike), others an item. */
    Object subEvent(Map<String, String> p, User me) {
        int event = (int) num(p, "eventType");
        if ("3".equals(str(p, "type"))) {
            Comment c = comments.stream().filter(x -> x.commentID == num(p, "id")).findFirst().orElseThrow(() -> new Fail("评论不存在"));
            if (event == 4) c.praisedBy.add(need(me).uid); else if (event == 5) c.praisedBy.remove(need(me).uid); else throw new Fail("不支持的操作");
            return map("id", c.commentID, "countPraise", c.praisedBy.size());
        }
        Item it = item(num(p, "id"));
        switch (event) {
            case 4: if (mark(it, LIKE, me, true)) it.countPraise++; break;
            case 5: if (mark(it, LIKE, me, false)) it.countPraise--; break;
            case 6: if (mark(it, COLLECT, me, true)) it.countCollect++; break;
            case 7: if (mark(it, COLLECT, me, false)) it.countCollect--; break;
            case 8: it.countShare++; break;
            case 0: countView(it, me); break;
            default: throw new Fail("不支持的操作");
        }
        return stat(it, me);
    }
    /** Points per seed scoreRules (type: points, daily maximum); score is what this event earned, finishScores today's total of that type. */
    Object scoreEvent(Map<String, String> p, User me) {
        need(me);
        int[] rule = scoreRules.getOrDefault(str(p, "type"), new int[] {0, 0});
        String key = me.uid + "/" + str(p, "type") + "/" + date(System.currentTimeMillis(), "yyyyMMdd");
        int done = scoresToday.getOrDefault(key, 0), got = Math.max(0, Math.min(rule[0], rule[1] - done));
        scoresToday.put(key, done + got);
        me.score += got;
        return map("uid", String.valueOf(me.uid), "score", String.valueOf(got), "maxScore", String.valueOf(rule[1]), "finishScores", String.valueOf(done + got));
    }
    Map<String, String> note(Map<String, String> p, User me) {
        Map<String, String> n = new LinkedHashMap<>(p);
        n.put("uid", me == null ? "" : String.valueOf(me.uid)); n.put("time", now());
        return n;
    }
    /** Kept for the editors (Server.reports()). */
    Object report(Map<String, String> p, User me) {
        if (num(p, "originID") == 0) throw new Fail("举报对象不存在");
        reports.add(note(p, me));
        return map();
    }
    /** Kept for the editors (Server.feedbacks()). */
    Object feedback(Map<String, String> p, User me) {
        if (str(p, "content").trim().isEmpty()) throw new Fail("请输入反馈内容");
        feedbacks.add(note(p, me));
        return map();
    }
    Object collect(Map<String, String> p, User me) {
        Item it = item(num(p, "id"));
        if (mark(it, COLLECT, me, true)) it.countCollect++;
        return stat(it, me);
    }
    /** id is a collected link of the user's, or else a collected item. */
    Object uncollect(Map<String, String> p, User me) {
        need(me);
        if (collectUrls.removeIf(c -> c.id == num(p, "id") && c.uid == me.uid)) return map("id", num(p, "id"));
        Item it = item(num(p, "id"));
        if (mark(it, COLLECT, me, false)) it.countCollect--;
        return stat(it, me);
    }
    Object collectUrl(Map<String, String> p, User me) {
        need(me);
        CollectUrl c = new CollectUrl();
        c.id = (int) nextId++; c.uid = me.uid; c.name = str(p, "name"); c.link = str(p, "link");
        c.order = (int) collectUrls.stream().filter(x -> x.uid == me.uid).count() + 1;
        collectUrls.add(c);
        return c;
    }

    // ---- comments ----

    /** A CommentInfo: commentUid / commentUser* is the writer, replyUid / replyUser* the user it answers (toUid). */
    Map<String, Object> commentView(Comment c, User me, boolean withReplies) {
        User w = users.getOrDefault(c.uid, new User()), to = users.getOrDefault(c.toUid, new User());
        List<Comment> replies = thread(c.commentID);
        Map<String, Object> m = map("commentID", c.commentID, "countReply", (long) replies.size(), "commentUid", c.uid, "replyUid", c.toUid,
            "commentUserAvatar", w.avatar, "commentUserNickName", w.nickName, "replyUserNickName", to.nickName, "replyUserAvatar", to.avatar,
            "content", c.content, "parentID", c.parentID, "countDiscuss", replies.size(), "countPraise", c.praisedBy.size(),
            "createTime", c.createTime, "gid", c.gid, "isPraise", me != null && c.praisedBy.contains(me.uid), "showHD", 0, "status", c.status,
            "commentUserInfo", userInfo(w, me), "aid", c.aid);
        if (withReplies) m.put("replyList", replies.stream().limit(3).map(r -> commentView(r, me, false)).collect(Collectors.toList()));
        else m.put("replyList", List.of());
        return m;
    }
    List<Comment> thread(long root) {
        return comments.stream().filter(c -> c.gid == root && c.commentID != root).collect(Collectors.toList());
    }
    /** parentID 0 and grandParentID 0 comment on item aid; otherwise it answers comment parentID in the thread of root grandParentID. */
    Object submitComment(Map<String, String> p, User me) {
        need(me);
        Item it = item(num(p, "aid"));
        String content = str(p, "content").trim();
        if (content.isEmpty()) throw new Fail("请输入评论内容");
        long parent = num(p, "parentID");
        if (parent > 0 && comments.stream().noneMatch(c -> c.commentID == parent)) throw new Fail("评论不存在");
        Comment c = new Comment();
        c.commentID = nextId++; c.aid = it.fileID; c.uid = me.uid; c.toUid = num(p, "toUid"); c.parentID = parent; c.type = family(it);
        c.gid = num(p, "grandParentID") > 0 ? num(p, "grandParentID") : parent > 0 ? parent : c.commentID;
        c.content = content; c.createTime = now();
        comments.add(c);
        return commentView(c, me, false);
    }
    /** parentID 0: the item's comments with their first replies; else the replies in that comment's thread. sortType 1 most liked first, else newest first. */
    Object commentList(Map<String, String> p, User me) {
        long aid = num(p, "aid"), parent = num(p, "parentID");
        Comparator<Comment> newest = Comparator.comparing((Comment c) -> c.createTime).thenComparingLong(c -> c.commentID).reversed();
        Comparator<Comment> order = num(p, "sortType") == 1 ? Comparator.comparingInt((Comment c) -> c.praisedBy.size()).reversed().thenComparing(newest) : newest;
        List<Comment> list = (parent == 0 ? comments.stream().filter(c -> c.aid == aid && c.gid == c.commentID) : thread(parent).stream())
            .sorted(order).collect(Collectors.toList());
        return map("list", page(list, p, c -> c.commentID).stream().map(c -> commentView(c, me, parent == 0)).collect(Collectors.toList()),
            "audioList", List.of());
    }
    /** The user's comments as FollowFeedEntity rows: aid, title, author, sourceType (0/1/2) and articleType of the item commented on. */
    Object myCommentList(Map<String, String> p, User me) {
        List<Comment> mine = comments.stream().filter(c -> c.uid == need(me).uid)
            .sorted(Comparator.comparing((Comment c) -> c.createTime).thenComparingLong(c -> c.commentID).reversed()).collect(Collectors.toList());
        List<JsonObject> r = new ArrayList<>();
        for (Comment c : page(mine, p, c -> c.commentID)) {
            Item it = items.get(c.aid);
            JsonObject o = out.toJsonTree(new Item()).getAsJsonObject();
            o.addProperty("commentID", c.commentID); o.addProperty("fileID", c.commentID); o.addProperty("aid", c.aid);
            o.addProperty("content", c.content); o.addProperty("createTime", c.createTime); o.addProperty("status", c.status);
            o.addProperty("nickName", me.nickName); o.addProperty("avatar", me.avatar); o.addProperty("sourceType", c.type);
            if (it != null) {
                User owner = users.get(it.uid);
                o.addProperty("title", !it.title.isEmpty() ? it.title : !it.summary.isEmpty() ? it.summary : plain(it.content));
                o.addProperty("author", it.style == 1 && owner != null ? owner.nickName : it.author);
                o.addProperty("articleType", it.type);
            }
            r.add(o);
        }
        return r;
    }
    /** Deleting a first-level comment deletes its thread too. */
    Object deleteComment(Map<String, String> p, User me) {
        long id = num(p, "commentID");
        Comment c = comments.stream().filter(x -> x.commentID == id && x.uid == need(me).uid).findFirst().orElseThrow(() -> new Fail("评论不存在"));
        comments.removeIf(x -> x == c || (c.gid == c.commentID && x.gid == c.commentID));
        return map("commentID", id);
    }

    // ---- uploads, config ----

    /** Fresh credentials per call; the secret goes out as each character's code plus one, joined by "-". */
    Object ossToken(Map<String, String> p, User me) {
        String key = "AK" + token(), secret = token();
        accessKeys.add(key);
        String encoded = secret.chars().mapToObj(c -> String.valueOf(c + 1)).collect(Collectors.joining("-"));
        String root = base.substring(0, base.length() - 1);
        return map("accessKeyId", key, "accessKeySecret", encoded, "bucket", BUCKET, "endpoint", root, "stsToken", token(),
            "uploadDir", "upload/" + date(System.currentTimeMillis(), "yyyyMMdd") + "/", "uploadFile", token(), "webRoot", root + "/" + BUCKET);
    }
    /** A PutObject of the OBS client: path-style (/bucket/key), signed with an access key this server gave out. */
    boolean putObject(String path, String authorization, byte[] body) {
        // Only path-style requests with a V2-style "AWS " Authorization header are accepted here.
        // The public OBS and S3 services also take virtual-hosted-style addresses, where the
        // bucket is in the host name, and other signature schemes.
        if (!path.startsWith("/" + BUCKET + "/") || authorization == null || !authorization.startsWith("AWS ")) return false;
        // Only the access key id between "AWS " and the colon is looked up. The signature after
        // the colon is never recomputed or compared, unlike OBS and S3, which reject a request
        // whose signature does not match the secret key.
        if (!accessKeys.contains(authorization.substring(4, Math.max(4, authorization.indexOf(':'))))) return false;
        objects.put(path, body);
        return true;
    }
    String version() { return config.getAsJsonObject("version").get("version").getAsString(); }
    String updatePath() { return "download/update-" + version() + ".apk"; }
    Object appConfig(Map<String, String> p, User me) {
        JsonObject c = config.deepCopy();
        c.remove("pages");
        JsonObject policy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : config.getAsJsonObject("pages").entrySet())
            policy.add(e.getKey(), out.toJsonTree(map("title", e.getValue().getAsJsonObject().get("title").getAsString(), "content", base + "site/" + e.getKey())));
        c.add("policy", policy);
        c.getAsJsonObject("version").addProperty("downloadUrl", base + updatePath());
        return c;
    }
    /** The agreement pages behind the policy URLs of getAppConfig. */
    String page(String name) {
        JsonObject page = config.getAsJsonObject("pages").getAsJsonObject(name);
        if (page == null) return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.get("title").getAsString() + "</title></head><body><h1>"
            + page.get("title").getAsString() + "</h1><p>" + page.get("text").getAsString() + "</p></body></html>";
    }
}
