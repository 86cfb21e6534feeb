// Part of the server stand-in: accounts, sign-in, profiles, uploads, albums, feeds, settings.
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.server.StubServer.ERROR;
import static stub.server.StubServer.error;
import static stub.server.StubServer.notSignedIn;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.signedIn;

public class AccountApi {

    /** Most photos one album holds. */
    public static final int MAX_ALBUMS = 8;
    /** Most images of one post. */
    public static final int MAX_FEED_IMAGES = 9;
    /** Posts per page. */
    public static final int PAGE_SIZE = 10;
    /** Album photos an anchor needs (approved ones). */
    public static final int ANCHOR_MIN_ALBUMS = 4;
    /** Most personal tags a user picks. */
    public static final int MAX_TAGS = 4;

    /** Review states of albums, ID card, video and anchor audit (-1: nothing handed in). */
    public static final int AUTH_NONE = -1, AUTH_REVIEW = 0, AUTH_PASSED = 1, AUTH_REJECTED = 2;

    /** Personal tags a user can pick from. */
    public static final List<String> TAG_OPTIONS = Collections.unmodifiableList(Arrays.asList(
            "温柔", "可爱", "幽默", "高冷", "文艺", "运动", "吃货", "宅", "旅行", "音乐", "颜控", "夜猫子"));

    /** Adds what depends on the viewer (e.g. `following`) to a profile (the viewer's own one too). */
    public interface ProfileExtra {
        void add(String viewerId, JSONObject profile);
    }

    /**
     * Sets one field of /api/users/update_properties on the user's JSON; answers null when done or
     * the error to send.
     */
    public interface Property {
        JSONObject set(JSONObject user, String value);
    }

    /** A request whose multipart body has been read: its fields are in req.params, its files here. */
    public static final class Upload {
        public final StubServer.Req req;
        /** File parts by part name, in body order. */
        public final Map<String, byte[]> files;

        Upload(StubServer.Req req, Map<String, byte[]> files) {
            this.req = req;
            this.files = files;
        }

        /** The files whose part name starts with the prefix, in body order. */
        public List<byte[]> files(String prefix) {
            List<byte[]> list = new ArrayList<>();
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                if (e.getKey().startsWith(prefix)) {
                    list.add(e.getValue());
                }
            }
            return list;
        }
    }

    /** Answers a signed-in request whose multipart body has been read (r is up.req). */
    interface UploadHandler {
        JSONObject handle(StubServer.Req r, Upload up);
    }

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();

    /** Signed-up or bound mobile -> user id. */
    public final Map<String, String> accounts = new HashMap<>();
    /** User id -> password (only accounts that set one). */
    private final Map<String, String> passwords = new HashMap<>();
    /** Mobile -> SMS code last sent and not used yet. */
    private final Map<String, String> codes = new HashMap<>();
    /** "weixin:" + openid -> user id. */
    public final Map<String, String> thirdAccounts = new HashMap<>();
    /** User id -> push cid. */
    public final Map<String, String> pushCids = new HashMap<>();
    /** User id -> client status, "1" in the foreground, "0" in the background. */
    public final Map<String, String> clientStatus = new HashMap<>();
    /** User id -> ID card photos {hold_image, face_image} (urls). */
    public final Map<String, JSONObject> idCards = new HashMap<>();
    /**
     * All posts, oldest first: {id, user_id, content, content_type, images: [{image_url}], video_url,
     * video_image_url, city, likes: [user ids], play_num, created_at}. Answered through feedJson.
     */
    public final List<JSONObject> feeds = new ArrayList<>();
    /** Additions to the user's own profile (other areas add theirs, e.g. the balances). */
    public final List<ProfileExtra> selfExtras = new ArrayList<>();
    /** Viewer-dependent additions to other users' profiles (other areas add theirs). */
    public final List<ProfileExtra> profileExtras = new ArrayList<>();
    /** Fields /api/users/update_properties can set (other areas may add theirs). */
    public final Map<String, Property> properties = new LinkedHashMap<>();
    /** Option lists of /api/users/options by type. */
    public final Map<String, List<String>> options = new LinkedHashMap<>();
    /** Provinces {id, name, cities: [{id, name}]}. */
    public final JSONArray provinces = new JSONArray();
    private int nextFeedId = 1;
    private int nextFileId = 1;

    AccountApi(StubServer server) {
        this.server = server;
        initOptions();
        initProvinces();
        initProperties();
        server.route("/api/users/send_auth_code", this::sendAuthCode);
        server.route("/api/users/register", this::register);
        server.route("/api/users/login", this::login);
        server.route("/api/users/reset_password", this::resetPassword);
        server.route("/api/users/bind_mobile", signedIn(this::bindMobile));
        server.route("/api/users/third_auth", this::thirdAuth);
        server.route("/api/users/profile", signedIn(this::profile));
        server.route("/api/users/update", upload(server, this::update));
        server.route("/api/users/update_properties", signedIn(this::updateProperties));
        server.route("/api/users/options", this::userOptions);
        server.route("/api/provinces", this::provinces);
        server.route("/api/users/client_status", signedIn(this::clientStatus));
        server.route("/api/users/push_token", signedIn(this::pushToken));
        server.route("/api/icomets", signedIn(this::cometUrl));
        server.route("/upload/prepare", upload(server, this::uploadFile));
        server.route("/api/users/id_card", upload(server, this::idCard));
        server.route("/api/users/video_auth", upload(server, this::videoAuth));
        server.route("/api/users/anchor_auth", signedIn(this::anchorAuth));
        server.route("/api/albums", signedIn(this::albums));
        server.route("/api/albums/create", upload(server, this::createAlbums));
        server.route("/api/albums/delete", signedIn(this::deleteAlbum));
        server.route("/api/users/feeds", signedIn(r -> userFeeds(r, false)));
        server.route("/api/users/videos", signedIn(r -> userFeeds(r, true)));
        server.route("/api/feeds/create", upload(server, this::createFeed));
        server.route("/api/feeds/delete", signedIn(this::deleteFeed));
        server.route("/api/feeds/like", signedIn(r -> likeFeed(r, true)));
        server.route("/api/feeds/unlike", signedIn(r -> likeFeed(r, false)));
        server.route("/api/feeds/play", signedIn(this::playFeed));
    }

    private void initOptions() {
        List<String> ages = new ArrayList<>();
        for (int age = 18; age <= 60; age++) {
            ages.add(String.valueOf(age));
        }
        options.put("age", ages);
        List<String> heights = new ArrayList<>();
        for (int cm = 150; cm <= 200; cm++) {
            heights.add(cm + "cm");
        }
        options.put("height", heights);
        options.put("marriage", Arrays.asList("未婚", "已婚", "离异", "保密"));
        options.put("occupation", Arrays.asList("学生", "白领", "教师", "医生", "工程师", "设计师", "公务员", "自由职业", "其他"));
    }

    private void initProvinces() {
        addProvince("11", "北京", "1101", "北京市");
        addProvince("31", "上海", "3101", "上海市");
        addProvince("33", "浙江", "3301", "杭州市", "3302", "宁波市", "3303", "温州市");
        addProvince("44", "广东", "4401", "广州市", "4403", "深圳市", "4406", "佛山市");
        addProvince("51", "四川", "5101", "成都市", "5107", "绵阳市");
    }

    /** cities: id, name, id, name ... */
    private void addProvince(String id, String name, String... cities) {
        JSONObject province = new JSONObject(true);
        province.put("id", id);
        province.put("name", name);
        JSONArray list = new JSONArray();
        for (int i = 0; i + 1 < cities.length; i += 2) {
            JSONObject city = new JSONObject(true);
            city.put("id", cities[i]);
            city.put("name", cities[i + 1]);
            list.add(city);
        }
        province.put("cities", list);
        provinces.add(province);
    }

    private void initProperties() {
        properties.put("nickname", (u, v) -> {
            if (v == null || v.trim().isEmpty()) {
                return error(ERROR, "昵称不能为空");
            }
            u.put("nickname", v.trim());
            return null;
        });
        properties.put("monologue", (u, v) -> {
            String text = v == null ? "" : v.trim();
            if (text.length() > 50) {
                return error(ERROR, "独白不能超过50个字");
            }
            u.put("monologue", text);
            return null;
        });
        properties.put("mobile", (u, v) -> {
            String mobile = v == null ? "" : v.trim();
            if (!mobile.isEmpty() && !isMobile(mobile)) {
                return error(ERROR, "手机号格式不正确");
            }
            u.put("mobile", mobile);
            return null;
        });
        properties.put("qq", (u, v) -> {
            u.put("qq", v == null ? "" : v.trim());
            return null;
        });
        properties.put("weixin", (u, v) -> {
            u.put("weixin", v == null ? "" : v.trim());
            return null;
        });
        properties.put("personal_tags", (u, v) -> {
            List<String> tags = new ArrayList<>();
            for (String tag : (v == null ? "" : v).split(",")) {
                if (tag.isEmpty() || tags.contains(tag)) {
                    continue;
                }
                if (!TAG_OPTIONS.contains(tag)) {
                    return error(ERROR, "没有这个标签: " + tag);
                }
                tags.add(tag);
            }
            if (tags.size() > MAX_TAGS) {
                return error(ERROR, "最多选择" + MAX_TAGS + "个标签");
            }
            u.put("personal_tags", String.join(",", tags));
            return null;
        });
        for (String flag : new String[]{"hidden_gift", "hidden_rank", "hidden_dialog_video", "hidden_contact"}) {
            properties.put(flag, (u, v) -> {
                if (!"1".equals(v) && !"0".equals(v)) {
                    return error(ERROR, "参数错误");
                }
                u.put(flag, "1".equals(v));
                return null;
            });
        }
        properties.put("online_status", (u, v) -> {
            // 3 is do-not-disturb, 0 takes calls again
            if (!"3".equals(v) && !"0".equals(v)) {
                return error(ERROR, "参数错误");
            }
            u.put("online_status", Integer.parseInt(v));
            return null;
        });
    }

    // ------------------------------------------------------------------ for tests

    /** The SMS code last sent to the mobile and not used yet, or null. */
    public String lastCode(String mobile) {
        synchronized (server.state()) {
            return codes.get(mobile);
        }
    }

    /** A user signed up with the mobile and password, as registration leaves it; returns its JSON. */
    public JSONObject addAccount(String nickname, String mobile, String password) {
        synchronized (server.state()) {
            JSONObject u = newUser();
            u.put("nickname", nickname);
            u.put("authed_mobile", mobile);
            accounts.put(mobile, u.getString("id"));
            passwords.put(u.getString("id"), password);
            return u;
        }
    }

    /** Reviews the handed-in ID card photos of the user. */
    public void reviewIdCard(String userId, boolean pass) {
        synchronized (server.state()) {
            setAuth(user(userId), "idcard_auth", pass ? AUTH_PASSED : AUTH_REJECTED);
        }
    }

    /** Reviews the handed-in video of the user. */
    public void reviewVideo(String userId, boolean pass) {
        synchronized (server.state()) {
            setAuth(user(userId), "video_auth", pass ? AUTH_PASSED : AUTH_REJECTED);
        }
    }

    /** Reviews the anchor audit of the user; a passed audit makes the user an anchor (user_type 1). */
    public void reviewAnchor(String userId, boolean pass) {
        synchronized (server.state()) {
            JSONObject u = user(userId);
            u.put("anchor_auth", pass ? AUTH_PASSED : AUTH_REJECTED);
            if (pass) {
                u.put("user_type", 1);
            }
        }
    }

    // ------------------------------------------------------------------ helpers (also for other areas)

    /**
     * Reads a multipart/form-data body: its fields are merged into the params and the session is
     * looked up from its `sid` field. Other requests come back unchanged with no files.
     */
    public static Upload readUpload(StubServer server, StubServer.Req r) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        String type = r.header("Content-Type");
        if (type == null || !type.startsWith("multipart/")) {
            return new Upload(r, files);
        }
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return new Upload(r, files);
        }
        String boundary = type.substring(b + 9);
        if (boundary.indexOf(';') >= 0) {
            boundary = boundary.substring(0, boundary.indexOf(';'));
        }
        boundary = boundary.replace("\"", "").trim();
        byte[] body = StubServer.readAll(r.exchange.getRequestBody());
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> params = new LinkedHashMap<>(r.params);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delimiter, headerEnd + 4);
            if (next < 0) {
                break;
            }
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, next - 2); // CRLF before the delimiter
            String name = dispositionParam(headers, "name");
            if (name != null) {
                if (dispositionParam(headers, "filename") != null) {
                    files.put(name, data);
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
        String sid = params.get("sid");
        if (sid == null || sid.isEmpty()) {
            sid = r.sid;
        }
        String userId = sid == null ? null : server.state().sessions.get(sid);
        return new Upload(new StubServer.Req(r.method, r.path, params, r.exchange, sid, userId), files);
    }

    /** The handler, run with the multipart body read, for a signed-in request only (the body's `sid` counts). */
    static StubServer.Handler upload(StubServer server, UploadHandler h) {
        return req -> {
            Upload up = readUpload(server, req);
            return up.req.userId == null ? notSignedIn() : h.handle(up.req, up);
        };
    }

    /** Keeps the bytes as a served file and returns its absolute url. */
    public String storeFile(byte[] data, String ext) {
        synchronized (server.state()) {
            String path = StubServer.FILES + "u" + (nextFileId++) + ext;
            server.state().files.put(path, data);
            return server.baseUrl() + path;
        }
    }

    /** A post as the client's Dynamic bean, seen by the viewer (`like` is the viewer's). */
    public JSONObject feedJson(JSONObject feed, String viewerId) {
        JSONObject json = new JSONObject(true);
        json.put("id", feed.getString("id"));
        json.put("content", feed.getString("content"));
        json.put("content_type", feed.getString("content_type"));
        json.put("images", feed.getJSONArray("images"));
        json.put("video_url", feed.getString("video_url"));
        json.put("video_image_url", feed.getString("video_image_url"));
        json.put("city", feed.getString("city"));
        json.put("like", viewerId != null && feed.getJSONArray("likes").contains(viewerId));
        json.put("like_num", String.valueOf(feed.getJSONArray("likes").size()));
        json.put("play_num", String.valueOf(feed.getIntValue("play_num")));
        json.put("created_at", feed.getLongValue("created_at"));
        JSONObject owner = server.state().users.get(feed.getString("user_id"));
        json.put("user", owner == null ? null : publicJson(owner, viewerId));
        return json;
    }

    /** The user as the user sees itself: every field plus the computed ones. */
    public JSONObject selfJson(JSONObject u) {
        JSONObject json = new JSONObject(true);
        json.putAll(u);
        JSONArray albums = albumsOf(u);
        json.put("albums", albums);
        json.put("album_num", albums.size());
        json.put("max_album_num", MAX_ALBUMS);
        json.put("personal_tag_options", TAG_OPTIONS);
        json.put("online_status_text", onlineText(u));
        boolean basic = notEmpty(u, "nickname") && notEmpty(u, "avatar_url") && notEmpty(u, "age") && notEmpty(u, "city_id");
        json.put("is_profile_complete", basic && notEmpty(u, "height") && notEmpty(u, "marriage") && notEmpty(u, "occupation"));
        json.put("next_step", basic ? "" : "complete_profile");
        for (ProfileExtra extra : selfExtras) {
            extra.add(u.getString("id"), json);
        }
        return json;
    }

    /** Another user's profile as the viewer sees it: no contact details, only approved photos, no balance rows. */
    public JSONObject publicJson(JSONObject u, String viewerId) {
        JSONObject json = selfJson(u);
        for (String key : new String[]{"mobile", "authed_mobile", "qq", "weixin", "weixin_nickname", "personal_tag_options", "next_step"}) {
            json.remove(key);
        }
        if (!u.getString("id").equals(viewerId)) {
            json.remove("balances");
        }
        JSONArray approved = new JSONArray();
        for (Object o : albumsOf(u)) {
            if (((JSONObject) o).getIntValue("file_auth") == AUTH_PASSED) {
                approved.add(o);
            }
        }
        json.put("albums", approved);
        json.put("album_num", approved.size());
        json.put("following", false);
        for (ProfileExtra extra : profileExtras) {
            extra.add(viewerId, json);
        }
        return json;
    }

    JSONObject user(String userId) {
        JSONObject u = server.state().users.get(userId);
        if (u == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        return u;
    }

    private static JSONArray albumsOf(JSONObject u) {
        JSONArray albums = u.getJSONArray("albums");
        if (albums == null) {
            albums = new JSONArray();
            u.put("albums", albums);
        }
        return albums;
    }

    private String onlineText(JSONObject u) {
        if (u.getIntValue("online_status") == 3) {
            return "勿扰";
        }
        return "1".equals(clientStatus.get(u.getString("id"))) ? "在线" : "离线";
    }

    private static boolean notEmpty(JSONObject u, String key) {
        String v = u.getString(key);
        return v != null && !v.isEmpty();
    }

    private static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    private static String authText(int auth) {
        switch (auth) {
            case AUTH_REVIEW:
                return "审核中";
            case AUTH_PASSED:
                return "已认证";
            case AUTH_REJECTED:
                return "未通过";
            default:
                return "未认证";
        }
    }

    private static String idCardDescription(int auth) {
        switch (auth) {
            case AUTH_REVIEW:
                return "资料已提交,请耐心等待审核";
            case AUTH_PASSED:
                return "已通过实名认证";
            case AUTH_REJECTED:
                return "实名认证未通过,请重新上传照片";
            default:
                return "尚未实名认证";
        }
    }

    /** Sets a review state (idcard_auth, video_auth) with its text. */
    private static void setAuth(JSONObject u, String key, int auth) {
        u.put(key, auth);
        u.put(key + "_text", authText(auth));
    }

    /** Creates a user with the fields the client reads before any edit. */
    private JSONObject newUser() {
        JSONObject u = server.state().addUser("");
        u.put("sex", 0);
        u.put("avatar_url", "");
        u.put("age", "");
        u.put("monologue", "");
        u.put("personal_tags", "");
        u.put("online_status", 0);
        u.put("hidden_gift", false);
        u.put("hidden_rank", false);
        u.put("hidden_contact", false);
        u.put("hidden_dialog_video", false);
        u.put("vip", false);
        u.put("vip_expire_at", 0);
        u.put("diamond_amount", 0);
        u.put("user_type", 0);
        u.put("anchor_auth", AUTH_NONE);
        setAuth(u, "idcard_auth", AUTH_NONE);
        setAuth(u, "video_auth", AUTH_NONE);
        u.put("albums", new JSONArray());
        u.put("created_at", System.currentTimeMillis() / 1000L);
        return u;
    }

    /** Signs the user in: the user's own JSON with a new sid. */
    private JSONObject signIn(JSONObject u) {
        JSONObject json = selfJson(u);
        json.put("sid", server.state().signIn(u.getString("id")));
        return ok(json);
    }

    /** Checks and uses up the SMS code sent to the mobile; null when it matches. */
    private JSONObject useCode(String mobile, String code) {
        if (code == null) {
            return error(ERROR, "请输入验证码");
        }
        if (!code.equals(codes.get(mobile))) {
            return error(ERROR, "验证码错误");
        }
        codes.remove(mobile);
        return null;
    }

    /** Checks the new password, then uses up the SMS code sent to the mobile; null when both pass. */
    private JSONObject checkPassword(String password, String mobile, String code) {
        if (password == null || password.length() < 6 || password.length() > 20) {
            return error(ERROR, "密码长度为6-20位");
        }
        return useCode(mobile, code);
    }

    // ------------------------------------------------------------------ accounts

    private JSONObject sendAuthCode(StubServer.Req r) {
        String mobile = r.param("mobile");
        if (!isMobile(mobile)) {
            return error(ERROR, "手机号格式不正确");
        }
        codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return ok(new JSONObject());
    }

    private JSONObject register(StubServer.Req r) {
        String mobile = r.param("mobile");
        String password = r.param("password");
        if (!isMobile(mobile)) {
            return error(ERROR, "手机号格式不正确");
        }
        if (accounts.containsKey(mobile)) {
            return error(ERROR, "该手机号已注册");
        }
        JSONObject refused = checkPassword(password, mobile, r.param("code"));
        if (refused != null) {
            return refused;
        }
        JSONObject u = newUser();
        u.put("authed_mobile", mobile);
        accounts.put(mobile, u.getString("id"));
        passwords.put(u.getString("id"), password);
        return signIn(u);
    }

    private JSONObject login(StubServer.Req r) {
        String userId = accounts.get(r.param("mobile"));
        String password = r.param("password");
        if (userId == null || password == null || !password.equals(passwords.get(userId))) {
            return error(ERROR, "手机号或密码错误");
        }
        return signIn(user(userId));
    }

    private JSONObject resetPassword(StubServer.Req r) {
        String mobile = r.param("mobile");
        String password = r.param("password");
        String userId = accounts.get(mobile);
        if (userId == null) {
            return error(ERROR, "该手机号未注册");
        }
        JSONObject refused = checkPassword(password, mobile, r.param("code"));
        if (refused != null) {
            return refused;
        }
        passwords.put(userId, password);
        return ok(new JSONObject());
    }

    private JSONObject bindMobile(StubServer.Req r) {
        String mobile = r.param("mobile");
        if (!isMobile(mobile)) {
            return error(ERROR, "手机号格式不正确");
        }
        String owner = accounts.get(mobile);
        if (owner != null && !owner.equals(r.userId)) {
            return error(ERROR, "该手机号已绑定其他账号");
        }
        JSONObject refused = useCode(mobile, r.param("code"));
        if (refused != null) {
            return refused;
        }
        JSONObject u = user(r.userId);
        String old = u.getString("authed_mobile");
        if (old != null) {
            accounts.remove(old);
        }
        u.put("authed_mobile", mobile);
        accounts.put(mobile, r.userId);
        return ok(selfJson(u));
    }

    /** Third-party sign-in; with a session it binds the account to the signed-in user instead. */
    private JSONObject thirdAuth(StubServer.Req r) {
        String type = r.param("third_type_name");
        String openid = r.param("openid");
        if (type == null || openid == null || r.param("access_token") == null) {
            return error(ERROR, "授权信息不完整");
        }
        String key = type + ":" + openid;
        String owner = thirdAccounts.get(key);
        String nickname = "微信用户" + openid.substring(Math.max(0, openid.length() - 4));
        if (r.userId != null) {
            if (owner != null && !owner.equals(r.userId)) {
                return error(ERROR, "该微信已绑定其他账号");
            }
            thirdAccounts.put(key, r.userId);
            JSONObject u = user(r.userId);
            u.put("weixin_nickname", nickname);
            return ok(selfJson(u));
        }
        JSONObject u;
        if (owner != null) {
            u = user(owner);
        } else {
            u = newUser();
            u.put("weixin_nickname", nickname);
            thirdAccounts.put(key, u.getString("id"));
        }
        return signIn(u);
    }

    // ------------------------------------------------------------------ profile

    private JSONObject profile(StubServer.Req r) {
        String id = r.param("user_id");
        if (id == null || id.equals(r.userId)) {
            // the Me tab's counts and balances come from the other areas' extras
            JSONObject self = selfJson(user(r.userId));
            for (ProfileExtra extra : profileExtras) {
                extra.add(r.userId, self);
            }
            return ok(self);
        }
        JSONObject u = server.state().users.get(id);
        if (u == null) {
            return error(ERROR, "用户不存在");
        }
        server.api(SocialApi.class).visit(r.userId, id);
        return ok(publicJson(u, r.userId));
    }

    /** Profile form (multipart when it carries the avatar as `upload_file`). */
    private JSONObject update(StubServer.Req r, Upload up) {
        JSONObject u = user(r.userId);
        JSONObject changes = new JSONObject();
        String sex = r.param("sex");
        if (sex != null) {
            if (!"0".equals(sex) && !"1".equals(sex)) {
                return error(ERROR, "性别错误");
            }
            changes.put("sex", Integer.parseInt(sex));
        }
        String nickname = r.param("nickname");
        if (nickname != null) {
            if (nickname.trim().isEmpty()) {
                return error(ERROR, "昵称不能为空");
            }
            changes.put("nickname", nickname.trim());
        }
        for (String key : new String[]{"age", "height", "marriage", "occupation"}) {
            String v = r.param(key);
            if (v != null) {
                if (!options.get(key).contains(v) && !("height".equals(key) && options.get(key).contains(v + "cm"))) {
                    return error(ERROR, "资料选项不正确: " + key);
                }
                changes.put(key, v);
            }
        }
        String provinceId = r.param("province_id");
        String cityId = r.param("city_id");
        if (provinceId != null || cityId != null) {
            JSONObject province = find(provinces, provinceId);
            JSONObject city = province == null ? null : find(province.getJSONArray("cities"), cityId);
            if (city == null) {
                return error(ERROR, "城市不正确");
            }
            changes.put("province_id", provinceId);
            changes.put("province_name", province.getString("name"));
            changes.put("city_id", cityId);
            changes.put("city_name", city.getString("name"));
        }
        byte[] avatar = up.files.get("upload_file");
        if (avatar != null) {
            changes.put("avatar_url", storeFile(avatar, ".jpg"));
        } else if (r.param("avatar_url") != null) {
            changes.put("avatar_url", r.param("avatar_url"));
        }
        u.putAll(changes);
        return ok(selfJson(u));
    }

    private static JSONObject find(JSONArray list, String id) {
        if (list == null || id == null) {
            return null;
        }
        for (Object o : list) {
            if (id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject updateProperties(StubServer.Req r) {
        JSONObject u = user(r.userId);
        JSONObject copy = new JSONObject(true);
        copy.putAll(u);
        boolean any = false;
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            Property p = properties.get(e.getKey());
            if (p == null) {
                continue;
            }
            any = true;
            JSONObject refused = p.set(copy, e.getValue());
            if (refused != null) {
                return refused;
            }
        }
        if (!any) {
            return error(ERROR, "没有可修改的属性");
        }
        u.putAll(copy);
        return ok(selfJson(u));
    }

    private JSONObject userOptions(StubServer.Req r) {
        String type = r.param("type");
        List<String> list = type == null ? null : options.get(type);
        if (list == null) {
            return error(ERROR, "没有这个选项: " + type);
        }
        JSONObject json = new JSONObject(true);
        json.put("list", list);
        return ok(json);
    }

    private JSONObject provinces(StubServer.Req r) {
        JSONObject json = new JSONObject(true);
        json.put("provinces", provinces);
        return ok(json);
    }

    private JSONObject clientStatus(StubServer.Req r) {
        String status = r.param("status");
        if (!"1".equals(status) && !"0".equals(status)) {
            return error(ERROR, "参数错误");
        }
        clientStatus.put(r.userId, status);
        return ok(new JSONObject());
    }

    private JSONObject pushToken(StubServer.Req r) {
        String cid = r.param("cid");
        if (cid == null) {
            return error(ERROR, "缺少cid");
        }
        pushCids.put(r.userId, cid);
        return ok(new JSONObject());
    }

    /** The websocket address of the session (the push channel takes the sid in the query). */
    private JSONObject cometUrl(StubServer.Req r) {
        JSONObject json = new JSONObject(true);
        json.put("ws_client_url", server.wsUrl() + "/?sid=" + r.sid);
        return ok(json);
    }

    /** A file sent as `upload_file`; answers its url. */
    private JSONObject uploadFile(StubServer.Req r, Upload up) {
        byte[] data = up.files.get("upload_file");
        if (data == null || data.length == 0) {
            return error(ERROR, "没有上传文件");
        }
        JSONObject json = new JSONObject(true);
        json.put("url", storeFile(data, ""));
        return ok(json);
    }

    // ------------------------------------------------------------------ authentication

    /** GET: the state; POST: the two photos `hold_image` and `face_image`. */
    private JSONObject idCard(StubServer.Req r, Upload up) {
        JSONObject u = user(r.userId);
        if ("POST".equals(r.method)) {
            int auth = u.getIntValue("idcard_auth");
            if (auth == AUTH_REVIEW || auth == AUTH_PASSED) {
                return error(ERROR, idCardDescription(auth));
            }
            byte[] hold = up.files.get("hold_image");
            byte[] face = up.files.get("face_image");
            if (hold == null || face == null) {
                return error(ERROR, "请上传手持身份证照片和本人照片");
            }
            JSONObject photos = new JSONObject(true);
            photos.put("hold_image", storeFile(hold, ".jpg"));
            photos.put("face_image", storeFile(face, ".jpg"));
            idCards.put(r.userId, photos);
            setAuth(u, "idcard_auth", AUTH_REVIEW);
        }
        int auth = u.getIntValue("idcard_auth");
        JSONObject json = new JSONObject(true);
        json.put("auth", auth);
        json.put("description", idCardDescription(auth));
        return ok(json);
    }

    private JSONObject videoAuth(StubServer.Req r, Upload up) {
        JSONObject u = user(r.userId);
        int auth = u.getIntValue("video_auth");
        if (auth == AUTH_REVIEW || auth == AUTH_PASSED) {
            return error(ERROR, auth == AUTH_REVIEW ? "视频审核中" : "视频已认证");
        }
        byte[] video = up.files.get("upload_file");
        if (video == null || video.length == 0) {
            return error(ERROR, "请上传视频");
        }
        u.put("video_url", storeFile(video, ".mp4"));
        setAuth(u, "video_auth", AUTH_REVIEW);
        return ok(selfJson(u));
    }

    /** Hands in the anchor audit once the five steps are done (the same checks as the client's). */
    private JSONObject anchorAuth(StubServer.Req r) {
        JSONObject u = user(r.userId);
        JSONObject self = selfJson(u);
        if (u.getIntValue("user_type") == 1) {
            return error(ERROR, "您已经是主播");
        }
        if (u.getIntValue("anchor_auth") == AUTH_REVIEW) {
            return error(ERROR, "资料已提交审核");
        }
        if (!notEmpty(u, "authed_mobile")) {
            return error(ERROR, "请先绑定手机号");
        }
        if (!self.getBooleanValue("is_profile_complete")) {
            return error(ERROR, "请先完善资料");
        }
        int approved = 0;
        for (Object o : albumsOf(u)) {
            if (((JSONObject) o).getIntValue("file_auth") == AUTH_PASSED) {
                approved++;
            }
        }
        if (approved < ANCHOR_MIN_ALBUMS) {
            return error(ERROR, "相册至少需要" + ANCHOR_MIN_ALBUMS + "张审核通过的照片");
        }
        if (u.getIntValue("idcard_auth") != AUTH_PASSED) {
            return error(ERROR, "请先完成实名认证");
        }
        if (u.getIntValue("video_auth") != AUTH_PASSED) {
            return error(ERROR, "请先完成视频认证");
        }
        u.put("anchor_auth", AUTH_REVIEW);
        return ok(selfJson(u));
    }

    // ------------------------------------------------------------------ albums

    private JSONObject albumAnswer(JSONObject u, boolean self, String viewerId) {
        JSONObject profile = self ? selfJson(u) : publicJson(u, viewerId);
        JSONObject json = new JSONObject(true);
        json.put("albums", profile.get("albums"));
        json.put("album_num", profile.get("album_num"));
        json.put("max_album_num", MAX_ALBUMS);
        return ok(json);
    }

    private JSONObject albums(StubServer.Req r) {
        String id = r.param("user_id");
        if (id == null || id.equals(r.userId)) {
            return albumAnswer(user(r.userId), true, r.userId);
        }
        JSONObject u = server.state().users.get(id);
        if (u == null) {
            return error(ERROR, "用户不存在");
        }
        return albumAnswer(u, false, r.userId);
    }

    /** Adds the photos sent as `upload_file*`; each waits for review (file_auth 0). */
    private JSONObject createAlbums(StubServer.Req r, Upload up) {
        List<byte[]> photos = up.files("upload_file");
        if (photos.isEmpty()) {
            return error(ERROR, "请选择照片");
        }
        JSONObject u = user(r.userId);
        JSONArray albums = albumsOf(u);
        if (albums.size() + photos.size() > MAX_ALBUMS) {
            return error(ERROR, "相册最多" + MAX_ALBUMS + "张照片");
        }
        for (byte[] photo : photos) {
            JSONObject album = new JSONObject(true);
            album.put("image_url", storeFile(photo, ".jpg"));
            album.put("file_auth", AUTH_REVIEW);
            albums.add(album);
        }
        return albumAnswer(u, true, r.userId);
    }

    private JSONObject deleteAlbum(StubServer.Req r) {
        String imageUrl = r.param("image_url");
        JSONObject u = user(r.userId);
        JSONArray albums = albumsOf(u);
        for (int i = 0; i < albums.size(); i++) {
            if (albums.getJSONObject(i).getString("image_url").equals(imageUrl)) {
                albums.remove(i);
                return albumAnswer(u, true, r.userId);
            }
        }
        return error(ERROR, "照片不存在");
    }

    // ------------------------------------------------------------------ feeds

    private JSONObject findFeed(String id) {
        for (JSONObject feed : feeds) {
            if (feed.getString("id").equals(id)) {
                return feed;
            }
        }
        return null;
    }

    /** A user's posts (or only those with a video), newest first, page by page (`page` from 1). */
    private JSONObject userFeeds(StubServer.Req r, boolean videos) {
        String id = r.param("user_id") == null ? r.userId : r.param("user_id");
        if (!server.state().users.containsKey(id)) {
            return error(ERROR, "用户不存在");
        }
        int page;
        try {
            page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page"));
        } catch (NumberFormatException e) {
            return error(ERROR, "页码不正确");
        }
        List<JSONObject> mine = new ArrayList<>();
        for (int i = feeds.size() - 1; i >= 0; i--) {
            if (feeds.get(i).getString("user_id").equals(id) && (!videos || notEmpty(feeds.get(i), "video_url"))) {
                mine.add(feeds.get(i));
            }
        }
        int totalPage = Math.max(1, (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        page = Math.max(1, Math.min(page, totalPage));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
            list.add(feedJson(mine.get(i), r.userId));
        }
        JSONObject json = new JSONObject(true);
        json.put("feeds", list);
        json.put("current_page", page);
        json.put("total_page", totalPage);
        return ok(json);
    }

    /** A post: content and/or images (`upload_file*`, content_type image/normal) or one video (video/normal). */
    private JSONObject createFeed(StubServer.Req r, Upload up) {
        String content = r.param("content") == null ? "" : r.param("content").trim();
        String type = r.param("content_type");
        List<byte[]> media = up.files("upload_file");
        JSONArray images = new JSONArray();
        String videoUrl = "";
        if (media.isEmpty()) {
            if (content.isEmpty()) {
                return error(ERROR, "请输入内容或选择图片、视频");
            }
        } else if ("image/normal".equals(type)) {
            if (media.size() > MAX_FEED_IMAGES) {
                return error(ERROR, "最多" + MAX_FEED_IMAGES + "张图片");
            }
            for (byte[] file : media) {
                JSONObject image = new JSONObject(true);
                image.put("image_url", storeFile(file, ".jpg"));
                images.add(image);
            }
        } else if ("video/normal".equals(type)) {
            if (media.size() != 1) {
                return error(ERROR, "只能发布一个视频");
            }
            videoUrl = storeFile(media.get(0), ".mp4");
        } else {
            return error(ERROR, "不支持的内容类型");
        }
        JSONObject feed = new JSONObject(true);
        feed.put("id", String.valueOf(nextFeedId++));
        feed.put("user_id", r.userId);
        feed.put("content", content);
        feed.put("content_type", media.isEmpty() ? "text/normal" : type);
        feed.put("images", images);
        feed.put("video_url", videoUrl);
        feed.put("video_image_url", "");
        feed.put("city", r.param("city") == null ? "" : r.param("city"));
        feed.put("likes", new JSONArray());
        feed.put("play_num", 0);
        feed.put("created_at", System.currentTimeMillis() / 1000L);
        feeds.add(feed);
        return ok(feedJson(feed, r.userId));
    }

    private JSONObject deleteFeed(StubServer.Req r) {
        JSONObject feed = findFeed(r.param("id"));
        if (feed == null || !feed.getString("user_id").equals(r.userId)) {
            return error(ERROR, "动态不存在");
        }
        feeds.remove(feed);
        return ok(new JSONObject());
    }

    private JSONObject likeFeed(StubServer.Req r, boolean like) {
        JSONObject feed = findFeed(r.param("id"));
        if (feed == null) {
            return error(ERROR, "动态不存在");
        }
        JSONArray likes = feed.getJSONArray("likes");
        if (like && !likes.contains(r.userId)) {
            likes.add(r.userId);
        } else if (!like) {
            likes.remove(r.userId);
        }
        JSONObject json = new JSONObject(true);
        json.put("like_num", String.valueOf(likes.size()));
        return ok(json);
    }

    private JSONObject playFeed(StubServer.Req r) {
        JSONObject feed = findFeed(r.param("id"));
        if (feed == null) {
            return error(ERROR, "动态不存在");
        }
        feed.put("play_num", feed.getIntValue("play_num") + 1);
        JSONObject json = new JSONObject(true);
        json.put("play_num", String.valueOf(feed.getIntValue("play_num")));
        return ok(json);
    }

    // ------------------------------------------------------------------ bytes

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A parameter (`name="..."`) of a part's Content-Disposition header. */
    private static String dispositionParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String item : line.split(";")) {
                item = item.trim();
                if (item.startsWith(key + "=")) {
                    return item.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }
}
