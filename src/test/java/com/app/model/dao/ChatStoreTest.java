package com.app.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.app.model.AppConfig;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.dao.bean.MChat;
import com.app.model.dao.bean.MChatUser;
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
        return JSON.parseObject("{\"id\":\"" + id + "\",\"seq\":" + id.hashCode() + ",\"content_type\":\"text/normal\","
                + "\"content\":\"" + text + "\",\"sender\":{\"id\":\"" + senderId + "\",\"nickname\":\"n" + senderId
                + "\"},\"receiver\":{\"id\":\"" + receiverId + "\"}}", Chat.class);
    }

    @Test
    public void pushedChatsAreStoredOnceWithUnreadCounts() throws Exception {
        AppConfig config = new AppConfig();
        config.urls = new String[]{"http://127.0.0.1:1"};
        config.api_version = "1.0";
        RuntimeData.getInstance().init(RuntimeEnvironment.getApplication(), config);
        String me = "me" + System.nanoTime();
        User user = new User();
        user.setId(me);
        RuntimeData.getInstance().setSid("sid-" + me);
        BaseRuntimeData.getInstance().setUser(user);
        BaseRuntimeData.getInstance().setLoginStatus(true);

        ChatPushManager push = ChatPushManager.getInstance();
        push.start();
        push.enqueueChats(Arrays.asList(chat("c1", "peer", me, "你好"), chat("c2", "peer", me, "在吗")));
        push.enqueueChats(Arrays.asList(chat("c1", "peer", me, "你好")));

        long end = System.currentTimeMillis() + 10000;
        while (ChatDaoManager.getInstance().getUnreadCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(1500);
        List<MChatUser> users = ChatDaoManager.getInstance().getChatUserList();
        assertEquals(1, users.size());
        assertEquals("peer", users.get(0).getUserId());
        assertEquals(2, ChatDaoManager.getInstance().getUnreadCount());
        List<MChat> chats = ChatDaoManager.getInstance().getChats("peer", 1, 20, 0, true);
        assertEquals(2, chats.size());
        assertTrue(ChatDaoManager.getInstance().chatExist("c2"));
    }
}
