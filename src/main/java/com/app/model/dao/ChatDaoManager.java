package com.app.model.dao;

import android.text.TextUtils;

import com.app.model.RuntimeData;
import com.app.model.dao.bean.DaoSession;
import com.app.model.dao.bean.MChat;
import com.app.model.dao.bean.MChatDao;
import com.app.model.dao.bean.MChatUser;
import com.app.model.dao.bean.MChatUserDao;
import com.app.model.dao.bean.MUser;
import com.app.msg.ChatPushManager;
import com.app.util.Logger;
import com.auction.base.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.query.QueryBuilder;

public class ChatDaoManager {
    private static ChatDaoManager _instance = null;
    private List<MChatUser> chatUserList;
    //所有用户索引
    private HashMap<String, MChatUser> chatUserMap = null;
    private volatile int unReadCount = 0;

    private ChatDaoManager() {
    }

    public static ChatDaoManager getInstance() {
        if (_instance == null) {
            _instance = new ChatDaoManager();
        }
        return _instance;
    }

    public void initData() {
        //加载所有的用户并记录到内存中

        unReadCount = 0;
        if (chatUserMap == null) {
            chatUserMap = new HashMap<>();
            chatUserList = new ArrayList<>();
        } else {
            chatUserMap.clear();
            chatUserList.clear();
        }

        List<MChatUser> chatUsers = getChatUserDao().queryBuilder().list();
        chatUserList.addAll(chatUsers);

        for (MChatUser user : chatUsers) {
            if(user.isTip()){
                unReadCount+=user.getCount();
            }
            MChat chat = getLastChatByUserId(user.getUserId());
            if (chat != null) {
                user.setLastContent(chat.getContent());
                user.setLastSeq(chat.getSeq());
                user.setLastTime(chat.getCreatedAt());
                user.setLastContentType(chat.getContentType());
                user.setLastUid(chat.getSenderId());
                user.setLastAction(chat.getAction());
            }
            chatUserMap.put(user.getUserId(), user);
        }
    }

    public boolean addChats(final List<MChat> chats, final ChatPushManager chatPush) {
        DaoSession daoSession = getDaoSession();
        if (daoSession == null) {
            return false;
        }
        boolean bResult = false;
        try {
            bResult = daoSession.callInTx(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return doBatchChat(chats, chatPush);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bResult;
    }

    private boolean doBatchChat(List<MChat> chats, ChatPushManager chatPush) {
        boolean bResult = false;
        int total = chats.size();
        int count = 0;
        String currentUserId = chatPush.getCurrentUserId();
        for (int i = 0; i < chats.size(); i++) {
            MChat chat = chats.get(i);
            chatPush.addPendingId(chat.getChatId());
            if (chat.getSenderId().equals(currentUserId) && !TextUtils.isEmpty(chat.getClientSeq())) {
                count++;
                continue;
            }
            if (!chat.isSupport()) {
                Logger.log("ansen", "类型:" + chat.getContentType());
                chat.setContentType("tip");
                chat.setContent(RuntimeData.getInstance().getContext().getString(R.string.current_version_not_support_type_message));
            }
            chat.setStatus(2);
            addOrUpdateUser(chat);
            MChatUser chatUser = getUserIndex(chat.getUserId());
            if (chatUser == null) {
                chatUser = new MChatUser(chat);
                getChatUserDao().insert(chatUser);
                addChatUserIndex(chatUser);
            }
            count++;
            boolean ifNewMessage = addChat(chat);
            if (!ifNewMessage) {
                Logger.log("ansen", "消息未能插入数据库 消息id:"+chat.getChatId());
                continue;
            }


            if (!chat.getSenderId().equals(currentUserId)) {
                Logger.log("ansen", "更新未读数量");
                updateUnreadCount(chatUser, chatPush.getChatUserId());
            }
            updateLastContent(chat);
            chatPush.postMessage(1, chat);
            Logger.log("ansen", "处理完毕...");
        }
        if (count == total) {
            bResult = true;
        }
        return bResult;
    }

    public List<MChat> getChats(String userId, int page, int pageSize, long startTime, boolean order) {
        return getChats(userId, page, pageSize, false, startTime, order);
    }

    public List<MChat> getChats(String userId, int page, int pageSize, boolean order, long startTime, boolean ascOrder) {
        List<MChat> list = new ArrayList<>();
        MChatDao msgDao = getChatDao();
        if (msgDao == null) {
            return list;
        }
        QueryBuilder<MChat> builder = msgDao.queryBuilder();
        builder.orderDesc(MChatDao.Properties.Seq);
        builder.where(MChatDao.Properties.UserId.eq(userId));
        if (startTime > 0) {
            builder.where(MChatDao.Properties.Seq.le(startTime));
        }
        int offset = (page - 1) * pageSize;

        //limit
        builder.limit(pageSize).offset(offset);
        List<MChat> items = builder.list();
        Collections.sort(items, new Comparator<MChat>() {
            @Override
            public int compare(MChat o1, MChat o2) {
                return Long.compare(o1.getSeq(), o2.getSeq());
            }
        });
        return items;
    }

    public List<MChat> getChatImages(String userId) {
        List<MChat> list = new ArrayList<>();
        MChatDao msgDao = getChatDao();
        if (msgDao == null) {
            return list;
        }
        QueryBuilder<MChat> builder = msgDao.queryBuilder();
        builder.where(MChatDao.Properties.ContentType.eq("image/normal"));

        builder.where(MChatDao.Properties.UserId.eq(userId));
        return builder.list();
    }

    //删除会话
    public synchronized void deleteChatUser(String userId) {
        //删除消息
        getChatDao().queryBuilder().where(MChatDao.Properties.UserId.eq(userId)).buildDelete().executeDeleteWithoutDetachingEntities();
        //删除会话
        getChatUserDao().queryBuilder().where(MChatUserDao.Properties.UserId.eq(userId)).buildDelete().executeDeleteWithoutDetachingEntities();
        //删除索引
        deleteChatUserIndex(userId);
    }

    private synchronized void deleteChatUserIndex(String userId) {
        if (chatUserMap == null) {
            return;
        }
        MChatUser user = chatUserMap.remove(userId);
        if (null != user) {
            if (user.isTip()) {
                unReadCount -= user.getCount();
                Logger.log("ansen", "删除索引及未读条数");
            }
        }
    }

    private void updateUnreadCount(MChatUser user, String fromUid) {
        if (TextUtils.equals(fromUid, user.getUserId())) {
            return;
        }
        user.setCount(user.getCount() + 1);
        getChatUserDao().update(user);
        if (user.isTip()) {
            unReadCount++;
        }
    }

    private void updateLastContent(MChat chat) {
        MChatUser user = getUserIndex(chat.getUserId());
        if (user == null) {
            return;
        }
        user.setLastTime(chat.getCreatedAt());
        user.setLastSeq(chat.getSeq());
        user.setLastUid(chat.getSenderId());
        user.setLastContent(chat.getContent());
        user.setLastContentType(chat.getContentType());
        user.setLastAction(chat.getAction());
    }

    public boolean checkChatUser(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        if (getChatUserDao() == null) {
            return false;
        }
        MChatUser user = getUserIndex(userId);
        if (user == null) {
            return false;
        }
        boolean bResult = false;
        if (user.getCount() > 0) {
            if (user.isTip()) {
                unReadCount -= user.getCount();
            }

            if (unReadCount < 0) {
                unReadCount = 0;
            }
            user.setCount(0);
            getChatUserDao().update(user);
            bResult = true;
        }
        MChat chat = getLastChatByUserId(userId);
        if (chat == null) {
            return bResult;
        }
        if (chat.getSeq() == user.getLastSeq() && TextUtils.equals(chat.getContent(), user.getLastContent())) {
            return bResult;
        }
        if (chat.getCreatedAt() > 0) {
            user.setLastTime(chat.getCreatedAt());
        }
        if (chat.getSeq() > 1) {
            user.setLastSeq(chat.getSeq());
        }
        Logger.log("ansen", "更新seq:" + chat.getSeq() + " ");
        user.setLastUid(chat.getSenderId());
        user.setLastContent(chat.getContent());
        user.setLastContentType(chat.getContentType());
        user.setLastAction(chat.getAction());
        Logger.log("ansen", "1111 更新最后聊天内容:" + chat.getContent());
        bResult = true;
        return bResult;
    }

    public synchronized boolean addChat(MChat chat) {
        /**
         * 返回true 消息插入数据库 false 未能插入数据
         */
        MChatDao msgDao = getChatDao();
        if (msgDao == null) {
            return false;
        }
        boolean result = false;
        if (!TextUtils.isEmpty(chat.getChatId())) {
            result = !chatExist(chat.getChatId());
        } else {
            result = msgDao.load(chat.getId()) == null;
        }

        if (result) {
            Logger.log("ansen", "插入消息 pushId:" + chat.getChatId());
            msgDao.insert(chat);
        }
        return result;
    }

    public void updateChat(MChat chat) {
        MChatDao chatDao = getChatDao();
        if (chatDao == null) {
            return;
        }
        chatDao.update(chat);
    }

    public synchronized boolean addChatUser(MChatUser msgUser) {
        MChatUserDao chatUserDao = getChatUserDao();
        if (chatUserDao == null) {
            return false;
        }
        boolean result = false;
        if (!userExists(msgUser.getUserId())) {
            chatUserDao.insert(msgUser);
            addChatUserIndex(msgUser);
            result = true;
        }
        return result;
    }

    public boolean chatExist(String pushId) {
        boolean result = false;
        MChatDao msgDao = getChatDao();
        if (msgDao == null) {
            return result;
        }
        QueryBuilder<MChat> builder = msgDao.queryBuilder();
        builder.where(MChatDao.Properties.ChatId.eq(pushId));
        long count = builder.count();
        result = count > 0 ? true : false;
        return result;
    }

    private void addOrUpdateUser(MChat msg) {
        MUser user = msg.getUser();
        if (user == null || TextUtils.isEmpty(user.getId()) || user.getId().equals("0")) {
            Logger.log("ansen", "user==null");
            return;
        }
        if (TextUtils.isEmpty(user.getNickname())) {
            Logger.log("ansen", "nickName不能为空");
            return;
        }
        boolean result = UserDaoManager.getInstance().addOrUpdateUser(user);
        Logger.log("ansen", "addOrUpdateUser result:" + result);

    }

    public MChat getLastChatByUserId(String userId) {
        MChatDao msgDao = getChatDao();
        if (msgDao == null) {
            return null;
        }
        QueryBuilder<MChat> builder = msgDao.queryBuilder();
        builder.orderDesc(MChatDao.Properties.Seq);
        if (!TextUtils.isEmpty(userId)) {
            builder.where(MChatDao.Properties.UserId.eq(userId));
        }
        builder.limit(1);
        return builder.unique();
    }

    public boolean userExists(String userId) {
        return getUserIndex(userId) != null;
    }

    private void addChatUserIndex(MChatUser user) {
        if (chatUserMap != null && user != null) {
            chatUserList.add(0, user);
            chatUserMap.put(user.getUserId(), user);
        }
    }

    public MChatUser getUserIndex(String userId) {
        if (chatUserMap != null) {
            return chatUserMap.get(userId);
        }
        return null;
    }

    public List<MChatUser> getChatUserList() {
        if (chatUserList != null) {
            Collections.sort(chatUserList, new Comparator<MChatUser>() {
                @Override
                public int compare(MChatUser o1, MChatUser o2) {
                    return Long.compare(o2.getLastSeq(), o1.getLastSeq());
                }
            });
        }
        return chatUserList;
    }

    public int getUnreadCount() {
        return unReadCount;
    }

    public DaoSession getDaoSession() {
        return DaoManager.getInstance().getDaoSession();
    }

    private MChatUserDao getChatUserDao() {
        DaoSession daoSession = getDaoSession();
        return daoSession == null ? null : daoSession.getMChatUserDao();
    }

    private MChatDao getChatDao() {
        DaoSession daoSession = getDaoSession();
        return daoSession == null ? null : daoSession.getMChatDao();
    }
}
