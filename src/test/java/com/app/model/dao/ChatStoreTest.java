/*
 * Robolectric tests of the chat store as fed by ChatPushManager. signIn initialises RuntimeData,
 * creates a new user, marks the login and starts the push. Each test then enqueues chats parsed
 * from JSON and polls ChatDaoManager while idling the main looper until the writes show. The
 * checks cover a repeated chat being stored once, unread counts, newest-first conversation order,
 * and stores that answer empty after a DaoManager logout.
 */
package com.app.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.app.model.AppConfig;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.dao.bean.MChat;
import com.app.model.dao.bean.MChatUser;
import com.app.model.dao.bean.MUser;
import com.app.model.protocol.bean.Chat;
import com.app.model.protocol.bean.User;
import com.app.msg.ChatPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Pushed chats reach the chat store (greenDAO on Robolectric's SQLite) once, with unread counts. */
@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {

    private static Chat chat(String id, String senderId, String receiverId, String text) {
        // The default seq is the id's hashCode, so the same id always gets the same seq; the
        // overload takes an explicit seq for the ordering test.
        return chat(id, id.hashCode(), senderId, receiverId, text);
    }

    private static Chat chat(String id, long seq, String senderId, String receiverId, String text) {
        // Builds a text chat from sender to receiver, parsed by fastjson into Chat; the sender's
        // nickname is "n" plus its id.
        return JSON.parseObject("{\"id\":\"" + id + "\",\"seq\":" + seq + ",\"content_type\":\"text/normal\","
                + "\"content\":\"" + text + "\",\"sender\":{\"id\":\"" + senderId + "\",\"nickname\":\"n" + senderId
                + "\"},\"receiver\":{\"id\":\"" + receiverId + "\"}}", Chat.class);
    }

    /** Signs a new user in (which opens the user's chat store) and starts the chat push; returns the id. */
    private static String signIn() {
        AppConfig config = new AppConfig();
        // A local address with no server expected, since these tests exercise only the local
        // store.
        config.urls = new String[]{"http://127.0.0.1:1"};
        config.api_version = "1.0";
        RuntimeData.getInstance().init(RuntimeEnvironment.getApplication(), config);
        // nanoTime gives a new user id on each call, so each test signs in as its own user.
        String me = "me" + System.nanoTime();
        User user = new User();
        user.setId(me);
        RuntimeData.getInstance().setSid("sid-" + me);
        BaseRuntimeData.getInstance().setUser(user);
        BaseRuntimeData.getInstance().setLoginStatus(true);
        ChatPushManager.getInstance().start();
        return me;
    }

    @Test
    public void pushedChatsAreStoredOnceWithUnreadCounts() throws Exception {
        String me = signIn();
        ChatPushManager push = ChatPushManager.getInstance();
        push.enqueueChats(Arrays.asList(chat("c1", "peer", me, "你好"), chat("c2", "peer", me, "在吗")));
        // The same c1 arrives again in a second batch; the asserts below expect it to be stored
        // once.
        push.enqueueChats(Arrays.asList(chat("c1", "peer", me, "你好")));

        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, idling the main looper each round so work posted there runs, until
        // both unread chats are counted.
        while (ChatDaoManager.getInstance().getUnreadCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // An extra wait after the count reaches 2, so a late write of the repeated c1 would show
        // in the counts below.
        Thread.sleep(1500);
        List<MChatUser> users = ChatDaoManager.getInstance().getChatUserList();
        assertEquals(1, users.size());
        assertEquals("peer", users.get(0).getUserId());
        assertEquals(2, ChatDaoManager.getInstance().getUnreadCount());
        List<MChat> chats = ChatDaoManager.getInstance().getChats("peer", 1, 20, 0, true);
        assertEquals(2, chats.size());
        assertTrue(ChatDaoManager.getInstance().chatExist("c2"));
    }

    @Test
    public void conversationsAreListedNewestFirstWhenTheirSeqsAreWeeksApart() throws Exception {
        String me = signIn();
        long now = 1700000000000L;
        // The two seqs differ by 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, more than an int can
        // hold, and the newer peer must still be listed first.
        ChatPushManager.getInstance().enqueueChats(Arrays.asList(chat("w1", now - 30L * 24 * 3600 * 1000, "older", me, "上个月"),
                chat("w2", now, "newer", me, "今天")));
        long end = System.currentTimeMillis() + 10000;
        while (ChatDaoManager.getInstance().getUnreadCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<MChatUser> users = ChatDaoManager.getInstance().getChatUserList();
        assertEquals(2, users.size());
        assertEquals("newer", users.get(0).getUserId());
        assertEquals("older", users.get(1).getUserId());
    }

    @Test
    public void afterLogoutTheStoresFindNothingInsteadOfFailing() {
        // Runs without signIn: after logout the stores return false, null and an empty list rather
        // than throwing.
        DaoManager.getInstance().logout();
        assertFalse(UserDaoManager.getInstance().addOrUpdateUser(new MUser("peer", "npeer", null, 0)));
        assertNull(UserDaoManager.getInstance().getUserById("peer"));
        assertTrue(ChatDaoManager.getInstance().getChats("peer", 1, 20, 0, true).isEmpty());
    }
}
