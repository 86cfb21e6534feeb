// Part of the server stand-in: user lists, follows, blacklist, visitors, rankings, search, greetings, contacts.
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stub.server.StubServer.signedIn;

public class SocialApi {

    /** Page size when the request gives no per_page. */
    public static final int PER_PAGE = 20;
    /** How many users the radar finds at most. */
    public static final int RADAR_SIZE = 9;
    /** How many users a ranking lists at most. */
    public static final int RANKING_SIZE = 50;
    /** follow_type of /api/friends. */
    public static final int FOLLOWS = 0, FANS = 1, MUTUAL = 2;
    /** Diamonds a VIP pays once to see one contact (qq, weixin, mobile) of another user. */
    public static final int CONTACT_PRICE = 20;

    /** User fields others may see in a list (contact details, balances and the like stay out). */
    private static final String[] PUBLIC_FIELDS = {"id", "uid", "nickname", "sex", "age", "avatar_url",
            "province_id", "province_name", "city_id", "city_name", "online_status", "online_status_text",
            "only_vip_chat", "personal_tags", "monologue", "height", "marriage", "occupation", "vip", "charm",
            "fortune", "charm_level", "fortune_level", "cover_url", "cover_video_url", "cover_video_image_url",
            "dialog_price_diamond_per_minute", "chat_price_diamond", "user_type", "video_auth", "idcard_auth",
            "following", "follower_num"};

    /** A gift given (what the rankings are computed from). */
    public static class GiftRecord {
        public final String senderId;
        public final String receiverId;
        /** Worth of the gift in diamonds (price x number). */
        public final long diamonds;
        /** When it was given, ms. */
        public final long time;

        public GiftRecord(String senderId, String receiverId, long diamonds, long time) {
            this.senderId = senderId;
            this.receiverId = receiverId;
            this.diamonds = diamonds;
            this.time = time;
        }
    }

    private final StubServer server;

    /** follower id -> (followed id -> time followed, ms), in follow order. */
    public final Map<String, LinkedHashMap<String, Long>> follows = new HashMap<>();
    /** user id -> (blocked id -> time blocked, ms), in block order. */
    public final Map<String, LinkedHashMap<String, Long>> blacks = new HashMap<>();
    /** user id -> (visitor id -> time of the last visit, ms). */
    public final Map<String, LinkedHashMap<String, Long>> visitors = new HashMap<>();
    /** Banners in showing order: {image_url, redirect_url}. */
    public final List<JSONObject> banners = new ArrayList<>();
    /** Complaints: {user_id (complainer), target_id, content, created_at}. */
    public final List<JSONObject> complaints = new ArrayList<>();
    /** Greetings sent as chats: {chat_id, sender_id, receiver_id, content_type, content, file_oss_url, duration, created_at}. */
    public final List<JSONObject> greetings = new ArrayList<>();
    /** user id -> {latitude, longitude} last sent to /api/users/near. */
    public final Map<String, double[]> locations = new HashMap<>();
    /** Gifts given, oldest first. */
    public final List<GiftRecord> gifts = new ArrayList<>();
    /** viewer id -> contacts paid for, as "user id:type". */
    public final Map<String, Set<String>> contactsSeen = new HashMap<>();

    SocialApi(StubServer server) {
        this.server = server;
        server.route("/api/users/recommend", signedIn(this::recommend));
        server.route("/api/users/newest", signedIn(this::newest));
        server.route("/api/users/search", signedIn(this::search));
        server.route("/api/users/near", signedIn(this::near));
        server.route("/api/users/radar", signedIn(this::radar));
        server.route("/api/users/ranking", signedIn(this::ranking));
        server.route("/api/users/visitors", signedIn(this::visitorList));
        server.route("/api/banners", this::bannerList);
        server.route("/api/friends", signedIn(this::friends));
        server.route("/api/friends/follow", server.onUser(this::follow));
        server.route("/api/friends/unfollow", server.onUser(this::unfollow));
        server.route("/api/friends/black", server.onUser(this::black));
        server.route("/api/friends/unblack", server.onUser(this::unblack));
        server.route("/api/friends/blacks", signedIn(this::blackList));
        server.route("/api/friends/complain", server.onUser(this::complain));
        server.route("/api/users/contact", server.onUser(this::contact));
        server.route("/api/chats/ring", signedIn(this::ring));
        server.route("/api/chats/batch", AccountApi.upload(server, (r, up) -> batch(r)));
        // another user's profile carries following, blacking, follower_num ... (AccountApi answers it)
        server.api(AccountApi.class).profileExtras.add(this::fillRelations);
    }

    // ------------------------------------------------------------------ for other areas and tests

    /** Records that viewerId opened userId's profile (called when a profile is answered). */
    public void visit(String viewerId, String userId) {
        synchronized (server.state()) {
            if (viewerId == null || userId == null || viewerId.equals(userId)) {
                return;
            }
            LinkedHashMap<String, Long> v = visitors.computeIfAbsent(userId, k -> new LinkedHashMap<>());
            v.remove(viewerId);
            v.put(viewerId, System.currentTimeMillis());
        }
    }

    /** Records a gift given, for the rankings. */
    public void recordGift(String senderId, String receiverId, long diamonds) {
        synchronized (server.state()) {
            gifts.add(new GiftRecord(senderId, receiverId, diamonds, System.currentTimeMillis()));
        }
    }

    public void addBanner(String imageUrl, String redirectUrl) {
        synchronized (server.state()) {
            JSONObject b = new JSONObject(true);
            b.put("image_url", imageUrl);
            b.put("redirect_url", redirectUrl);
            banners.add(b);
        }
    }

    public boolean isFollowing(String followerId, String userId) {
        synchronized (server.state()) {
            return follows.containsKey(followerId) && follows.get(followerId).containsKey(userId);
        }
    }

    /** True when userId has put otherId on the blacklist. */
    public boolean isBlacking(String userId, String otherId) {
        synchronized (server.state()) {
            return blacks.containsKey(userId) && blacks.get(userId).containsKey(otherId);
        }
    }

    /**
     * Puts into a user's JSON (as seen by viewerId) the fields of this area: following, blacking,
     * blacked, follower_num, follow_num, friend_num, visitor_num.
     */
    public JSONObject fillRelations(String viewerId, JSONObject user) {
        synchronized (server.state()) {
            String id = user.getString("id");
            user.put("following", viewerId != null && isFollowing(viewerId, id));
            user.put("blacking", viewerId != null && isBlacking(viewerId, id));
            user.put("blacked", viewerId != null && isBlacking(id, viewerId));
            user.put("follower_num", fans(id).size());
            user.put("follow_num", followed(id).size());
            user.put("friend_num", mutual(id).size());
            user.put("visitor_num", visitors.containsKey(id) ? visitors.get(id).size() : 0);
            return user;
        }
    }

    // ------------------------------------------------------------------ user lists

    private JSONObject recommend(StubServer.Req r) {
        List<JSONObject> list = others(r.userId, true);
        Map<String, Long> charm = totals(true, 0);
        list.sort(Comparator.comparing((JSONObject u) -> -charm.getOrDefault(u.getString("id"), 0L))
                .thenComparing(u -> idNumber(u.getString("id"))));
        return page(r, list, null);
    }

    private JSONObject newest(StubServer.Req r) {
        List<JSONObject> list = others(r.userId, true);
        // ids are given out in sign-up order
        list.sort(Comparator.comparing((JSONObject u) -> -idNumber(u.getString("id"))));
        return page(r, list, null);
    }

    private JSONObject search(StubServer.Req r) {
        String keyword = r.param("keyword");
        if (keyword == null || keyword.trim().isEmpty()) {
            return StubServer.error(StubServer.ERROR, "请输入搜索内容");
        }
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : others(r.userId, false)) {
            String nickname = u.getString("nickname");
            if (key.equals(u.getString("id")) || key.equals(u.getString("uid"))
                    || (nickname != null && nickname.toLowerCase(Locale.ROOT).contains(key))) {
                list.add(u);
            }
        }
        return page(r, list, null);
    }

    /** Stores the caller's location (latitude, longitude) and lists the users nearest to it. */
    private JSONObject near(StubServer.Req r) {
        double[] here;
        try {
            here = new double[]{Double.parseDouble(r.param("latitude")), Double.parseDouble(r.param("longitude"))};
        } catch (NullPointerException | NumberFormatException e) {
            return StubServer.error(StubServer.ERROR, "无法获取位置");
        }
        locations.put(r.userId, here);
        List<JSONObject> list = new ArrayList<>();
        Map<String, Double> km = new HashMap<>();
        for (JSONObject u : others(r.userId, false)) {
            double[] there = locations.get(u.getString("id"));
            if (there != null) {
                km.put(u.getString("id"), distanceKm(here, there));
                list.add(u);
            }
        }
        list.sort(Comparator.comparing((JSONObject u) -> km.get(u.getString("id"))));
        return page(r, list, (viewer, u) -> u.put("distance", String.format(Locale.ROOT, "%.1fkm", km.get(u.getString("id")))));
    }

    /** Users the radar finds for a greeting: of the other sex, not greeted by the caller yet. */
    private JSONObject radar(StubServer.Req r) {
        Set<String> greeted = new LinkedHashSet<>();
        for (JSONObject g : greetings) {
            if (r.userId.equals(g.getString("sender_id"))) {
                greeted.add(g.getString("receiver_id"));
            }
        }
        JSONArray users = new JSONArray();
        for (JSONObject u : others(r.userId, true)) {
            if (users.size() < RADAR_SIZE && !greeted.contains(u.getString("id"))) {
                users.add(listItem(r.userId, u));
            }
        }
        JSONObject json = new JSONObject(true);
        json.put("users", users);
        json.put("current_page", 1);
        json.put("total_page", 1);
        return StubServer.ok(json);
    }

    /** Charm (gifts received) or fortune (gifts given) of today or of this week, most first. */
    private JSONObject ranking(StubServer.Req r) {
        String type = r.param("type");
        String period = r.param("period");
        if (!"charm".equals(type) && !"fortune".equals(type)) {
            return StubServer.error(StubServer.ERROR, "榜单类型错误");
        }
        if (!"day".equals(period) && !"week".equals(period)) {
            return StubServer.error(StubServer.ERROR, "榜单周期错误");
        }
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        if ("week".equals(period)) {
            // weeks start on Monday
            int back = (from.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            from.add(Calendar.DAY_OF_MONTH, -back);
        }
        Map<String, Long> totals = totals("charm".equals(type), from.getTimeInMillis());
        List<String> ids = new ArrayList<>();
        for (String id : totals.keySet()) {
            JSONObject u = server.state().users.get(id);
            if (u != null && !u.getBooleanValue("hidden_rank")) {
                ids.add(id);
            }
        }
        ids.sort(Comparator.comparing((String id) -> -totals.get(id)).thenComparing(SocialApi::idNumber));
        JSONArray users = new JSONArray();
        for (int i = 0; i < ids.size() && i < RANKING_SIZE; i++) {
            JSONObject item = listItem(r.userId, server.state().users.get(ids.get(i)));
            item.put("rank_value", totals.get(ids.get(i)));
            users.add(item);
        }
        int mine = ids.indexOf(r.userId);
        JSONObject json = new JSONObject(true);
        json.put("users", users);
        json.put("rank", mine < 0 ? "未上榜" : String.valueOf(mine + 1));
        return StubServer.ok(json);
    }

    /** Who viewed the caller's profile, last visit first, with visit_at (s). */
    private JSONObject visitorList(StubServer.Req r) {
        Map<String, Long> visits = visitors.getOrDefault(r.userId, new LinkedHashMap<>());
        List<String> ids = new ArrayList<>(visits.keySet());
        ids.sort(Comparator.comparing((String id) -> -visits.get(id)));
        return page(r, users(ids), (viewer, u) -> u.put("visit_at", visits.get(u.getString("id")) / 1000L));
    }

    private JSONObject bannerList(StubServer.Req r) {
        JSONObject json = new JSONObject(true);
        json.put("banners", new JSONArray(new ArrayList<>(banners)));
        return StubServer.ok(json);
    }

    // ------------------------------------------------------------------ follows and blacklist

    /** follow_type 0: whom the caller follows, 1: who follows the caller, 2: both; latest first. */
    private JSONObject friends(StubServer.Req r) {
        int type;
        try {
            type = r.param("follow_type") == null ? FOLLOWS : Integer.parseInt(r.param("follow_type"));
        } catch (NumberFormatException e) {
            type = -1;
        }
        Map<String, Long> since;
        if (type == FOLLOWS) {
            since = followed(r.userId);
        } else if (type == FANS) {
            since = fans(r.userId);
        } else if (type == MUTUAL) {
            since = mutual(r.userId);
        } else {
            return StubServer.error(StubServer.ERROR, "列表类型错误");
        }
        List<String> ids = new ArrayList<>(since.keySet());
        ids.sort(Comparator.comparing((String id) -> -since.get(id)));
        return page(r, users(ids), (viewer, u) -> u.put("follow_at", since.get(u.getString("id")) / 1000L));
    }

    private JSONObject follow(StubServer.Req r) {
        String target = r.param("user_id");
        if (isBlacking(target, r.userId)) {
            return StubServer.error(StubServer.ERROR, "对方已将你拉黑");
        }
        if (isBlacking(r.userId, target)) {
            return StubServer.error(StubServer.ERROR, "请先将对方移出黑名单");
        }
        follows.computeIfAbsent(r.userId, k -> new LinkedHashMap<>()).putIfAbsent(target, System.currentTimeMillis());
        return StubServer.ok(new JSONObject());
    }

    private JSONObject unfollow(StubServer.Req r) {
        follows.getOrDefault(r.userId, new LinkedHashMap<>()).remove(r.param("user_id"));
        return StubServer.ok(new JSONObject());
    }

    /** Blacklisting also ends the follows between the two. */
    private JSONObject black(StubServer.Req r) {
        String target = r.param("user_id");
        blacks.computeIfAbsent(r.userId, k -> new LinkedHashMap<>()).putIfAbsent(target, System.currentTimeMillis());
        follows.getOrDefault(r.userId, new LinkedHashMap<>()).remove(target);
        follows.getOrDefault(target, new LinkedHashMap<>()).remove(r.userId);
        return StubServer.ok(new JSONObject());
    }

    private JSONObject unblack(StubServer.Req r) {
        blacks.getOrDefault(r.userId, new LinkedHashMap<>()).remove(r.param("user_id"));
        return StubServer.ok(new JSONObject());
    }

    /** The caller's blacklist, last blocked first. */
    private JSONObject blackList(StubServer.Req r) {
        Map<String, Long> since = blacks.getOrDefault(r.userId, new LinkedHashMap<>());
        List<String> ids = new ArrayList<>(since.keySet());
        ids.sort(Comparator.comparing((String id) -> -since.get(id)));
        return page(r, users(ids), null);
    }

    private JSONObject complain(StubServer.Req r) {
        if (r.param("content") == null) {
            return StubServer.error(StubServer.ERROR, "请填写举报内容");
        }
        JSONObject c = new JSONObject(true);
        c.put("user_id", r.userId);
        c.put("target_id", r.param("user_id"));
        c.put("content", r.param("content"));
        c.put("created_at", System.currentTimeMillis() / 1000L);
        complaints.add(c);
        return StubServer.ok(new JSONObject());
    }

    /**
     * user_id, type (qq, weixin, mobile), confirm: for VIPs only (-401 with the VIP page as
     * error_url); the first view of a contact costs CONTACT_PRICE diamonds, asked first (-402) and
     * paid with confirm "1" as the owner's income. Answers the contact and the caller's diamonds.
     */
    private JSONObject contact(StubServer.Req r) {
        String type = r.param("type");
        if (!"qq".equals(type) && !"weixin".equals(type) && !"mobile".equals(type)) {
            return StubServer.error(StubServer.ERROR, "参数错误");
        }
        JSONObject owner = server.state().users.get(r.param("user_id"));
        String value = owner.getString(type);
        if (owner.getBooleanValue("hidden_contact") || isEmpty(value)) {
            return StubServer.error(StubServer.ERROR, "对方未公开联系方式");
        }
        if (!server.state().users.get(r.userId).getBooleanValue("vip")) {
            JSONObject json = StubServer.error(-401, "开通VIP才能查看对方的联系方式");
            json.put("error_url", "/m/products/vip");
            return json;
        }
        CallApi calls = server.api(CallApi.class);
        Set<String> seen = contactsSeen.computeIfAbsent(r.userId, k -> new LinkedHashSet<>());
        String key = owner.getString("id") + ":" + type;
        if (!seen.contains(key)) {
            if (!"1".equals(r.param("confirm"))) {
                return StubServer.error(-402, "查看对方的联系方式需要" + CONTACT_PRICE + "钻石，确定查看吗？");
            }
            int balance = calls.diamonds(r.userId);
            if (balance < CONTACT_PRICE) {
                return StubServer.error(StubServer.ERROR, "钻石不足,请先充值");
            }
            calls.setDiamonds(r.userId, balance - CONTACT_PRICE);
            calls.addIncome(owner.getString("id"), r.userId, CONTACT_PRICE, "view_contact", null, 0, type);
            seen.add(key);
        }
        JSONObject json = new JSONObject(true);
        json.put("id", owner.getString("id"));
        json.put(type, value);
        json.put("diamond", String.valueOf(calls.diamonds(r.userId)));
        return StubServer.ok(json);
    }

    // ------------------------------------------------------------------ greetings

    /** One-key hello: a greeting chat to each of user_ids ("1,2,3"). */
    private JSONObject ring(StubServer.Req r) {
        List<String> receivers = new ArrayList<>();
        String ids = r.param("user_ids");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            id = id.trim();
            if (!id.isEmpty() && !id.equals(r.userId) && server.state().users.containsKey(id)
                    && !isBlacking(id, r.userId) && !receivers.contains(id)) {
                receivers.add(id);
            }
        }
        if (receivers.isEmpty()) {
            return StubServer.error(StubServer.ERROR, "没有可以打招呼的人");
        }
        for (String id : receivers) {
            greet(r.userId, id, "text/normal", "你好，很高兴认识你", null, 0);
        }
        return StubServer.ok(new JSONObject());
    }

    /**
     * Group greeting (multipart form: content_type, content, file_oss_url, duration, size, sid): a
     * chat to every user of the other sex who has not blacklisted the sender.
     */
    private JSONObject batch(StubServer.Req r) {
        String sender = r.userId;
        Map<String, String> form = r.params;
        String contentType = form.get("content_type");
        String content = form.get("content");
        String fileUrl = form.get("file_oss_url");
        if ("text/normal".equals(contentType) ? isEmpty(content)
                : !"audio/normal".equals(contentType) || isEmpty(fileUrl)) {
            return StubServer.error(StubServer.ERROR, "请输入群发内容");
        }
        long duration = 0;
        try {
            duration = isEmpty(form.get("duration")) ? 0 : Long.parseLong(form.get("duration").trim());
        } catch (NumberFormatException e) {
            return StubServer.error(StubServer.ERROR, "语音时长错误");
        }
        int n = 0;
        for (JSONObject u : others(sender, true)) {
            greet(sender, u.getString("id"), contentType, content, fileUrl, duration);
            n++;
        }
        JSONObject json = new JSONObject(true);
        json.put("receiver_num", String.valueOf(n));
        json.put("tip", n > 0 ? "已群发给" + n + "人" : "暂时没有可以群发的人");
        return StubServer.ok(json);
    }

    /** Records a greeting and sends it as a chat (CallApi stores it and pushes it to the receiver). */
    private void greet(String senderId, String receiverId, String contentType, String content, String fileUrl, long duration) {
        JSONObject chat = server.api(CallApi.class).sendChat(senderId, receiverId, contentType, content, fileUrl, duration, "", null);
        JSONObject g = new JSONObject(true);
        g.put("chat_id", chat.getString("id"));
        g.put("sender_id", senderId);
        g.put("receiver_id", receiverId);
        g.put("content_type", contentType);
        g.put("content", content);
        g.put("file_oss_url", fileUrl);
        g.put("duration", duration);
        g.put("created_at", System.currentTimeMillis() / 1000L);
        greetings.add(g);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Users other than the viewer that neither has blacklisted; with otherSex, only those whose
     * sex differs from the viewer's (when the viewer's sex is known). In id order.
     */
    private List<JSONObject> others(String viewerId, boolean otherSex) {
        JSONObject viewer = server.state().users.get(viewerId);
        Integer sex = viewer == null ? null : viewer.getInteger("sex");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : server.state().users.values()) {
            String id = u.getString("id");
            if (id.equals(viewerId) || isBlacking(viewerId, id) || isBlacking(id, viewerId)) {
                continue;
            }
            if (otherSex && sex != null && sex.equals(u.getInteger("sex"))) {
                continue;
            }
            list.add(u);
        }
        list.sort(Comparator.comparing((JSONObject u) -> idNumber(u.getString("id"))));
        return list;
    }

    /** The users of the ids that still exist, in the same order. */
    private List<JSONObject> users(List<String> ids) {
        List<JSONObject> list = new ArrayList<>();
        for (String id : ids) {
            JSONObject u = server.state().users.get(id);
            if (u != null) {
                list.add(u);
            }
        }
        return list;
    }

    /**
     * A user as shown in a list to viewerId: the public fields of the profile AccountApi answers
     * (online_status_text computed there), with following and follower_num.
     */
    private JSONObject listItem(String viewerId, JSONObject user) {
        JSONObject profile = server.api(AccountApi.class).publicJson(user, viewerId);
        JSONObject item = new JSONObject(true);
        for (String f : PUBLIC_FIELDS) {
            if (profile.containsKey(f)) {
                item.put(f, profile.get(f));
            }
        }
        return item;
    }

    private interface Extra {
        void fill(String viewerId, JSONObject item);
    }

    /** One page (page, per_page) of the list: users, current_page, total_page. */
    private JSONObject page(StubServer.Req r, List<JSONObject> all, Extra extra) {
        int page = intParam(r, "page", 1);
        int perPage = intParam(r, "per_page", PER_PAGE);
        if (page < 1 || perPage < 1) {
            return StubServer.error(StubServer.ERROR, "分页参数错误");
        }
        int total = Math.max(1, (all.size() + perPage - 1) / perPage);
        JSONArray users = new JSONArray();
        for (int i = (page - 1) * perPage; i < all.size() && i < page * perPage; i++) {
            JSONObject item = listItem(r.userId, all.get(i));
            if (extra != null) {
                extra.fill(r.userId, item);
            }
            users.add(item);
        }
        JSONObject json = new JSONObject(true);
        json.put("users", users);
        json.put("current_page", page);
        json.put("total_page", total);
        return StubServer.ok(json);
    }

    private static int intParam(StubServer.Req r, String name, int def) {
        try {
            return r.param(name) == null ? def : Integer.parseInt(r.param(name).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Diamonds received (charm) or given (fortune) per user since `from` (ms). */
    private Map<String, Long> totals(boolean received, long from) {
        Map<String, Long> totals = new HashMap<>();
        for (GiftRecord g : gifts) {
            if (g.time >= from) {
                totals.merge(received ? g.receiverId : g.senderId, g.diamonds, Long::sum);
            }
        }
        return totals;
    }

    /** Users the user follows -> since when. */
    private Map<String, Long> followed(String userId) {
        return new LinkedHashMap<>(follows.getOrDefault(userId, new LinkedHashMap<>()));
    }

    /** Users following the user -> since when. */
    private Map<String, Long> fans(String userId) {
        Map<String, Long> fans = new LinkedHashMap<>();
        for (Map.Entry<String, LinkedHashMap<String, Long>> e : follows.entrySet()) {
            Long since = e.getValue().get(userId);
            if (since != null) {
                fans.put(e.getKey(), since);
            }
        }
        return fans;
    }

    /** Users following the user and followed back -> the later of the two follows. */
    private Map<String, Long> mutual(String userId) {
        Map<String, Long> mutual = new LinkedHashMap<>();
        Map<String, Long> followed = followed(userId);
        for (Map.Entry<String, Long> e : fans(userId).entrySet()) {
            if (followed.containsKey(e.getKey())) {
                mutual.put(e.getKey(), Math.max(e.getValue(), followed.get(e.getKey())));
            }
        }
        return mutual;
    }

    private static long idNumber(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    private static double distanceKm(double[] a, double[] b) {
        double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]);
        double dLa = la2 - la1, dLo = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
