/*
 * Stand-in for the news app's own API servers (the hosts written in NewsApi, UserApi, ADApi, ApiConfig
 * and a few activities). It is not that service: a small in-memory server that answers every endpoint
 * the app calls, with the JSON shapes the app's beans parse, computed from a state seeded from
 * data.json and changed by the app's writes. The app's https API hosts are mapped to 127.0.0.1 by
 * stubs/hosts and answered on port 443 with the self-signed server.jks; the JVM's HTTP proxy setting
 * brings its plain http requests (images) here too. A request is routed by path alone; images named
 * by the data are served from img/.
 * Verification codes are printed to standard output instead of being sent by SMS.
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads data.json into in-memory maps of articles, subjects, users and comments, then answers
 * plain HTTP on the given port and HTTPS on 443 with one shared handler. Each request's query
 * string, form, JSON or multipart body is merged into one parameter map. Image files and uploaded
 * avatars come back as bytes; any other path is dispatched by the segment after "/ttapi/" to route
 * and then userRoute, which answer JSON carrying "ok" and "msg". Readers are keyed by user id for
 * a known token, or by the raw token otherwise. Per-reader id sets in marks make repeated votes,
 * likes and reports fail and keep list from repeating items already delivered. Dispatch runs
 * synchronized on the instance, so the shared maps serve one request at a time.
 */
public class NewsServer {

    /** Where the pictures, the videos and the uploaded avatars are found: under any host. */
    static final String IMG = "http://img.news-service.example/img/";
    static final String VIDEO = "http://img.news-service.example/video/";
    static final String AVATAR = "http://img.news-service.example/avatar/";

    static final String END = "已经没有内容了";

    private static NewsServer instance;

    private final File dir;
    private final long now = System.currentTimeMillis() / 1000;
    private final Random random = new Random();
    private final JSONObject data;
    private final Map<Integer, JSONObject> articles = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> subjects = new HashMap<>();
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final List<JSONObject> comments = new ArrayList<>();
    /** Per reader ("u<user id>", or "t<token>" for an unknown token): named sets of ids, e.g. "delivered:1", "read". */
    private final Map<String, Set<Integer>> marks = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> pushSwitch = new HashMap<>();
    private final Map<Integer, byte[]> avatars = new HashMap<>();
    /** Recorded only: nothing in the app reads them back. */
    private final List<JSONObject> reports = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private int nextUser;
    private int nextComment;

    NewsServer(File dir) throws IOException, JSONException {
        this.dir = dir;
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
        for (JSONObject a : objects(data.getJSONArray("articles"))) {
            articles.put(a.getInt("Id"), a);
        }
        for (JSONObject s : objects(data.getJSONArray("subjects"))) {
            subjects.put(s.getInt("Id"), s);
        }
        for (JSONObject u : objects(data.getJSONArray("users"))) {
            u.put("TokenType", "1");
            users.put(u.getInt("Id"), u);
            nextUser = Math.max(nextUser, u.getInt("Id"));
        }
        for (JSONObject c : objects(data.getJSONArray("comments"))) {
            JSONObject target = comment(c.optInt("Target"));
            c.put("Top", target == null ? 0 : target.optInt("Top") > 0 ? target.optInt("Top") : target.getInt("Id"));
            c.put("Time", now - c.optLong("Age") * 60);
            comments.add(c);
            nextComment = Math.max(nextComment, c.getInt("Id"));
        }
    }

    /** Starts the server on port (http) and on 443 (https, when it can be bound); later calls do nothing. */
    public static synchronized void start(int port) {
        if (instance != null) {
            return;
        }
        try {
            NewsServer server = new NewsServer(new File("stubs/newsserver"));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", server::handle);
            http.start();
            try {
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(server.sslContext()));
                https.createContext("/", server::handle);
                https.start();
            } catch (Exception e) {
                // no https: 443 is taken, or not open to this user
            }
            instance = server;
            System.out.println("[newsserver] listening on 127.0.0.1:" + port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("news server cannot start", e);
        }
    }

    public static void main(String[] args) {
        start(Integer.parseInt(args[0]));
    }

    private SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(dir, "server.jks"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] parts = path.split("/");
            String last = parts.length > 0 ? parts[parts.length - 1] : "";
            if (path.startsWith("/img/") && last.matches("[\\w-]+\\.png") && new File(dir, "img/" + last).isFile()) {
                send(ex, 200, "image/png", Files.readAllBytes(new File(dir, "img/" + last).toPath()));
                return;
            }
            if (path.startsWith("/video/")) {
                // Every /video/ path gets status 200 with no body, so a player receives no media
                // at all, whereas a real video host returns the file's bytes.
                send(ex, 200, "video/mp4", new byte[0]);
                return;
            }
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] upload = null;
            if (type.startsWith("multipart/form-data")) {
                upload = multipart(body, type.substring(type.indexOf("boundary=") + 9), q);
            } else if (type.startsWith("application/json") && body.length > 0) {
                JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
                    String key = keys.next();
                    q.put(key, json.getString(key));
                }
            } else if (body.length > 0) {
                q.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                if (path.startsWith("/avatar/") && avatars.containsKey(num(last))) {
                    send(ex, 200, "image/png", avatars.get(num(last)));
                    return;
                }
                int ttapi = path.indexOf("/ttapi/");
                String name = ttapi < 0 ? "" : path.substring(ttapi + 7).replaceAll("/+$", "");
                JSONObject answer = route(name, q, upload);
                send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
                        String.valueOf(answer == null ? fail("没有这个接口: " + name) : answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", fail(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** Puts the text parts of a multipart body into q and returns the bytes of its file part. */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> q) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (headers.contains("filename=")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.find()) {
                q.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    // ---------------------------------------------------------------- routes

    private JSONObject route(String name, Map<String, String> q, byte[] upload) throws JSONException {
        JSONObject user = tokens.get(q.getOrDefault("token", q.get("UserToken")));
        String who = user != null ? "u" + user.getInt("Id") : "t" + q.get("token");
        int id = num(q.get("id"));
        int page = Math.max(1, num(q.get("p")));
        if (name.startsWith("Log_") || name.equals("Notify")) {
            logs.add(name + " " + q);
            return ok("");
        }
        switch (name) {
        case "CheckClientCfg":
            return ok("").put("client_cfg", data.getJSONObject("client_cfg"));
        case "ChannelList":
            return ok("").put("Data", data.getJSONArray("channels"));
        case "List":
            return list(who, num(q.get("channelId")), num(q.get("type")), q.getOrDefault("timestamp", "0"));
        case "EssenceArticleList":
            return items(ok(""), find(a -> a.optBoolean("Essence") && !mark(who, "uninterested").contains(a.optInt("Id"))), who);
        case "SearchTag":
            return search(who, q.getOrDefault("tag", ""), page);
        case "DialogTips":
            return tips(who);
        case "getsubjectarticlelist":
        case "GetSubjectArticleListById":
            return subject(who, id, name.startsWith("Get"));
        case "GetMoreRelation":
            return ok("").put("Data", relevant(page(popular(), page, 5)));
        case "Detailed":
        case "EssenceDetailed":
        case "NoticeDetailed":
        case "VoteDetailed":
            return detail(who, name, id, num(q.get("subjectid")), q.containsKey("count") ? num(q.get("count")) : 5);
        case "OptArt":
            return once(who, "opt", id, articles.get(id), num(q.get("opt")) == 1 ? "Ding" : "Step");
        case "ShareArt":
            return bump(articles.get(id), "Share", 1);
        case "PublishVote":
            return vote(who, id, num(q.get("feedbackid")));
        case "MoreArtCmtList":
            return replies(c -> c.optInt("Article") == id, page, true);
        case "CommentDetail":
            return comment(id) == null ? fail("评论不存在") : replies(c -> c.optInt("Id") == id, 1, true);
        case "ArtCmtReplyList":
            return replies(c -> c.optInt("Top") == id || c.optInt("Target") == id, page, false);
        case "DingArtCmt":
            return once(who, "ding", id, comment(id), "Ding");
        case "PublishArtCmt":
            return publish(user, num(q.get("targetid")), num(q.get("type")), q.getOrDefault("content", "").trim());
        case "Uninterested":
        case "CollectContent":
            if (!articles.containsKey(id)) {
                return fail("内容不存在");
            }
            mark(who, name.equals("Uninterested") ? "uninterested" : "collect").add(id);
            return ok("");
        case "RemoveCollection":
            for (String each : q.getOrDefault("id_list", "").split("[,|]")) {
                mark(who, "collect").remove(num(each));
            }
            return ok("");
        case "ReportAccusation":
            return report(who, q);
        case "MerlinAdList":
            return ads("list");
        case "MerlinSplashAdList":
            return ads("splash");
        case "MerlinDetailAdList":
            return ads("detail_big");
        case "MerlinDetailCurrentAdList":
            return ads("detail_small");
        case "NoticeConfig":
            return ok(pushSwitch.getOrDefault(q.get("DeviceToken"), data.getString("pullMode")));
        case "UpdateNotice":
            pushSwitch.put(q.get("DeviceToken"), q.get("Switch"));
            return ok("");
        default:
            return userRoute(name, q, user, page, upload);
        }
    }

    private JSONObject userRoute(String name, Map<String, String> q, JSONObject user, int page, byte[] upload) throws JSONException {
        String mobile = q.getOrDefault("mobile", "");
        JSONObject owner = find(users.values(), u -> mobile.equals(u.optString("Mobile")));
        switch (name) {
        case "UserCreate":
            return login(newUser("0", "游客"));
        case "checkMobileExist":
            return ok(owner == null ? "" : "手机号已被注册！").put("flag", owner == null ? "0" : "1");
        case "IdentifyingCode":
            if (!mobile.matches("1\\d{10}")) {
                return fail("手机号格式不正确");
            }
            codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
            System.out.println("[newsserver] 验证码 " + mobile + ": " + codes.get(mobile));
            return ok("验证码已发送");
        case "Reg":
        case "ReSetPwd":
            String password = q.getOrDefault(name.equals("Reg") ? "password" : "newpassword", "");
            if (codes.get(mobile) == null || !codes.get(mobile).equals(q.get("code"))) {
                return fail("验证码错误");
            }
            if (password.isEmpty() || owner == null && name.equals("ReSetPwd")) {
                return fail(password.isEmpty() ? "密码不能为空" : "该手机号未注册");
            }
            codes.remove(mobile);
            // the app's forgotten-password screen also sends its new password through Reg
            if (owner == null) {
                owner = newUser("1", "用户" + mobile.substring(mobile.length() - 4)).put("Mobile", mobile);
            }
            return login(owner.put("Password", password));
        case "Login":
            return owner != null && owner.optString("Password").equals(q.get("password")) ? login(owner) : fail("手机号或密码错误");
        case "PlatformLogin":
            String platform = q.get("type") + ":" + q.get("pid");
            JSONObject linked = find(users.values(), u -> platform.equals(u.optString("Platform")));
            if (linked == null) {
                linked = newUser("1", q.getOrDefault("pnickname", "")).put("Platform", platform).put("Icon", q.getOrDefault("picon", ""));
            }
            return login(linked);
        default:
            break;
        }
        if (user == null) {
            return name.matches("Logout|UpdateNickName|UpdateSignature|UpdateAvatar|MsgList|SysMsgList|MyCmtList|DelArtCmt")
                    ? fail("请先登录") : null;
        }
        switch (name) {
        case "Logout":
            tokens.remove(user.optString("Token"));
            user.remove("Token");
            return ok("");
        case "UpdateNickName":
        case "UpdateSignature":
            String value = q.getOrDefault(name.equals("UpdateNickName") ? "newnickname" : "newsignature", "").trim();
            if (value.isEmpty() && name.equals("UpdateNickName")) {
                return fail("昵称不能为空");
            }
            user.put(name.equals("UpdateNickName") ? "NickName" : "Signature", value);
            return ok("").put("loginUserInfo", userInfo(user));
        case "UpdateAvatar":
            if (upload == null || upload.length == 0) {
                return fail("没有收到头像");
            }
            avatars.put(user.getInt("Id"), upload);
            user.put("Icon", AVATAR + user.getInt("Id") + "?n=" + upload.length);
            return ok("").put("loginUserInfo", userInfo(user));
        case "MsgList":
            return messages(user, page);
        case "SysMsgList":
            return ok("").put("Data", page > 1 ? new JSONArray() : new JSONArray().put(new JSONObject()
                    .put("UserName", "系统通知").put("Content", data.getJSONObject("tips").getString("Content")).put("CreateTime", now)));
        case "MyCmtList":
            return replies(c -> c.optInt("User") == user.optInt("Id"), page, true);
        case "DelArtCmt":
            JSONObject c = comment(num(q.get("id")));
            if (c == null || c.optInt("User") != user.getInt("Id")) {
                return fail("只能删除自己的评论");
            }
            comments.remove(c);
            return ok("删除成功");
        default:
            return null;
        }
    }

    // ---------------------------------------------------------------- news

    /**
     * A page of a channel. Type 1 with timestamp 0 starts over from the newest; type 1 otherwise goes on
     * with items older than timestamp; type 2 (pull down) brings items this reader has not been given
     * yet. The next timestamp is the oldest publish time handed out.
     */
    private JSONObject list(String who, int channel, int type, String timestamp) throws JSONException {
        Set<Integer> delivered = mark(who, "delivered:" + channel);
        long before = lnum(timestamp);
        if (type != 2 && before <= 0) {
            delivered.clear();
        }
        List<JSONObject> page = find(a -> a.optInt("Channel") == channel && !a.optBoolean("Essence")
                && !delivered.contains(a.optInt("Id")) && !mark(who, "uninterested").contains(a.optInt("Id"))
                && (type == 2 || before <= 0 || time(a) <= before));
        page = page.subList(0, Math.min(6, page.size()));
        long next = before;
        for (JSONObject a : page) {
            delivered.add(a.getInt("Id"));
            next = next <= 0 ? time(a) : Math.min(next, time(a));
        }
        return items(ok(page.isEmpty() ? END : ""), page, who).put("type", type).put("timestamp", String.valueOf(next));
    }

    private JSONObject search(String who, String tag, int page) throws JSONException {
        List<JSONObject> found = find(a -> !tag.isEmpty() && !mark(who, "uninterested").contains(a.optInt("Id"))
                && (a.optString("Title").contains(tag) || strings(a.optJSONArray("Tags")).contains(tag)));
        return items(ok(""), page(found, page, 10), who);
    }

    /** The main-screen notice: shown ("type" 1) the first time a reader asks, "0" after that. */
    private JSONObject tips(String who) throws JSONException {
        JSONObject tips = data.getJSONObject("tips");
        boolean first = mark(who, "tips").add(1);
        List<JSONObject> news = new ArrayList<>();
        for (int id : ints(tips.getJSONArray("News"))) {
            news.add(articles.get(id));
        }
        return items(ok(""), news, who).put("type", first ? "1" : "0").put("content", tips.getString("Content"));
    }

    private JSONObject subject(String who, int id, boolean withSubject) throws JSONException {
        JSONObject subject = subjects.get(id);
        if (subject == null) {
            return fail("专题不存在");
        }
        List<JSONObject> news = new ArrayList<>();
        for (int each : ints(subject.getJSONArray("Articles"))) {
            news.add(articles.get(each));
        }
        JSONObject answer = items(ok(""), news, who);
        if (withSubject) {
            answer.put("Data", new JSONObject().put("Id", id).put("SubjectName", subject.getString("Name"))
                    .put("SubjectImage", IMG + subject.getString("Image")).put("list", answer.getJSONArray("content_list")));
        }
        return answer;
    }

    /** The most talked-about articles first ("大家都在看"). */
    private List<JSONObject> popular() {
        List<JSONObject> all = find(a -> a.optInt("Type", 11) == 11 && !a.optBoolean("Essence"));
        all.sort(Comparator.comparingInt((JSONObject a) -> -(a.optInt("Ding") + a.optInt("Share") + count(c -> c.optInt("Article") == a.optInt("Id")))));
        return all;
    }

    private JSONObject detail(String who, String name, int id, int subjectId, int hot) throws JSONException {
        JSONObject a = articles.get(id);
        if (a == null || a.optBoolean("Essence") != name.equals("EssenceDetailed") || name.equals("VoteDetailed") && !a.has("Vote")) {
            return fail("内容不存在");
        }
        mark(who, "read").add(id);
        JSONObject d = item(a, who);
        StringBuilder body = new StringBuilder();
        JSONArray contents = new JSONArray();
        JSONArray images = new JSONArray();
        JSONArray parts = a.optJSONArray("Body") == null ? new JSONArray() : a.getJSONArray("Body");
        for (int i = 0; i < parts.length(); i++) {
            JSONObject img = parts.optJSONObject(i);
            if (img == null) {
                body.append("<p>").append(parts.getString(i)).append("</p>");
            } else {
                // the page puts image n (ContentList n) in the element with id "img_n"
                int n = contents.length();
                body.append("<div class=\"img-box\"><img class=\"content-img\" id=\"img_").append(n).append("\" data-index=\"").append(n)
                        .append("\" src=\"Content/Images/loadpic.png\" /><p class=\"img-text\">").append(img.optString("Text")).append("</p></div>");
                contents.put(new JSONObject().put("Img", IMG + img.getString("Img")));
                images.put(new JSONObject().put("Url", IMG + img.getString("Img")).put("Text", img.optString("Text")));
            }
        }
        JSONArray tags = new JSONArray();
        for (String tag : strings(a.optJSONArray("Tags"))) {
            tags.put(new JSONObject().put("Id", 0).put("Name", tag).put("PicList", new JSONArray()));
        }
        List<Integer> inSubject = subjects.containsKey(subjectId) ? ints(subjects.get(subjectId).getJSONArray("Articles")) : null;
        Set<String> mine = new HashSet<>(strings(a.optJSONArray("Tags")));
        List<JSONObject> related = find(r -> r != a && r.optInt("Type", 11) == 11 && !r.optBoolean("Essence") && (inSubject != null
                ? inSubject.contains(r.optInt("Id")) : strings(r.optJSONArray("Tags")).stream().anyMatch(mine::contains)));
        List<JSONObject> thread = sorted(c -> c.optInt("Article") == id && c.optInt("Target") == 0, true);
        thread.sort(Comparator.comparingInt((JSONObject c) -> -c.optInt("Ding")));
        JSONArray hotReplies = new JSONArray();
        for (JSONObject c : thread.subList(0, Math.min(hot, thread.size()))) {
            hotReplies.put(reply(c));
        }
        JSONArray votes = new JSONArray();
        for (JSONObject v : objects(a.optJSONArray("Vote") == null ? new JSONArray() : a.getJSONArray("Vote"))) {
            votes.put(new JSONObject(v.toString()).put("TTArticleID", id).put("Sort", votes.length() + 1));
        }
        d.put("OriginalContent", body.toString()).put("SourcePicUrl", IMG + "logo.png")
                .put("DingNum", a.optInt("Ding")).put("StepNum", a.optInt("Step"))
                .put("ContentList", contents).put("ImageList", images)
                .put("RelatedList", new JSONArray().put(new JSONObject().put("Type", 1).put("List", tags))
                        .put(new JSONObject().put("Type", 2).put("List", relevant(related.subList(0, Math.min(4, related.size()))))))
                .put("HotReplies", hotReplies).put("VoteList", votes);
        return ok("").put("Data", d);
    }

    private JSONObject vote(String who, int id, int option) throws JSONException {
        JSONObject a = articles.get(id);
        JSONObject chosen = a == null ? null : find(objects(a.optJSONArray("Vote") == null ? new JSONArray() : a.getJSONArray("Vote")),
                v -> v.optInt("Id") == option);
        if (chosen == null) {
            return fail("投票项不存在");
        }
        if (!mark(who, "vote").add(id)) {
            return fail("您已经投过票了");
        }
        bump(chosen, "SupportNum", 1);
        return ok("投票成功").put("VoteList", a.getJSONArray("Vote"));
    }

    private JSONObject report(String who, Map<String, String> q) throws JSONException {
        int target = num(q.get("target_id"));
        if (!mark(who, "report:" + q.get("target_type")).add(target)) {
            return fail("您已经举报过该内容");
        }
        reports.add(new JSONObject(q).put("who", who));
        return ok("举报成功");
    }

    private JSONObject ads(String place) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject ad : objects(data.getJSONArray("ads"))) {
            if (ad.getString("Place").equals(place)) {
                JSONObject copy = new JSONObject(ad.toString());
                JSONArray images = new JSONArray();
                for (String image : strings(ad.getJSONArray("Images"))) {
                    images.put(IMG + image);
                }
                list.put(copy.put("Images", images));
            }
        }
        return ok("").put("adContent_list", list);
    }

    /** The list-item JSON of an article, as NewsBean.parse reads it; an essence item names no source (SourceType 0). */
    private JSONObject item(JSONObject a, String who) throws JSONException {
        int id = a.getInt("Id");
        boolean essence = a.optBoolean("Essence");
        boolean publisher = a.has("Publisher");
        JSONObject subject = subjects.get(a.optInt("Subject"));
        JSONArray pics = new JSONArray();
        for (String pic : strings(a.optJSONArray("Pics"))) {
            pics.put(IMG + pic);
        }
        JSONArray videos = new JSONArray();
        for (String video : strings(a.optJSONArray("Videos"))) {
            videos.put(VIDEO + video);
        }
        String from = a.optString("From", a.optString("Publisher", ""));
        return new JSONObject().put("NewsId", id).put("Title", a.getString("Title"))
                .put("ContentType", a.optInt("Type", 11)).put("ViewType", a.optInt("View", 1))
                .put("CommentNum", count(c -> c.optInt("Article") == id)).put("ShareCount", a.optInt("Share"))
                .put("FromId", a.optInt("FromId")).put("FromName", essence ? JSONObject.NULL : a.optString("From", ""))
                .put("PublisherId", a.optInt("PublisherId")).put("PublisherName", a.optString("Publisher", ""))
                .put("PlatformId", a.optInt(publisher ? "PublisherId" : "FromId")).put("PlatformName", from)
                .put("Source", essence ? JSONObject.NULL : from).put("SourceType", publisher ? 1 : essence ? 0 : 2)
                .put("Source_url", a.optString("Url", "http://m.news.example/a/" + id))
                .put("IsLarge", a.optInt("Large")).put("Mark", a.optInt("Mark")).put("NewsAbstract", a.optString("Abstract", ""))
                .put("PublishTime", time(a)).put("ReadStatus", mark(who, "read").contains(id))
                .put("SubjectId", a.optInt("Subject")).put("SubjectName", subject == null ? "" : subject.getString("Name"))
                .put("PicList", pics).put("VideoUrls", videos);
    }

    private JSONObject items(JSONObject answer, List<JSONObject> news, String who) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject a : news) {
            list.put(item(a, who));
        }
        return answer.put("content_list", list);
    }

    private JSONArray relevant(List<JSONObject> news) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject a : news) {
            JSONArray pics = new JSONArray();
            for (String pic : strings(a.optJSONArray("Pics"))) {
                pics.put(IMG + pic);
            }
            list.put(new JSONObject().put("Id", a.getInt("Id")).put("Name", a.getString("Title")).put("PicList", pics));
        }
        return list;
    }

    /** The articles that pass test, newest first. */
    private List<JSONObject> find(Predicate<JSONObject> test) {
        List<JSONObject> found = articles.values().stream().filter(test).collect(Collectors.toList());
        found.sort(Comparator.comparingLong((JSONObject a) -> -time(a)));
        return found;
    }

    private long time(JSONObject a) {
        return now - a.optLong("Age") * 60;
    }

    // ---------------------------------------------------------------- comments

    private JSONObject publish(JSONObject user, int target, int type, String content) throws JSONException {
        if (user == null || "0".equals(user.optString("TokenType"))) {
            return fail("请先登录");
        }
        if (content.isEmpty()) {
            return fail("评论内容不能为空");
        }
        // type 21 (ConstantApi.REPLYNEWS): a comment on article target; 22 (REPLYCOMMENT): a reply to comment target
        JSONObject to = type == 22 ? comment(target) : null;
        int article = to != null ? to.getInt("Article") : target;
        if (type == 22 && to == null || !articles.containsKey(article)) {
            return fail(type == 22 ? "评论不存在" : "内容不存在");
        }
        JSONObject c = new JSONObject().put("Id", ++nextComment).put("Article", article).put("User", user.getInt("Id"))
                .put("Content", content).put("Time", System.currentTimeMillis() / 1000)
                .put("Target", to == null ? 0 : to.getInt("Id"))
                .put("Top", to == null ? 0 : to.optInt("Top") > 0 ? to.optInt("Top") : to.getInt("Id"));
        comments.add(c);
        return ok("评论成功").put("Data", reply(c));
    }

    /** A page of the comments that pass test, newest (or oldest) first, in the "Data" array. */
    private JSONObject replies(Predicate<JSONObject> test, int page, boolean newestFirst) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : page(sorted(test, newestFirst), page, 10)) {
            list.put(reply(c));
        }
        return ok("").put("Data", list);
    }

    /** Replies to the user's comments by others, as messages. */
    private JSONObject messages(JSONObject user, int page) throws JSONException {
        int me = user.getInt("Id");
        JSONArray list = new JSONArray();
        for (JSONObject c : page(sorted(c -> c.optInt("User") != me && comment(c.optInt("Target")) != null
                && comment(c.optInt("Target")).optInt("User") == me, true), page, 10)) {
            JSONObject from = users.get(c.optInt("User"));
            list.put(new JSONObject().put("ID", c.getInt("Id")).put("TopCommentId", c.getInt("Top"))
                    .put("TargetContent", comment(c.getInt("Target")).getString("Content"))
                    .put("UserName", from.optString("NickName")).put("UserIcon", icon(from))
                    .put("Content", c.getString("Content")).put("CreateTime", c.getLong("Time")));
        }
        return ok("").put("Data", list);
    }

    private JSONObject reply(JSONObject c) throws JSONException {
        JSONObject from = users.get(c.optInt("User"));
        JSONObject target = comment(c.optInt("Target"));
        JSONObject a = articles.get(c.optInt("Article"));
        int id = c.getInt("Id");
        return new JSONObject().put("Id", id).put("Content", c.getString("Content")).put("CreateTime", c.getLong("Time"))
                .put("DingCount", c.optInt("Ding")).put("CommentCount", count(r -> r.optInt("Target") == id || r.optInt("Top") == id))
                .put("PublisherName", from.optString("NickName")).put("PublisherIcon", icon(from))
                .put("ArticleId", a.getInt("Id")).put("ArticleTitle", a.getString("Title"))
                .put("TargetCommentId", c.optInt("Target")).put("TopTargetCommentId", c.optInt("Top"))
                .put("TargetUserName", target == null ? "" : users.get(target.optInt("User")).optString("NickName"));
    }

    private List<JSONObject> sorted(Predicate<JSONObject> test, boolean newestFirst) {
        List<JSONObject> found = comments.stream().filter(test).collect(Collectors.toList());
        found.sort(Comparator.comparingLong((JSONObject c) -> (newestFirst ? -1 : 1) * (c.optLong("Time") * 10000 + c.optInt("Id"))));
        return found;
    }

    private JSONObject comment(int id) {
        return find(comments, c -> c.optInt("Id") == id);
    }

    private int count(Predicate<JSONObject> test) {
        return (int) comments.stream().filter(test).count();
    }

    // ---------------------------------------------------------------- users

    private JSONObject newUser(String tokenType, String nick) throws JSONException {
        JSONObject u = new JSONObject().put("Id", ++nextUser).put("TokenType", tokenType)
                .put("NickName", nick.equals("游客") ? nick + nextUser : nick);
        users.put(nextUser, u);
        return u;
    }

    /** Signs u in: gives it a token (a fresh one after a logout) and answers with its loginUserInfo. */
    private JSONObject login(JSONObject u) throws JSONException {
        if (!u.has("Token")) {
            u.put("Token", UUID.randomUUID().toString().replace("-", ""));
        }
        tokens.put(u.getString("Token"), u);
        return ok("").put("loginUserInfo", userInfo(u));
    }

    private static JSONObject userInfo(JSONObject u) throws JSONException {
        return new JSONObject().put("Id", u.getInt("Id")).put("Token", u.getString("Token")).put("TokenType", u.getString("TokenType"))
                .put("NickName", u.optString("NickName")).put("Mobile", u.optString("Mobile")).put("Signature", u.optString("Signature"))
                .put("Icon", icon(u));
    }

    private static String icon(JSONObject u) {
        return u.optString("Icon", IMG + "avatar.png");
    }

    // ---------------------------------------------------------------- helpers

    private Set<Integer> mark(String who, String kind) {
        return marks.computeIfAbsent(who + "/" + kind, k -> new HashSet<>());
    }

    /** Counts field of target up once per reader and kind. */
    private JSONObject once(String who, String kind, int id, JSONObject target, String field) throws JSONException {
        if (target == null) {
            return fail("内容不存在");
        }
        return mark(who, kind).add(id) ? bump(target, field, 1) : fail("您已经操作过了");
    }

    private static JSONObject bump(JSONObject target, String field, int by) throws JSONException {
        if (target == null) {
            return fail("内容不存在");
        }
        target.put(field, target.optInt(field) + by);
        return ok("");
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static <T> T find(Iterable<T> all, Predicate<T> test) {
        for (T each : all) {
            if (test.test(each)) {
                return each;
            }
        }
        return null;
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private static List<Integer> ints(JSONArray array) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optInt(i));
        }
        return list;
    }

    private static int num(String text) {
        return (int) lnum(text);
    }

    private static long lnum(String text) {
        try {
            return Long.parseLong(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("ok", "true").put("msg", msg);
    }

    private static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("ok", "false").put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
