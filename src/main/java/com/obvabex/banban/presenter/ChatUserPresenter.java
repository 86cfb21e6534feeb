/*
 * Keeps the local conversation list and the system conversation for the chat list screen. The list
 * comes from ChatDaoManager at construction and on reload. removeChatUser deletes an entry from
 * both the DAO and the in-memory list. scheduleRefresh debounces a re-sort through a handler. On
 * each refresh the system conversation (user id "1") is looked up again and the list is sorted by
 * last sequence number, newest first.
 */
package com.obvabex.banban.presenter;

import android.os.Handler;
import android.os.Message;

import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.presenter.BasePresenter;
import com.app.model.BaseRuntimeData;
import com.app.model.dao.ChatDaoManager;
import com.app.model.dao.bean.MChatUser;
import com.app.model.protocol.bean.User;
import com.app.iview.BaseView;
import com.obvabex.banban.view.ChatListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatUserPresenter extends BasePresenter{
    /**
     * Message code for the debounced refresh. sendRefreshMessage removes pending messages with
     * this code before queuing a new one.
     */
    private final int refreshWhat = 1;

    private ChatListView view;
    private UserController controller;
    private MChatUser systemChatUser;
    private List<MChatUser> chatUsers;
    /**
     * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
     * that created the presenter.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshWhat:
                    if (chatUsers != null) {
                        findSystemChatUser();
                        Collections.sort(chatUsers, new Comparator() {

                            @Override
                            public int compare(Object o1, Object o2) {
                                MChatUser mChatUser1 = (MChatUser) o1;
                                MChatUser mChatUser2 = (MChatUser) o2;
                                return compareUsers(mChatUser1, mChatUser2);
                            }

                            public int compareUsers(MChatUser mChatUser1, MChatUser mChatUser2) {
                                // The arguments are swapped so the larger lastSeq comes first:
                                // sequences 5, 9, 7 sort to 9, 7, 5.
                                return Long.compare(mChatUser2.getLastSeq(), mChatUser1.getLastSeq());
                            }

                        });
                        view.showEmpty(chatUsers.isEmpty());
                    }
                    break;
            }
        }
    };

    public ChatUserPresenter(ChatListView chatListView) {
        this.view = chatListView;
        controller = MainController.getUserController();
        chatUsers = ChatDaoManager.getInstance().getChatUserList();
        findSystemChatUser();
    }

    public void reload(){
        // initData runs first so the list read on the next line comes from the reinitialized DAO.
        ChatDaoManager.getInstance().initData();
        chatUsers = ChatDaoManager.getInstance().getChatUserList();
        findSystemChatUser();
        view.requestDataFinish();
        view.showEmpty(chatUsers.isEmpty());
    }

    public void findSystemChatUser(){
        // Scans from the end with no break, so the match with the lowest index ends up as
        // systemChatUser. With no match, or an empty list, the previous systemChatUser stays.
        if (chatUsers != null && chatUsers.size() > 0){
            for (int i = chatUsers.size() - 1; i >= 0; i--) {
                if (chatUsers.get(i).getUserId().equals("1")) {
                    systemChatUser = chatUsers.get(i);
                }
            }
        }
    }

    public void removeChatUser(int position){
        MChatUser item = getChatUser(position);
        // Deletes from storage by user id first, then from the in-memory list by position, so the
        // emptiness passed to the view matches the list after removal.
        ChatDaoManager.getInstance().deleteChatUser(item.getUserId());
        chatUsers.remove(position);
        view.onItemRemoved(position, chatUsers.isEmpty());
        // Posts the boxed integer 10 on the default EventBus, where any subscriber to Integer
        // events receives it.
        EventBus.getDefault().post(10);
    }

    public void scheduleRefresh() {
        // Repeated calls within 500 ms collapse into one, because each call cancels the pending
        // message and restarts the delay. Example: calls at 0 and 300 ms give a single refresh at
        // 800 ms.
        sendRefreshMessage(refreshWhat, 500);
    }

    private void sendRefreshMessage(int what, long delayMillis) {
        handler.removeMessages(what);
        Message message = handler.obtainMessage();
        message.what = what;
        handler.sendMessageDelayed(message, delayMillis);
    }

    public void onItemClick(int position){
        view.onItemClick(position);
    }

    public User getUser() {
        return controller.getUser();
    }

    public MChatUser getSystemChatUser() {
        return systemChatUser;
    }

    public boolean isAuthVersion(){
        return BaseRuntimeData.getInstance().isAuthVersion();
    }

    public MChatUser getChatUser(int position) {
        // Returns null only for an empty list. For a non-empty list it calls List.get, so a
        // position outside it throws.
        if (chatUsers.size() > 0){
            return chatUsers.get(position);
        }
        return null;
    }

    public List<MChatUser> getChatUsers() {
        return chatUsers;
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
