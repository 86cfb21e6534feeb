// Part of the server stand-in: voice dialogs, call records, gifts and balances, chats, assistant messages, income and withdrawals.
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;

import static stub.server.StubServer.ERROR;
import static stub.server.StubServer.error;
import static stub.server.StubServer.ok;
import static stub.server.StubServer.signedIn;

/**
 * Records kept here (fastjson objects; ids are strings, times are seconds):
 * <ul>
 * <li>dialogs (id -> dialog): id, kind ("call" one user, "flash" waiting in the flash queue for
 * anyone, "flash_call" inviting many), sender_id, receiver_id (null while a flash / flash_call
 * dialog waits), invited (user ids a flash_call went to), passed (who refused a waiting flash or
 * flash_call), status ("call" ringing, "accept",
 * "reject", "cancel", "timeout", "close"), description, price (diamonds per minute), payer_id,
 * payee_id, minutes (minutes charged), charged (diamonds moved), channel_no, token, joined (uids
 * reported), created_at, accepted_at (0 until accepted), closed_at, close_type.</li>
 * <li>giftRecords: id, gift_id, name, image_url, price, num, diamond (price x num), sender_id,
 * receiver_id, created_at. Every gift is also handed to SocialApi.recordGift for the rankings.</li>
 * <li>incomes: user_id (who earned), sender_id, sender_nickname, diamond, operate_type
 * ("receive_gift", "chat", "dialog", "view_contact"), gift_name, num, contact_type, dialog_id,
 * created_at. Other areas add theirs with addIncome.</li>
 * <li>withdrawals: id, user_id, amount (yuan, "12.30"), diamond, alipay_account, real_name, status
 * (0 under review), status_text, created_at.</li>
 * <li>chats: id, seq, sender_id, receiver_id, client_seq, content_type, content, file_oss_url,
 * duration, size, created_at, delivered (acknowledged through /api/chats/report), assistant (sent
 * by the receiver's chat assistant).</li>
 * <li>comments: dialog_id, user_id, target_id, content, option_ids, score, created_at.</li>
 * <li>assistants (user id -> list): id, content_type, content (the text, or the file url), duration.</li>
 * <li>payments: id, user_id, amount (yuan, "12.30"), status ("unpaid": nothing here pays), created_at.</li>
 * </ul>
 * User JSON fields used: diamond (the bought balance, an int; never granted here, tests set it with
 * setDiamonds), vip (setVip), diamond_amount (income not yet withdrawn), sex (1 male, 0 female),
 * dialog_price_diamond_per_minute, chat_price_diamond, only_vip_chat, receive_online_notify,
 * chat_assistant (the last five are set through /api/users/update_properties).
 */
public class CallApi {

    /** Records per page of the paged lists. */
    public static final int PAGE_SIZE = 20;
    /** Diamonds of income worth one yuan. */
    public static final int DIAMONDS_PER_YUAN = 10;

    private final StubServer server;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "call-timeouts");
        t.setDaemon(true);
        return t;
    });

    /** How long a call to one user rings before it times out, ms. */
    public long ringMillis = 60000L;
    /** How long a flash or an invitation to many waits for someone to accept, ms. */
    public long waitMillis = 180000L;
    public final Map<String, JSONObject> dialogs = new LinkedHashMap<>();
    /** The gifts that can be sent: {id, name, image_url, price}. */
    public final List<JSONObject> giftCatalogue = new ArrayList<>();
    public final List<JSONObject> giftRecords = new ArrayList<>();
    public final List<JSONObject> incomes = new ArrayList<>();
    public final List<JSONObject> withdrawals = new ArrayList<>();
    public final List<JSONObject> chats = new ArrayList<>();
    public final List<JSONObject> comments = new ArrayList<>();
    public final Map<String, List<JSONObject>> assistants = new LinkedHashMap<>();
    public final List<JSONObject> payments = new ArrayList<>();
    /** Options of the evaluation after a call: {id, content}. */
    public final List<JSONObject> commentOptions = new ArrayList<>();
    /** Choices of /api/users/price by key. */
    public final Map<String, List<String>> priceOptions = new LinkedHashMap<>();
    private int nextDialogId = 1;
    private int nextRecordId = 1;
    private int nextChatId = 1;
    private long nextSeq = 1;
    private int nextAssistantId = 1;
    private int nextWithdrawalId = 1;

    CallApi(StubServer server) {
        this.server = server;
        addGift("1", "玫瑰", 1);
        addGift("2", "棒棒糖", 5);
        addGift("3", "咖啡", 10);
        addGift("4", "香水", 50);
        addGift("5", "钻戒", 100);
        addGift("6", "跑车", 500);
        addGift("7", "游艇", 1000);
        addGift("8", "城堡", 5000);
        String[] options = {"声音好听", "很有耐心", "幽默风趣", "善解人意", "聊得开心", "态度冷淡", "不说话", "有不良内容"};
        for (int i = 0; i < options.length; i++) {
            JSONObject o = new JSONObject(true);
            o.put("id", String.valueOf(i + 1));
            o.put("content", options[i]);
            commentOptions.add(o);
        }
        priceOptions.put("dialog_price_diamond_per_minute", Arrays.asList("0", "10", "20", "30", "50", "80", "100"));
        priceOptions.put("chat_price_diamond", Arrays.asList("0", "2", "5", "10", "20"));
        initProperties();
        server.api(AccountApi.class).selfExtras.add(this::addBalances);

        server.route("/api/dialogs/call", server.onUser(r -> call(r, false)));
        server.route("/api/dialogs/callback", server.onUser(r -> call(r, true)));
        server.route("/api/dialogs/flash", signedIn(this::flash));
        server.route("/api/dialogs/flash_call", signedIn(this::flashCall));
        server.route("/api/dialogs/flashes", signedIn(this::flashes));
        dialogRoute("/api/dialogs/response", this::mayAnswer, "call", this::response);
        dialogRoute("/api/dialogs/close", CallApi::isParty, null, this::close);
        dialogRoute("/api/dialogs/detail", (d, id) -> isParty(d, id) || mayAnswer(d, id), null, (r, d) -> ok(dialogJson(d, r.userId)));
        dialogRoute("/api/dialogs/report", CallApi::isParty, "accept", this::report);
        dialogRoute("/api/dialogs/join", CallApi::isParty, "accept", this::join);
        dialogRoute("/api/dialogs/comment_options", CallApi::isParty, null, this::commentOptions);
        dialogRoute("/api/dialogs/comment", CallApi::isParty, null, this::comment);
        server.route("/api/dialogs/histories", signedIn(this::histories));
        server.route("/api/dialogs/rejected", signedIn(this::rejected));
        server.route("/api/gifts", signedIn(this::gifts));
        server.route("/api/gifts/send", server.onUser(this::sendGift));
        server.route("/api/gifts/histories", signedIn(this::giftHistories));
        // a profile lists the gifts its user received
        server.api(AccountApi.class).profileExtras.add((viewerId, profile) -> profile.put("user_gifts", userGifts(profile.getString("id"))));
        server.route("/api/chats/create", server.onUser(this::createChat));
        server.route("/api/chats/report", signedIn(this::reportChats));
        server.route("/api/users/chat_balance", signedIn(r -> ok(balanceJson(r.userId))));
        server.route("/api/assistant_messages", signedIn(this::assistantList));
        server.route("/api/assistant_messages/create", signedIn(this::createAssistant));
        server.route("/api/assistant_messages/delete", signedIn(this::deleteAssistant));
        server.route("/api/users/diamond_profit", signedIn(this::diamondProfit));
        server.route("/api/users/diamond_profit_histories", signedIn(this::diamondHistories));
        server.route("/api/users/withdraw", signedIn(this::withdraw));
        server.route("/api/payments", signedIn(this::createPayment));
        server.state().pages.put("/m/payments/result", "支付结果");
        server.route("/api/users/withdraw_histories", signedIn(this::withdrawHistories));
        server.route("/api/users/properties", signedIn(this::properties));
        server.route("/api/users/price", signedIn(this::price));
    }

    /**
     * Routes a signed-in request on the dialog `id`: "对话不存在" unless the user may see it, and the
     * dialog's description unless it is in the status (null: any).
     */
    private void dialogRoute(String path, BiPredicate<JSONObject, String> may, String status,
                             BiFunction<StubServer.Req, JSONObject, JSONObject> h) {
        server.route(path, signedIn(r -> {
            JSONObject d = dialogs.get(r.param("id"));
            if (d == null || !may.test(d, r.userId)) {
                return error(ERROR, "对话不存在");
            }
            if (status != null && !status.equals(d.getString("status"))) {
                return error(ERROR, d.getString("description"));
            }
            return h.apply(r, d);
        }));
    }

    /** The workbench fields of /api/users/update_properties (the route is AccountApi's). */
    private void initProperties() {
        Map<String, AccountApi.Property> p = server.api(AccountApi.class).properties;
        for (String key : new String[]{"dialog_price_diamond_per_minute", "chat_price_diamond"}) {
            p.put(key, (u, v) -> {
                if (v == null || !priceOptions.get(key).contains(v.trim())) {
                    return error(ERROR, "价格不在可选范围内");
                }
                u.put(key, Integer.parseInt(v.trim()));
                return null;
            });
        }
        for (String key : new String[]{"only_vip_chat", "receive_online_notify", "chat_assistant"}) {
            p.put(key, (u, v) -> {
                if (!"1".equals(v) && !"0".equals(v)) {
                    return error(ERROR, "参数错误");
                }
                if ("chat_assistant".equals(key) && "1".equals(v) && assistantsOf(u.getString("id")).isEmpty()) {
                    return error(ERROR, "请先添加聊天助手的内容");
                }
                u.put(key, Integer.parseInt(v));
                return null;
            });
        }
    }

    // ------------------------------------------------------------------ for other areas and tests

    public void addGift(String id, String name, int price) {
        synchronized (server.state()) {
            JSONObject g = new JSONObject(true);
            g.put("id", id);
            g.put("name", name);
            g.put("image_url", StubServer.FILES + "gift_" + id + ".png");
            g.put("price", price);
            giftCatalogue.add(g);
        }
    }

    /** The user's bought diamonds. */
    public int diamonds(String userId) {
        synchronized (server.state()) {
            return user(userId).getIntValue("diamond");
        }
    }

    /** For tests: diamonds are bought, the stand-in never grants them. */
    public void setDiamonds(String userId, int diamonds) {
        synchronized (server.state()) {
            user(userId).put("diamond", diamonds);
        }
    }

    /** For tests: VIP is bought, the stand-in never grants it. */
    public void setVip(String userId, boolean vip) {
        synchronized (server.state()) {
            user(userId).put("vip", vip);
        }
    }

    /** Books diamonds earned by userId (e.g. a contact viewed: operate_type "view_contact"). */
    public JSONObject addIncome(String userId, String senderId, int diamond, String operateType, String giftName, int num, String contactType) {
        synchronized (server.state()) {
            JSONObject sender = server.state().users.get(senderId);
            JSONObject in = new JSONObject(true);
            in.put("user_id", userId);
            in.put("sender_id", senderId);
            in.put("sender_nickname", sender == null ? "" : sender.getString("nickname"));
            in.put("diamond", diamond);
            in.put("operate_type", operateType);
            in.put("gift_name", giftName);
            in.put("num", num);
            in.put("contact_type", contactType);
            in.put("created_at", now());
            incomes.add(in);
            JSONObject u = user(userId);
            u.put("diamond_amount", u.getIntValue("diamond_amount") + diamond);
            return in;
        }
    }

    /** Ends a ringing dialog as unanswered now (what the timer does after ringMillis / waitMillis). */
    public void expire(String dialogId) {
        synchronized (server.state()) {
            JSONObject d = dialogs.get(dialogId);
            if (d == null || !"call".equals(d.getString("status"))) {
                return;
            }
            end(d, "timeout", d.getString("receiver_id") == null ? "暂时无人接听" : "对方无应答");
            pushDialog(d.getString("sender_id"), d);
            if (d.getString("receiver_id") != null) {
                pushDialog(d.getString("receiver_id"), d);
            }
            if ("flash".equals(d.getString("kind"))) {
                pushFlashes();
            }
        }
    }

    /** Stores a chat and pushes it to the receiver; answers the chat as the client's Chat bean. */
    public JSONObject sendChat(String senderId, String receiverId, String contentType, String content, String fileUrl,
                               long duration, String size, String clientSeq) {
        synchronized (server.state()) {
            JSONObject c = new JSONObject(true);
            c.put("id", "c" + nextChatId++);
            c.put("seq", nextSeq++);
            c.put("sender_id", senderId);
            c.put("receiver_id", receiverId);
            c.put("client_seq", clientSeq);
            c.put("content_type", contentType);
            c.put("content", content);
            c.put("file_oss_url", fileUrl);
            c.put("duration", duration);
            c.put("size", size);
            c.put("created_at", now());
            c.put("delivered", false);
            chats.add(c);
            JSONObject message = new JSONObject(true);
            message.put("model", "chat");
            message.put("now_at", now());
            JSONArray list = new JSONArray();
            list.add(chatJson(c, receiverId));
            message.put("chats", list);
            server.push(receiverId, message);
            return chatJson(c, senderId);
        }
    }

    // ------------------------------------------------------------------ dialogs

    /** Calls user_id; as /api/dialogs/callback only someone whose call was missed. */
    private JSONObject call(StubServer.Req r, boolean callback) {
        String target = r.param("user_id");
        if (callback && !missedFrom(target, r.userId)) {
            return error(ERROR, "没有该用户的未接来电");
        }
        if (social().isBlacking(target, r.userId)) {
            return error(ERROR, "对方已将你拉黑");
        }
        if (busy(r.userId)) {
            return error(ERROR, "你正在通话中");
        }
        if (busy(target) || user(target).getIntValue("online_status") == 3) {
            return error(ERROR, "对方忙,请稍后再试");
        }
        int price = user(target).getIntValue("dialog_price_diamond_per_minute");
        if (price > 0 && diamonds(r.userId) < price) {
            return error(ERROR, "钻石不足,请先充值");
        }
        JSONObject d = newDialog("call", r.userId);
        d.put("receiver_id", target);
        setPrice(d, price, r.userId, target);
        d.put("description", "邀请你语音通话");
        pushDialog(target, d);
        return ok(dialogJson(d, r.userId));
    }

    /** Joins the flash queue: every online woman sees the dialog until one grabs it. */
    private JSONObject flash(StubServer.Req r) {
        for (JSONObject d : dialogs.values()) {
            if ("flash".equals(d.getString("kind")) && "call".equals(d.getString("status")) && r.userId.equals(d.getString("sender_id"))) {
                return ok(dialogJson(d, r.userId));
            }
        }
        if (busy(r.userId)) {
            return error(ERROR, "你正在通话中");
        }
        JSONObject d = newDialog("flash", r.userId);
        d.put("description", "正在为你匹配");
        pushFlashes();
        return ok(dialogJson(d, r.userId));
    }

    /** Invites every online man at once; the first to accept gets the call. */
    private JSONObject flashCall(StubServer.Req r) {
        if (busy(r.userId)) {
            return error(ERROR, "你正在通话中");
        }
        JSONObject d = newDialog("flash_call", r.userId);
        d.put("description", "邀请你语音通话");
        setPrice(d, user(r.userId).getIntValue("dialog_price_diamond_per_minute"), null, r.userId);
        JSONArray invited = new JSONArray();
        for (String id : online()) {
            if (!id.equals(r.userId) && user(id).getIntValue("sex") == 1 && !busy(id)
                    && !social().isBlacking(id, r.userId) && !social().isBlacking(r.userId, id)) {
                invited.add(id);
            }
        }
        d.put("invited", invited);
        for (Object id : invited) {
            pushDialog((String) id, d);
        }
        return ok(dialogJson(d, r.userId));
    }

    /** The waiting flash dialogs of others; current_user_num counts the online women. */
    private JSONObject flashes(StubServer.Req r) {
        int women = 0;
        for (String id : online()) {
            if (!id.equals(r.userId) && user(id).getIntValue("sex") == 0) {
                women++;
            }
        }
        JSONObject json = new JSONObject(true);
        json.put("dialogs", waitingFlashes(r.userId));
        json.put("current_user_num", String.valueOf(women));
        return ok(json);
    }

    /** accept or reject a ringing dialog. */
    private JSONObject response(StubServer.Req r, JSONObject d) {
        String action = r.param("action");
        if ("reject".equals(action)) {
            if (d.getString("receiver_id") == null) {
                // a queue or an invitation: only this user passes, and is not asked again
                if (d.getJSONArray("passed") == null) {
                    d.put("passed", new JSONArray());
                }
                d.getJSONArray("passed").add(r.userId);
                JSONObject json = dialogJson(d, r.userId);
                json.put("action", "reject");
                return ok(json);
            }
            end(d, "reject", "对方拒绝了你的通话");
            pushDialog(d.getString("sender_id"), d);
            return ok(dialogJson(d, r.userId));
        }
        if (!"accept".equals(action)) {
            return error(ERROR, "参数错误");
        }
        if (busy(r.userId, d)) {
            return error(ERROR, "你正在通话中");
        }
        if ("flash".equals(d.getString("kind"))) {
            setPrice(d, user(r.userId).getIntValue("dialog_price_diamond_per_minute"), d.getString("sender_id"), r.userId);
        } else if ("flash_call".equals(d.getString("kind"))) {
            d.put("payer_id", r.userId);
        }
        int price = d.getIntValue("price");
        if (price > 0 && diamonds(d.getString("payer_id")) < price) {
            return error(ERROR, r.userId.equals(d.getString("payer_id")) ? "钻石不足,请先充值" : "对方钻石不足,无法接通");
        }
        d.put("receiver_id", r.userId);
        d.put("status", "accept");
        d.put("description", "通话已接通");
        d.put("accepted_at", now());
        d.put("channel_no", "dialog_" + d.getString("id"));
        d.put("token", UUID.randomUUID().toString().replace("-", ""));
        pushDialog(d.getString("sender_id"), d);
        if ("flash".equals(d.getString("kind"))) {
            pushFlashes();
        }
        return ok(dialogJson(d, r.userId));
    }

    /**
     * Hangs up. Ringing: the caller cancels (or times out with close_type timeout), the callee
     * refuses. Connected: the call closes and is settled. An ended dialog stays as it is.
     */
    private JSONObject close(StubServer.Req r, JSONObject d) {
        String status = d.getString("status");
        if ("call".equals(status)) {
            if (r.userId.equals(d.getString("sender_id"))) {
                boolean timeout = "timeout".equals(r.param("close_type"));
                end(d, timeout ? "timeout" : "cancel", timeout ? "对方无应答" : "对方已取消");
                if (d.getString("receiver_id") != null) {
                    pushDialog(d.getString("receiver_id"), d);
                }
                if ("flash".equals(d.getString("kind"))) {
                    pushFlashes();
                }
            } else {
                end(d, "reject", "对方拒绝了你的通话");
                pushDialog(d.getString("sender_id"), d);
            }
        } else if ("accept".equals(status)) {
            charge(d);
            end(d, "close", "通话已结束");
            d.put("close_type", r.param("close_type"));
            pushDialog(other(d, r.userId), d);
        }
        return ok(new JSONObject());
    }

    /**
     * Sent every few seconds during a call: charges the payer each started minute. Not enough
     * diamonds ends the call (-408); less than a minute left warns the payer (-409).
     */
    private JSONObject report(StubServer.Req r, JSONObject d) {
        boolean payer = r.userId.equals(d.getString("payer_id"));
        if (!charge(d)) {
            end(d, "close", "钻石不足,通话已结束");
            pushDialog(d.getString("sender_id"), d);
            pushDialog(d.getString("receiver_id"), d);
            return payer ? error(-408, "钻石不足,通话已结束,请充值") : error(ERROR, "通话已结束");
        }
        int price = d.getIntValue("price");
        if (payer && price > 0 && diamonds(r.userId) < price) {
            return error(-409, "钻石余额不足一分钟,请及时充值");
        }
        return ok(new JSONObject());
    }

    /** A user joined the call's channel (event_id is its channel uid). */
    private JSONObject join(StubServer.Req r, JSONObject d) {
        String uid = r.param("event_id");
        if (uid == null) {
            return error(ERROR, "参数错误");
        }
        JSONArray joined = d.getJSONArray("joined");
        if (!joined.contains(uid)) {
            joined.add(uid);
        }
        return ok(new JSONObject());
    }

    private JSONObject commentOptions(StubServer.Req r, JSONObject d) {
        if (d.getLongValue("accepted_at") == 0) {
            return error(ERROR, "未接通的通话不能评价");
        }
        JSONObject json = new JSONObject(true);
        json.put("user", publicUser(other(d, r.userId), r.userId));
        json.put("amount_diamond", String.valueOf(d.getIntValue("charged")));
        json.put("duration", duration(d));
        JSONArray options = new JSONArray();
        options.addAll(commentOptions);
        json.put("comment_options", options);
        return ok(json);
    }

    /** One evaluation per user and call: content, comment_option_ids ("3,7,"), score. */
    private JSONObject comment(StubServer.Req r, JSONObject d) {
        if (d.getLongValue("accepted_at") == 0) {
            return error(ERROR, "未接通的通话不能评价");
        }
        for (JSONObject c : comments) {
            if (d.getString("id").equals(c.getString("dialog_id")) && r.userId.equals(c.getString("user_id"))) {
                return error(ERROR, "已经评价过了");
            }
        }
        JSONArray ids = new JSONArray();
        String param = r.param("comment_option_ids");
        for (String id : param == null ? new String[0] : param.split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            if (option(id) == null) {
                return error(ERROR, "评价选项不存在");
            }
            ids.add(id);
        }
        int score;
        try {
            score = r.param("score") == null ? 0 : Integer.parseInt(r.param("score"));
        } catch (NumberFormatException e) {
            return error(ERROR, "参数错误");
        }
        if (score < 0 || score > 5) {
            return error(ERROR, "评分错误");
        }
        JSONObject c = new JSONObject(true);
        c.put("dialog_id", d.getString("id"));
        c.put("user_id", r.userId);
        c.put("target_id", other(d, r.userId));
        c.put("content", r.param("content") == null ? "" : r.param("content"));
        c.put("option_ids", ids);
        c.put("score", score);
        c.put("created_at", now());
        comments.add(c);
        return ok(new JSONObject());
    }

    /** The user's connected calls, newest first. */
    private JSONObject histories(StubServer.Req r) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : dialogs.values()) {
            if (isParty(d, r.userId) && d.getString("receiver_id") != null && d.getLongValue("accepted_at") > 0) {
                JSONObject record = callRecord(d, r.userId);
                int charged = d.getIntValue("charged");
                String tip = "";
                if (charged > 0) {
                    tip = r.userId.equals(d.getString("payer_id")) ? "消耗" + charged + "钻石" : "获得" + charged + "钻石";
                }
                record.put("tip", tip);
                list.add(record);
            }
        }
        Collections.reverse(list);
        return page(r, list, "dialogs");
    }

    /** Calls to the user that were never connected (refused, cancelled or unanswered), newest first. */
    private JSONObject rejected(StubServer.Req r) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : dialogs.values()) {
            if (r.userId.equals(d.getString("receiver_id")) && d.getLongValue("accepted_at") == 0
                    && !"call".equals(d.getString("status"))) {
                JSONObject record = callRecord(d, r.userId);
                record.put("tip", missedText(d.getString("status")));
                list.add(record);
            }
        }
        Collections.reverse(list);
        return page(r, list, "dialogs");
    }

    // ------------------------------------------------------------------ gifts

    private JSONObject gifts(StubServer.Req r) {
        JSONObject json = new JSONObject(true);
        JSONArray list = new JSONArray();
        for (JSONObject g : giftCatalogue) {
            JSONObject item = new JSONObject(true);
            item.putAll(g);
            item.put("image_url", absolute(g.getString("image_url")));
            list.add(item);
        }
        json.put("gifts", list);
        json.put("diamond", diamonds(r.userId));
        return ok(json);
    }

    /** user_id, gift_id, num: paid from the sender's diamonds, earned by the receiver. */
    private JSONObject sendGift(StubServer.Req r) {
        String target = r.param("user_id");
        JSONObject gift = null;
        for (JSONObject g : giftCatalogue) {
            if (g.getString("id").equals(r.param("gift_id"))) {
                gift = g;
            }
        }
        if (gift == null) {
            return error(ERROR, "礼物不存在");
        }
        int num;
        try {
            num = Integer.parseInt(r.param("num") == null ? "" : r.param("num").trim());
        } catch (NumberFormatException e) {
            return error(ERROR, "礼物数量错误");
        }
        if (num < 1) {
            return error(ERROR, "礼物数量错误");
        }
        int cost = gift.getIntValue("price") * num;
        int balance = diamonds(r.userId);
        if (balance < cost) {
            return error(ERROR, "钻石不足,请先充值");
        }
        setDiamonds(r.userId, balance - cost);
        addIncome(target, r.userId, cost, "receive_gift", gift.getString("name"), num, null);
        social().recordGift(r.userId, target, cost);

        JSONObject record = new JSONObject(true);
        record.put("id", "r" + nextRecordId++);
        record.put("gift_id", gift.getString("id"));
        record.put("name", gift.getString("name"));
        record.put("image_url", absolute(gift.getString("image_url")));
        record.put("price", gift.getIntValue("price"));
        record.put("num", num);
        record.put("diamond", cost);
        record.put("sender_id", r.userId);
        record.put("receiver_id", target);
        record.put("created_at", now());
        giftRecords.add(record);
        sendChat(r.userId, target, "gift/normal", "送你" + num + "个" + gift.getString("name"), null, 0, null, null);

        JSONObject json = new JSONObject(true);
        json.put("id", gift.getString("id"));
        json.put("name", gift.getString("name"));
        json.put("image_url", record.getString("image_url"));
        json.put("price", gift.getIntValue("price"));
        json.put("num", num);
        json.put("diamond", String.valueOf(balance - cost));
        return ok(json);
    }

    /** type received or sent, newest first; each gift carries its sender and receiver. */
    private JSONObject giftHistories(StubServer.Req r) {
        String type = r.param("type");
        if (!"received".equals(type) && !"sent".equals(type)) {
            return error(ERROR, "参数错误");
        }
        String key = "received".equals(type) ? "receiver_id" : "sender_id";
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : giftRecords) {
            if (r.userId.equals(g.getString(key))) {
                JSONObject item = new JSONObject(true);
                item.put("id", g.getString("id"));
                item.put("name", g.getString("name"));
                item.put("image_url", g.getString("image_url"));
                item.put("price", g.getIntValue("price"));
                item.put("num", g.getIntValue("num"));
                item.put("diamond", String.valueOf(g.getIntValue("diamond")));
                item.put("created_at", g.getLongValue("created_at"));
                item.put("sender", publicUser(g.getString("sender_id"), r.userId));
                item.put("receiver", publicUser(g.getString("receiver_id"), r.userId));
                list.add(item);
            }
        }
        Collections.reverse(list);
        JSONObject json = page(r, list, "gifts");
        json.put("type", type);
        return json;
    }

    /** Gifts the user received, summed per gift (for a profile's user_gifts). */
    public JSONArray userGifts(String userId) {
        synchronized (server.state()) {
            Map<String, JSONObject> byGift = new LinkedHashMap<>();
            for (JSONObject g : giftRecords) {
                if (userId.equals(g.getString("receiver_id"))) {
                    JSONObject sum = byGift.get(g.getString("gift_id"));
                    if (sum == null) {
                        sum = new JSONObject(true);
                        sum.put("id", g.getString("gift_id"));
                        sum.put("name", g.getString("name"));
                        sum.put("image_url", g.getString("image_url"));
                        sum.put("price", g.getIntValue("price"));
                        sum.put("num", 0);
                        byGift.put(g.getString("gift_id"), sum);
                    }
                    sum.put("num", sum.getIntValue("num") + g.getIntValue("num"));
                }
            }
            return new JSONArray(new ArrayList<>(byGift.values()));
        }
    }

    // ------------------------------------------------------------------ chats

    /**
     * user_id, content_type (text/normal, image/normal, audio/normal), content, file_oss_url,
     * duration, size, client_seq. A receiver with only_vip_chat takes VIPs only (-401); one with
     * a chat price is paid per message. A receiver with the chat assistant on answers with it.
     */
    private JSONObject createChat(StubServer.Req r) {
        String target = r.param("user_id");
        String type = r.param("content_type");
        if ("text/normal".equals(type) ? r.param("content") == null
                : !("image/normal".equals(type) || "audio/normal".equals(type)) || r.param("file_oss_url") == null) {
            return error(ERROR, "消息内容不能为空");
        }
        long duration;
        try {
            duration = r.param("duration") == null ? 0 : Long.parseLong(r.param("duration").trim());
        } catch (NumberFormatException e) {
            return error(ERROR, "语音时长错误");
        }
        if (social().isBlacking(target, r.userId)) {
            return error(ERROR, "对方已将你拉黑");
        }
        JSONObject receiver = user(target);
        if (receiver.getIntValue("only_vip_chat") == 1 && !user(r.userId).getBooleanValue("vip")) {
            JSONObject json = error(-401, "对方只接收VIP用户的消息");
            json.put("error_url", "/m/products/vip");
            return json;
        }
        int price = receiver.getIntValue("chat_price_diamond");
        if (price > 0) {
            int balance = diamonds(r.userId);
            if (balance < price) {
                return error(ERROR, "钻石不足,请先充值");
            }
            setDiamonds(r.userId, balance - price);
            addIncome(target, r.userId, price, "chat", null, 0, null);
        }
        JSONObject chat = sendChat(r.userId, target, type, r.param("content"), r.param("file_oss_url"), duration,
                r.param("size"), r.param("client_seq"));
        if (receiver.getIntValue("chat_assistant") == 1) {
            assistantReply(target, r.userId);
        }
        return ok(chat);
    }

    /** The assistant answers each message with the next of its entries, in turn. */
    private void assistantReply(String ownerId, String toId) {
        List<JSONObject> list = assistantsOf(ownerId);
        if (list.isEmpty()) {
            return;
        }
        int replies = 0;
        for (JSONObject c : chats) {
            if (ownerId.equals(c.getString("sender_id")) && toId.equals(c.getString("receiver_id"))
                    && c.getBooleanValue("assistant")) {
                replies++;
            }
        }
        JSONObject a = list.get(replies % list.size());
        boolean text = "text/normal".equals(a.getString("content_type"));
        sendChat(ownerId, toId, a.getString("content_type"), text ? a.getString("content") : null,
                text ? null : a.getString("content"), a.getLongValue("duration"), null, null);
        chats.get(chats.size() - 1).put("assistant", true);
    }

    /** ids "c1,c2,": the user's received chats that arrived. */
    private JSONObject reportChats(StubServer.Req r) {
        List<String> ids = Arrays.asList((r.param("ids") == null ? "" : r.param("ids")).split(","));
        for (JSONObject c : chats) {
            if (r.userId.equals(c.getString("receiver_id")) && ids.contains(c.getString("id"))) {
                c.put("delivered", true);
            }
        }
        return ok(new JSONObject());
    }

    // ------------------------------------------------------------------ chat assistant

    private JSONObject assistantList(StubServer.Req r) {
        JSONObject json = new JSONObject(true);
        json.put("assistant_messages", new JSONArray(new ArrayList<>(assistantsOf(r.userId))));
        return ok(json);
    }

    /** content_type text/normal with content, audio/normal or image/normal with file_oss_url (+ duration). */
    private JSONObject createAssistant(StubServer.Req r) {
        String type = r.param("content_type");
        String content;
        if ("text/normal".equals(type)) {
            content = r.param("content");
            if (content == null || content.trim().isEmpty()) {
                return error(ERROR, "请输入内容");
            }
            if (content.trim().length() > 20) {
                return error(ERROR, "文字消息不能超过20个字");
            }
            content = content.trim();
        } else if ("audio/normal".equals(type) || "image/normal".equals(type)) {
            content = r.param("file_oss_url");
            if (content == null) {
                return error(ERROR, "请先上传文件");
            }
        } else {
            return error(ERROR, "参数错误");
        }
        int duration;
        try {
            duration = r.param("duration") == null ? 0 : Integer.parseInt(r.param("duration").trim());
        } catch (NumberFormatException e) {
            return error(ERROR, "语音时长错误");
        }
        JSONObject a = new JSONObject(true);
        a.put("id", String.valueOf(nextAssistantId++));
        a.put("content_type", type);
        a.put("content", content);
        a.put("duration", duration);
        assistants.computeIfAbsent(r.userId, k -> new ArrayList<>()).add(a);
        JSONObject json = new JSONObject(true);
        json.putAll(a);
        return ok(json);
    }

    /** Deleting the last entry also turns the assistant off. */
    private JSONObject deleteAssistant(StubServer.Req r) {
        List<JSONObject> list = assistantsOf(r.userId);
        for (JSONObject a : list) {
            if (a.getString("id").equals(r.param("id"))) {
                list.remove(a);
                if (list.isEmpty()) {
                    user(r.userId).put("chat_assistant", 0);
                }
                return ok(new JSONObject());
            }
        }
        return error(ERROR, "内容不存在");
    }

    // ------------------------------------------------------------------ income and withdrawals

    private JSONObject diamondProfit(StubServer.Req r) {
        JSONObject u = user(r.userId);
        String month = monthOf(now());
        int earned = 0;
        for (JSONObject in : incomes) {
            if (r.userId.equals(in.getString("user_id")) && month.equals(monthOf(in.getLongValue("created_at")))) {
                earned += in.getIntValue("diamond");
            }
        }
        int withdrawn = 0;
        for (JSONObject w : withdrawals) {
            if (r.userId.equals(w.getString("user_id")) && month.equals(monthOf(w.getLongValue("created_at")))) {
                withdrawn += w.getIntValue("diamond");
            }
        }
        JSONObject json = server.api(AccountApi.class).selfJson(u);
        json.put("diamond_amount", u.getIntValue("diamond_amount"));
        json.put("current_month_diamond", earned);
        json.put("current_month_withdraw_diamond", withdrawn);
        json.put("cny_amount", yuan(u.getIntValue("diamond_amount")));
        return ok(json);
    }

    /** year, month, page: the month's income, newest first, and its sum. */
    private JSONObject diamondHistories(StubServer.Req r) {
        String month = month(r);
        if (month == null) {
            return error(ERROR, "月份错误");
        }
        List<JSONObject> list = new ArrayList<>();
        int sum = 0;
        for (JSONObject in : incomes) {
            if (r.userId.equals(in.getString("user_id")) && month.equals(monthOf(in.getLongValue("created_at")))) {
                JSONObject h = new JSONObject(true);
                h.put("diamond", String.valueOf(in.getIntValue("diamond")));
                h.put("gift_name", in.getString("gift_name"));
                h.put("num", in.getIntValue("num"));
                h.put("sender_nickname", in.getString("sender_nickname"));
                h.put("operate_type", in.getString("operate_type"));
                h.put("contact_type", in.getString("contact_type"));
                h.put("status", 1);
                h.put("status_text", "已到账");
                h.put("created_at", in.getLongValue("created_at"));
                list.add(h);
                sum += in.getIntValue("diamond");
            }
        }
        Collections.reverse(list);
        JSONObject json = page(r, list, "histories");
        json.put("year", r.param("year"));
        json.put("month", r.param("month"));
        json.put("month_diamond", String.valueOf(sum));
        return json;
    }

    /** alipay_account, real_name, amount (yuan): taken from the income not yet withdrawn. */
    private JSONObject withdraw(StubServer.Req r) {
        if (r.param("alipay_account") == null) {
            return error(ERROR, "支付宝账号不能为空");
        }
        if (r.param("real_name") == null) {
            return error(ERROR, "真实姓名不能为空");
        }
        int cents;
        try {
            cents = new java.math.BigDecimal(r.param("amount") == null ? "" : r.param("amount").trim())
                    .movePointRight(2).intValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            return error(ERROR, "提现金额错误");
        }
        JSONObject u = user(r.userId);
        int available = u.getIntValue("diamond_amount");
        // one diamond is 100 / DIAMONDS_PER_YUAN cents
        if (cents <= 0 || cents * DIAMONDS_PER_YUAN % 100 != 0) {
            return error(ERROR, "提现金额错误");
        }
        int diamond = cents * DIAMONDS_PER_YUAN / 100;
        if (diamond > available) {
            return error(ERROR, "可提现金额不足");
        }
        u.put("diamond_amount", available - diamond);
        JSONObject w = new JSONObject(true);
        w.put("id", String.valueOf(nextWithdrawalId++));
        w.put("user_id", r.userId);
        w.put("amount", yuan(diamond));
        w.put("diamond", diamond);
        w.put("alipay_account", r.param("alipay_account"));
        w.put("real_name", r.param("real_name"));
        w.put("status", 0);
        w.put("status_text", "审核中");
        w.put("created_at", now());
        withdrawals.add(w);
        return ok(new JSONObject());
    }

    /** amount (yuan): a payment kept unpaid, and the page that shows its result. */
    private JSONObject createPayment(StubServer.Req r) {
        java.math.BigDecimal amount;
        try {
            amount = new java.math.BigDecimal(r.param("amount") == null ? "" : r.param("amount").trim());
        } catch (NumberFormatException e) {
            return error(ERROR, "支付金额错误");
        }
        if (amount.signum() <= 0 || amount.scale() > 2) {
            return error(ERROR, "支付金额错误");
        }
        JSONObject p = new JSONObject(true);
        p.put("id", String.valueOf(payments.size() + 1));
        p.put("user_id", r.userId);
        p.put("amount", amount.setScale(2).toPlainString());
        p.put("status", "unpaid");
        p.put("created_at", now());
        payments.add(p);
        JSONObject json = new JSONObject(true);
        json.put("result_url", "/m/payments/result?id=" + p.getString("id"));
        return ok(json);
    }

    /** year, month, page: the month's withdrawals, newest first, and their sum (yuan). */
    private JSONObject withdrawHistories(StubServer.Req r) {
        String month = month(r);
        if (month == null) {
            return error(ERROR, "月份错误");
        }
        List<JSONObject> list = new ArrayList<>();
        int diamonds = 0;
        for (JSONObject w : withdrawals) {
            if (r.userId.equals(w.getString("user_id")) && month.equals(monthOf(w.getLongValue("created_at")))) {
                JSONObject h = new JSONObject(true);
                h.put("amount", w.getString("amount"));
                h.put("status", w.getIntValue("status"));
                h.put("status_text", w.getString("status_text"));
                h.put("created_at", w.getLongValue("created_at"));
                list.add(h);
                diamonds += w.getIntValue("diamond");
            }
        }
        Collections.reverse(list);
        JSONObject json = page(r, list, "histories");
        json.put("year", r.param("year"));
        json.put("month", r.param("month"));
        json.put("total_amount", yuan(diamonds));
        return json;
    }

    // ------------------------------------------------------------------ workbench

    private JSONObject properties(StubServer.Req r) {
        JSONObject u = user(r.userId);
        JSONObject json = new JSONObject(true);
        for (String key : new String[]{"dialog_price_diamond_per_minute", "chat_price_diamond", "only_vip_chat",
                "receive_online_notify", "chat_assistant"}) {
            json.put(key, u.getIntValue(key));
        }
        return ok(json);
    }

    /** key: dialog_price_diamond_per_minute or chat_price_diamond. */
    private JSONObject price(StubServer.Req r) {
        List<String> list = r.param("key") == null ? null : priceOptions.get(r.param("key"));
        if (list == null) {
            return error(ERROR, "参数错误");
        }
        JSONObject json = new JSONObject(true);
        json.put("list", list);
        return ok(json);
    }

    // ------------------------------------------------------------------ helpers

    private JSONObject newDialog(String kind, String senderId) {
        JSONObject d = new JSONObject(true);
        d.put("id", String.valueOf(nextDialogId++));
        d.put("kind", kind);
        d.put("sender_id", senderId);
        d.put("receiver_id", null);
        d.put("status", "call");
        d.put("price", 0);
        d.put("minutes", 0);
        d.put("charged", 0);
        d.put("joined", new JSONArray());
        d.put("created_at", now());
        d.put("accepted_at", 0L);
        dialogs.put(d.getString("id"), d);
        String id = d.getString("id");
        timer.schedule(() -> expire(id), "call".equals(kind) ? ringMillis : waitMillis, TimeUnit.MILLISECONDS);
        return d;
    }

    private static void setPrice(JSONObject d, int price, String payerId, String payeeId) {
        d.put("price", price);
        d.put("payer_id", payerId);
        d.put("payee_id", payeeId);
    }

    private void end(JSONObject d, String status, String description) {
        d.put("status", status);
        d.put("description", description);
        d.put("closed_at", now());
    }

    /**
     * Charges every started minute of a connected call that is not paid yet; false when the
     * payer's diamonds run out (what could be paid is paid).
     */
    private boolean charge(JSONObject d) {
        int price = d.getIntValue("price");
        if (price <= 0) {
            return true;
        }
        long due = (now() - d.getLongValue("accepted_at")) / 60 + 1;
        String payer = d.getString("payer_id");
        String payee = d.getString("payee_id");
        while (d.getIntValue("minutes") < due) {
            int balance = diamonds(payer);
            if (balance < price) {
                return false;
            }
            setDiamonds(payer, balance - price);
            d.put("minutes", d.getIntValue("minutes") + 1);
            d.put("charged", d.getIntValue("charged") + price);
            JSONObject income = null;
            for (JSONObject in : incomes) {
                if (d.getString("id").equals(in.getString("dialog_id"))) {
                    income = in;
                }
            }
            if (income == null) {
                income = addIncome(payee, payer, price, "dialog", null, 0, null);
                income.put("dialog_id", d.getString("id"));
            } else {
                income.put("diamond", income.getIntValue("diamond") + price);
                JSONObject u = user(payee);
                u.put("diamond_amount", u.getIntValue("diamond_amount") + price);
            }
        }
        return true;
    }

    /** The dialog as the client's VoiceDialog bean. */
    private JSONObject dialogJson(JSONObject d, String viewerId) {
        JSONObject json = new JSONObject(true);
        json.put("id", d.getString("id"));
        json.put("status", d.getString("status"));
        json.put("action", d.getString("status"));
        json.put("mode", d.getString("receiver_id") == null ? "list" : "full");
        json.put("description", d.getString("description"));
        json.put("dialog_price_diamond_per_minute", d.getIntValue("price"));
        json.put("sender", publicUser(d.getString("sender_id"), viewerId));
        if (d.getString("receiver_id") != null) {
            json.put("receiver", publicUser(d.getString("receiver_id"), viewerId));
        }
        if (d.getJSONArray("invited") != null) {
            json.put("receiver_num", String.valueOf(d.getJSONArray("invited").size()));
        }
        if ("accept".equals(d.getString("status"))) {
            json.put("channel_no", d.getString("channel_no"));
            json.put("token", d.getString("token"));
        }
        return json;
    }

    private void pushDialog(String userId, JSONObject d) {
        JSONObject message = new JSONObject(true);
        message.put("model", "dialog");
        message.put("now_at", now());
        JSONArray list = new JSONArray();
        list.add(dialogJson(d, userId));
        message.put("dialogs", list);
        server.push(userId, message);
    }

    /** Sends every online woman the flash dialogs she can grab. */
    private void pushFlashes() {
        for (String id : online()) {
            if (user(id).getIntValue("sex") != 0) {
                continue;
            }
            JSONObject message = new JSONObject(true);
            message.put("model", "flash");
            message.put("now_at", now());
            message.put("dialogs", waitingFlashes(id));
            server.push(id, message);
        }
    }

    private JSONArray waitingFlashes(String viewerId) {
        JSONArray list = new JSONArray();
        for (JSONObject d : dialogs.values()) {
            if ("flash".equals(d.getString("kind")) && "call".equals(d.getString("status"))
                    && !viewerId.equals(d.getString("sender_id")) && !social().isBlacking(viewerId, d.getString("sender_id"))) {
                list.add(dialogJson(d, viewerId));
            }
        }
        return list;
    }

    private JSONObject callRecord(JSONObject d, String viewerId) {
        JSONObject record = new JSONObject(true);
        record.put("sender", publicUser(d.getString("sender_id"), viewerId));
        record.put("receiver", publicUser(d.getString("receiver_id"), viewerId));
        record.put("duration", duration(d));
        record.put("created_at", d.getLongValue("created_at"));
        return record;
    }

    private static String missedText(String status) {
        switch (status) {
            case "reject":
                return "已拒绝";
            case "cancel":
                return "对方已取消";
            default:
                return "未接听";
        }
    }

    /** Seconds a connected call lasted (so far). */
    private long duration(JSONObject d) {
        long from = d.getLongValue("accepted_at");
        if (from == 0) {
            return 0;
        }
        long to = d.getLongValue("closed_at") > 0 ? d.getLongValue("closed_at") : now();
        return to - from;
    }

    private boolean missedFrom(String callerId, String userId) {
        for (JSONObject d : dialogs.values()) {
            if (callerId.equals(d.getString("sender_id")) && userId.equals(d.getString("receiver_id"))
                    && d.getLongValue("accepted_at") == 0 && !"call".equals(d.getString("status"))) {
                return true;
            }
        }
        return false;
    }

    /** In a ringing or connected call, or waiting in the flash queue. */
    private boolean busy(String userId) {
        return busy(userId, null);
    }

    private boolean busy(String userId, JSONObject except) {
        for (JSONObject d : dialogs.values()) {
            String status = d.getString("status");
            if (d != except && ("call".equals(status) || "accept".equals(status)) && isParty(d, userId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isParty(JSONObject d, String userId) {
        return userId.equals(d.getString("sender_id")) || userId.equals(d.getString("receiver_id"));
    }

    /** The receiver; for a waiting flash anyone else, for an invitation the invited. */
    private boolean mayAnswer(JSONObject d, String userId) {
        if (d.getString("receiver_id") != null) {
            return userId.equals(d.getString("receiver_id"));
        }
        if (userId.equals(d.getString("sender_id")) || d.getJSONArray("passed") != null && d.getJSONArray("passed").contains(userId)) {
            return false;
        }
        return "flash".equals(d.getString("kind")) || d.getJSONArray("invited").contains(userId);
    }

    private static String other(JSONObject d, String userId) {
        return userId.equals(d.getString("sender_id")) ? d.getString("receiver_id") : d.getString("sender_id");
    }

    private JSONObject option(String id) {
        for (JSONObject o : commentOptions) {
            if (o.getString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private List<JSONObject> assistantsOf(String userId) {
        List<JSONObject> list = assistants.get(userId);
        return list == null ? new ArrayList<>() : list;
    }

    /** The chat as the client's Chat bean; balance is the viewer's when the viewer sent it. */
    private JSONObject chatJson(JSONObject c, String viewerId) {
        JSONObject json = new JSONObject(true);
        json.put("id", c.getString("id"));
        json.put("seq", c.getLongValue("seq"));
        json.put("client_seq", c.getString("client_seq"));
        json.put("content_type", c.getString("content_type"));
        json.put("content", c.getString("content"));
        json.put("duration", c.getLongValue("duration"));
        json.put("created_at", c.getLongValue("created_at"));
        json.put("sender", publicUser(c.getString("sender_id"), viewerId));
        json.put("receiver", publicUser(c.getString("receiver_id"), viewerId));
        String file = c.getString("file_oss_url");
        if ("image/normal".equals(c.getString("content_type"))) {
            JSONObject image = new JSONObject(true);
            image.put("content", "[图片]");
            image.put("preview_url", file);
            image.put("big_url", file);
            json.put("image", image);
        } else if ("audio/normal".equals(c.getString("content_type"))) {
            JSONObject audio = new JSONObject(true);
            audio.put("content", "[语音]");
            audio.put("audio_url", file);
            json.put("audio", audio);
        } else if ("gift/normal".equals(c.getString("content_type"))) {
            for (int i = giftRecords.size() - 1; i >= 0; i--) {
                JSONObject g = giftRecords.get(i);
                if (g.getString("sender_id").equals(c.getString("sender_id")) && g.getString("receiver_id").equals(c.getString("receiver_id"))) {
                    JSONObject gift = new JSONObject(true);
                    gift.put("id", g.getString("gift_id"));
                    gift.put("name", g.getString("name"));
                    gift.put("image_url", g.getString("image_url"));
                    gift.put("price", g.getIntValue("price"));
                    gift.put("num", g.getIntValue("num"));
                    json.put("gift", gift);
                    break;
                }
            }
        }
        if (viewerId.equals(c.getString("sender_id"))) {
            json.put("balance", balanceJson(viewerId));
        }
        return json;
    }

    /** The diamond balance as the client's UserItem bean. */
    private JSONObject balanceJson(String userId) {
        JSONObject json = new JSONObject(true);
        json.put("type", "DIAMOND");
        json.put("name", "钻石");
        json.put("amount", String.valueOf(diamonds(userId)));
        json.put("charge_url", "/m/products/diamond");
        return json;
    }

    /** The balance rows of the user's own profile (the Me tab), each opening its charge page: diamonds and VIP days left. */
    private void addBalances(String id, JSONObject user) {
        JSONObject vip = new JSONObject(true);
        vip.put("type", "VIP");
        vip.put("name", "VIP会员");
        long left = user.getLongValue("vip_expire_at") - System.currentTimeMillis() / 1000L;
        vip.put("day", user.getBooleanValue("vip") && left > 0 ? (left + 86399) / 86400 : 0);
        vip.put("charge_url", "/m/products/vip");
        JSONArray balances = new JSONArray();
        balances.add(balanceJson(id));
        balances.add(vip);
        user.put("balances", balances);
    }

    private JSONObject publicUser(String userId, String viewerId) {
        JSONObject u = userId == null ? null : server.state().users.get(userId);
        return u == null ? null : server.api(AccountApi.class).publicJson(u, viewerId);
    }

    private JSONObject page(StubServer.Req r, List<JSONObject> all, String key) {
        int page;
        try {
            page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page").trim());
        } catch (NumberFormatException e) {
            page = -1;
        }
        if (page < 1) {
            return error(ERROR, "分页参数错误");
        }
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < all.size() && i < page * PAGE_SIZE; i++) {
            items.add(all.get(i));
        }
        JSONObject json = new JSONObject(true);
        json.put(key, items);
        json.put("current_page", page);
        json.put("total_page", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        return ok(json);
    }

    /** "yyyy-M" of the request's year and month, null when they are not a month. */
    private static String month(StubServer.Req r) {
        try {
            int year = Integer.parseInt(r.param("year") == null ? "" : r.param("year").trim());
            int month = Integer.parseInt(r.param("month") == null ? "" : r.param("month").trim());
            return month >= 1 && month <= 12 ? year + "-" + month : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String monthOf(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000L);
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1);
    }

    private static String yuan(int diamonds) {
        return String.format(Locale.ROOT, "%.2f", diamonds / (double) DIAMONDS_PER_YUAN);
    }

    private String absolute(String path) {
        return path.startsWith("/") ? server.baseUrl() + path : path;
    }

    /** User ids with an open session. */
    private List<String> online() {
        List<String> ids = new ArrayList<>();
        for (String id : server.state().sessions.values()) {
            if (!ids.contains(id) && server.state().users.containsKey(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    private JSONObject user(String userId) {
        return server.api(AccountApi.class).user(userId);
    }

    private SocialApi social() {
        return server.api(SocialApi.class);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }
}
