/*
 * Keeps the in-memory message list for a one-to-one chat with the user given to setUserId, backed
 * by ChatDaoManager storage, and drives a ChatView from it. Local history is read in pages of 50.
 * Text goes straight to sendMessage, while images and audio are first uploaded on a background
 * thread and then handed back through the handler as sendWhat messages. sendMessage appends the
 * new MChat, saves it and posts it with createChat; the callback then sets status 2 on success or
 * 3 on failure and saves the item again. Pushed messages arrive through onNewMessage, which either
 * replaces a pending local item or appends an unseen one. setUserId must come first, and sending
 * does nothing until getUserInfo or getDbUser has set dbUser.
 */
package com.obvabex.banban.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.controller.DialogController;
import com.app.iview.BaseView;
import com.app.model.BaseRuntimeData;
import com.app.model.dao.ChatDaoManager;
import com.app.model.dao.UserDaoManager;
import com.app.model.dao.bean.MChat;
import com.app.model.dao.bean.MChatUser;
import com.app.model.dao.bean.MUser;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Audio;
import com.app.model.protocol.bean.Chat;
import com.app.model.protocol.bean.Image;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.UserItem;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.msg.ChatPushManager;
import com.app.presenter.BasePresenter;
import com.app.util.Logger;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvabex.banban.iview.ChatView;
import com.obvabex.banban.uils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatPresenter extends BasePresenter {


    private ChatView chatView;
    /**
     * The list the view reads through getChatList; every position given to onItemInserted,
     * onItemChanged and getChat is an index into it.
     */
    private List<MChat> chats;

    /**
     * Message codes for the handler: refreshWhat is the debounced refresh from scheduleRefresh,
     * and sendWhat carries an uploaded media item back to sendMessage.
     */
    private final int refreshWhat = 1;
    private final int sendWhat = 2;

    /**
     * Attached to every outgoing message as its user; while it is null, sendMessage returns
     * without doing anything.
     */
    private MUser dbUser;
    /**
     * Created with the no-argument constructor, so it handles messages on the thread that built
     * the presenter; upload threads post here so that sendMessage and the list changes run on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refreshWhat) {
                chatView.updateEmptyState(chats.isEmpty());
            } else if (msg.what == sendWhat) {
                MChat messageItem = (MChat) msg.obj;
                // Only image and audio items arrive here, so the text argument is empty and the
                // path, URL, duration and size come from the MChat built on the upload thread.
                ChatPresenter.this.sendMessage(messageItem.getContentType(), "", messageItem.getFilePath(), messageItem.getFileOssUrl(),
                        messageItem.getDuration(), messageItem.getSize());
            }
        }
    };
    private UserController userController;
    private DialogController voiceDialogController;

    /**
     * Counts the local pages read so far, starting at 1; loadOlderChats advances it before each
     * query.
     */
    private int page = 1;
    /**
     * Seq of the last item after loadLocalChats, used as the anchor when loadOlderChats asks the
     * store for further pages.
     */
    private long lastSeq;

    private String userId;

    /**
     * Per-presenter counter, raised on every send and resend, so the first message gets 1; any
     * value above 0 marks a locally sent item for onNewMessage.
     */
    private int sendMessageId = 0;


    public User getUserProfile() {
        return userProfile;
    }

    /**
     * Set only by getUserInfo on success; while it is null, toggleFollow does nothing.
     */
    private User userProfile;


    public ChatPresenter(ChatView chatView) {
        this.chatView = chatView;
        chats = new ArrayList<MChat>();
        userController = MainController.getUserController();
        voiceDialogController = MainController.getDialogController();
    }


    /**
     * Reads the page held in page (1 on the first call) with anchor -1L and appends it to the
     * list. page is not advanced here.
     */
    public void loadLocalChats() {
        List<MChat> list = ChatDaoManager.getInstance().getChats(userId, page, 50, -1L, false);
        if (list != null && list.size() > 0) {

            chats.addAll(list);
            // Taken from the last element of the list, which after the first call is the last item
            // of this page.
            lastSeq = chats.get(chats.size() - 1).getSeq();
        }
        chatView.updateEmptyState(chats.isEmpty(), true);
    }

    /**
     * The page is advanced before the query, so the first call asks for page 2 anchored at
     * lastSeq. Items go in at index 0 from last to first, which keeps the page's order: [a, b, c]
     * ends up as [a, b, c, ...older list]. onItemInserted(0) is called once per item so the adapter
     * stays in step with chats.
     */
    public void loadOlderChats() {
        page = page + 1;
        Logger.log("debug", "333 用户id:" + userId);
        List<MChat> list = ChatDaoManager.getInstance().getChats(userId, page, 50, lastSeq, false);
        if (list != null && list.size() > 0) {
            for (int i = list.size() - 1; i >= 0; i--) {
                chats.add(0, list.get(i));
                chatView.onItemInserted(0);
            }
        }
        chatView.requestDataFinish();
    }


    /**
     * 发送图片列表
     */
    public void sendLocalMedia(List<LocalMedia> data) {
        // A null or empty list returns without starting a thread.
        if (data == null || data.size() <= 0) {
            return;
        }
        // One thread handles the whole list in order, so uploads run one after another and each
        // produces one sendWhat message in list order.
        Runnable uploadImageRunnable = new Runnable() {
            @Override
            public void run() {
                for (LocalMedia medium : data) {
                    String size = "";
                    // A known width and height give a size such as 720 and 1280 giving "720X1280";
                    // if either is 0, BitmapUtils measures the file instead.
                    if (medium.getWidth() != 0 && medium.getHeight() != 0) {
                        size = medium.getWidth() + "X" + medium.getHeight();
                    } else {
                        size = BitmapUtils.getImageSize(medium.getPath());
                    }
                    // uploadFile blocks this background thread; the handler later reads the URL
                    // back from the MChat built below.
                    String imageUrl = MainController.getDataController().uploadFile(medium.getPath());
                    Message msg = handler.obtainMessage();
                    msg.what = sendWhat;
                    msg.obj = new MChat("image/normal", medium.getPath(), size, imageUrl);
                    msg.sendToTarget();
                }
            }
        };
        // Each call starts its own thread.
        new Thread(uploadImageRunnable).start();
    }


    /**
     * 发送图片
     */
    public void sendImageMessage(final String path, final String size) {
        Runnable uploadImageRunnable = new Runnable() {
            @Override
            public void run() {
                String imageUrl = MainController.getDataController().uploadFile(path);
                Message msg = handler.obtainMessage();
                msg.what = sendWhat;
                msg.obj = new MChat("image/normal", path, size, imageUrl);
                msg.sendToTarget();
            }
        };
        new Thread(uploadImageRunnable).start();
    }

    /**
     * 发送语音
     */
    public void sendAudioMessage(String path, long time) {
        Runnable uploadAudioRunnable = new Runnable() {
            @Override
            public void run() {
                String audioUrl = MainController.getDataController().uploadFile(path);
                Message msg = handler.obtainMessage();
                msg.what = sendWhat;
                msg.obj = new MChat("audio/normal", time, path, audioUrl);
                msg.sendToTarget();
            }
        };
        new Thread(uploadAudioRunnable).start();
    }

    public void sendTextMessage(String text) {
        // Text needs no upload, so the path, URL and size are empty and the duration is 0.
        sendMessage("text/normal", text, "", "", 0L, "");
    }

    /**
     * 构造发送消息
     */
    public void sendMessage(String contentType, String text, String path, String url, long seconds, String size) {
        // With no dbUser, nothing is appended, saved or sent.
        if (dbUser == null) {
            return;
        }
        // The counter is raised before use, so sendMessageId values start at 1 and never collide
        // with the 0 that onNewMessage treats as not local.
        sendMessageId = sendMessageId + 1;
        MChat message = new MChat();
        message.setSendMessageId(sendMessageId);
        //item 的状态
        message.setStatus(1);
        //请求接口的类型
        message.setContentType(contentType);

        // isText, isImage and isAudio depend on the content type set just above, so setContentType
        // must come before this check.
        if (message.isText()) {
            message.setContent(text);
            chatView.clearInput();
        } else if (message.isImage()) {
            message.setFilePath(path);
            message.setSize(size);
            message.setFileOssUrl(url);
        } else if (message.isAudio()) {
            message.setFilePath(path);

            // Integer division with a minimum of 1. For example, 3500 gives 3, 1999 gives 1, and
            // 800 gives 0, which is raised to 1.
            long duration = seconds / 1000;
            if (duration > 1) {
                message.setDuration(duration);
            } else {
                message.setDuration(1L);
            }
            message.setFileOssUrl(url);
        }
        message.setUserId(userId);
        message.setGroupId("u_" + userId);
        message.setReceiverId(userId);
        // The sender is always the signed-in user; onAvatarClick compares against this id.
        message.setSenderId(getCurrentUser().getId());
        // Unix seconds; needShowTime measures gaps between these values in seconds.
        message.setCreatedAt(System.currentTimeMillis() / 1000);
        message.setUser(dbUser);
        message.setMessageType(1);
        //添加到集合
        chats.add(message);
        //更新页面数据
        chatView.updateEmptyState(chats.isEmpty(), true);
        //滑动到底部
        chatView.scrollToBottom();
        // A provisional seq copied from the last stored chat, or 1 if there is none; a successful
        // upload replaces it with the server's seq unless the item is a resend.
        MChat lastMessage = ChatDaoManager.getInstance().getLastChatByUserId("");
        if (lastMessage != null) {
            message.setSeq(lastMessage.getSeq());
        } else {
            message.setSeq(1L);
        }

        //新增聊天对象
        ChatDaoManager.getInstance().addChatUser(new MChatUser(message));

        // Saved before the upload so that updateChat in the callback has a stored row to update.
        ChatDaoManager.getInstance().addChat(message);
        //请求接口
        uploadMessage(message);
    }

    /**
     * 重新发送消息
     */
    public void resendMessage(int position) {
        // Reuses the same object at this position: its status goes back to 1, and the resend flag
        // makes the callback keep its existing seq. A fresh sendMessageId lets a pushed copy find
        // it through replaceChat. Nothing is saved until the upload callback runs.
        MChat messageItem = getChat(position);
        messageItem.setStatus(1);
        messageItem.setResend(true);
        chatView.onItemChanged(position);
        Logger.log("debug", "onResendMsg updateItem position:" + position);

        sendMessageId = sendMessageId + 1;
        messageItem.setSendMessageId(sendMessageId);
        messageItem.setMessageType(1);

        Logger.log("debug", "重发消息");

        uploadMessage(messageItem);
    }


    /**
     * Sends the message to createChat with the duration and local id as strings (for example, a
     * duration of 3 becomes "3"). The callback changes the same MChat object held in the list, so
     * status changes show on the view's next refresh. Every outcome ends with updateChat saving
     * the item.
     */
    private void uploadMessage(final MChat msg) {
        Logger.log("debug", "消息自增长id:" + msg.getId());

        MainController.getChatController().createChat(msg.getUserId(), msg.getContentType(), msg.getContent(), msg.getFileOssUrl(),
                "" + msg.getDuration(), msg.getSize(), "" + msg.getId(), new DataCallback<Chat>() {
                    @Override
                    public void dataCallback(Chat object) {
                        onChatResult(object);
                    }


                    public void onChatResult(Chat chatResult) {
                        // The result of checkResponse is not used here; the status is decided by
                        // the null and error checks that follow.
                        checkResponse(chatResult, true);
                        if (chatResult == null) {
                            msg.setStatus(3);
                        } else if (chatResult.getError() != 0) {
                            msg.setStatus(3);
                        } else {
                            msg.setStatus(2);
                            msg.setCreatedAt(chatResult.getCreated_at());
                            // Resent items keep the seq they already had, so their place in stored
                            // order does not change.
                            if (!msg.isResend()) {
                                msg.setSeq(chatResult.getSeq());
                            }
                            msg.setChatId(chatResult.getId());
                            if (msg.isAudio()) {
                                Audio audio = chatResult.getAudio();
                                msg.setContent(audio.getContent());
                                msg.setFilePath(audio.getAudio_url());
                            } else if (msg.isImage()) {
                                Image image = chatResult.getImage();
                                msg.setContent(image.getContent());
                                msg.setPreviewUrl(image.getPreview_url());
                                msg.setBigUrl(image.getBig_url());
                            }
                            // On success the balance from the response goes to the view.
                            chatView.onDiamondsSpent(chatResult.getBalance());
                        }
                        Logger.log("debug", "更新结果 自增长id:" + msg.getId());
                        ChatDaoManager.getInstance().updateChat(msg);
                        chatView.updateEmptyState(chats.isEmpty());

                    }
                });


    }

    //加载指定人的个人信息
    public void getUserInfo() {
        // On success, sets both userProfile and dbUser, which enables sendMessage and
        // toggleFollow; failures leave both unchanged.
        userController.getUserInfo(userId, new DataCallback<User>() {

            @Override
            public void dataCallback(User object) {
                onUserResult(object);
            }

            public void onUserResult(User user) {
                if (!checkResponse(user, true)) {
                    return;
                    //非正常状态吗，提示错误信息
                } else if (user.getError() != 0) {
                    //操作失败
                    chatView.showToast(user.getError_reason());
                    return;
                }

                userProfile = user;
                dbUser = new MUser(user);

                //更新用户
                if (UserDaoManager.getInstance().addOrUpdateUser(new MUser(user))) {
                    EventBus.getDefault().post(24);
                }
                chatView.onUserLoaded(user);
            }
        });
    }




    public void loadUserItem(){
        // Unlike the other callbacks here, this one checks getError_code rather than getError.
        MainController.getChatController().fetchChatBalance(new DataCallback<UserItem>() {
            @Override
            public void dataCallback(UserItem object) {
                onUserItemResult(object);
            }

            public void onUserItemResult(UserItem result) {
                if (!checkResponse(result, true)) {
                    return;
                    //非正常状态吗，提示错误信息
                } else if (result.getError_code() != 0) {
                    //操作失败
                    chatView.showToast(result.getError_reason());
                    return;
                }
                chatView.onDiamondsUpdated(result);
            }
        });
    }

    //向指定人发起语音通话
    public void loadVoiceDialog() {
        // requestDataFinish runs before any check, so loading ends on every outcome. On success,
        // the dialog is shown first and then passed to MainController.openVoiceDialog.
        voiceDialogController.getVoiceDialog(userId, new DataCallback<VoiceDialog>() {

            @Override
            public void dataCallback(VoiceDialog object) {
                onVoiceDialogResult(object);
            }

            public void onVoiceDialogResult(VoiceDialog voiceDialog) {
                Logger.log("debug", "关闭加载对话框");
                chatView.requestDataFinish();
                if (!checkResponse(voiceDialog, true)) {
                    return;
                    //非正常状态吗，提示错误信息
                } else if (voiceDialog.getError() != 0) {
                    //操作失败
                    chatView.showToast(voiceDialog.getError_reason());
                    return;
                }

                //展示数据
                chatView.showVoiceDialog(voiceDialog);
                //添加到缓存
                MainController.getInstance().openVoiceDialog(voiceDialog);
            }
        });

    }

    //按类型向指定人发起语音通话
    public void loadVoiceDialogByType(String type) {
        // Same flow as loadVoiceDialog, with the type passed through to getVoiceDialogByType.
        voiceDialogController.getVoiceDialogByType(userId, type, new DataCallback<VoiceDialog>() {

            @Override
            public void dataCallback(VoiceDialog object) {
                onVoiceDialogResult(object);
            }

            public void onVoiceDialogResult(VoiceDialog voiceDialog) {
                Logger.log("debug", "关闭加载对话框");
                chatView.requestDataFinish();
                if (!checkResponse(voiceDialog, true)) {
                    return;
                    //非正常状态吗，提示错误信息
                } else if (voiceDialog.getError() != 0) {
                    //操作失败
                    chatView.showToast(voiceDialog.getError_reason());
                    return;
                }

                //展示数据
                chatView.showVoiceDialog(voiceDialog);
                //添加到缓存
                MainController.getInstance().openVoiceDialog(voiceDialog);
            }
        });

    }



    public void toggleFollow() {
        // userProfile and dbUser are both set by a successful getUserInfo, so after this guard,
        // followUser and unfollowUser each have the user they read.
        if (userProfile == null) {
            return;
        }
        if (userProfile.isFollowing()) {
            unfollowUser();
        } else {
            followUser();
        }
    }


    //关注个人
    public void followUser() {
        userController.followUser(dbUser.getId(), new DataCallback<GeneralResultP>() {

            @Override
            public void dataCallback(GeneralResultP object) {
                onResultReceived(object);
            }

            public void onResultReceived(GeneralResultP generalResultP) {
                if (!checkResponse(generalResultP, true)) {
                    return;
                    //非正常状态吗，提示错误信息
                } else if (generalResultP.getError() != 0) {
                    //操作失败
                    chatView.showToast(generalResultP.getError_reason());
                    return;
                }
                // The local flag flips only after the server reports success, so the next
                // toggleFollow calls the opposite request.
                userProfile.setFollowing(true);
                chatView.markFollowed();
            }
        });
    }

    //取消关注个人
    public void unfollowUser() {
        userController.unfollowUser(userProfile.getId(), new DataCallback<GeneralResultP>() {

            @Override
            public void dataCallback(GeneralResultP object) {
                onResultReceived(object);
            }

            public void onResultReceived(GeneralResultP generalResultP) {
                if (!checkResponse(generalResultP, true)) {
                    return;
                    //非正常状态吗，提示错误信息
                } else if (generalResultP.getError() != 0) {
                    //操作失败
                    chatView.showToast(generalResultP.getError_reason());
                    return;
                }
                userProfile.setFollowing(false);
                chatView.markUnfollowed();

            }
        });
    }


    public void updateUserRemark(String remark, String description) {
        // Unlike the other callbacks, this one does not check getError before passing the user to
        // onContactResult.
        userController.updateRemark(userId, remark, description, new DataCallback<User>() {

            @Override
            public void dataCallback(User object) {
                onUserResult(object);
            }

            public void onUserResult(User user) {
                if (!checkResponse(user, true)) {
                    return;
                }
                //展示数据
                chatView.onContactResult(user);
            }
        });
    }


    public void onNewMessage(MChat message) {
        // Any item with a positive sendMessageId is treated as a copy of a local send and replaces
        // the pending item, whichever conversation it names.
        if (message.getSendMessageId() > 0) {
            replaceChat(message);
            return;
        }
        // Other items are kept only if they belong to this conversation, have a non-empty chatId
        // and are not already in the list; duplicates are dropped. New items are appended without
        // onItemInserted, and the debounced refresh updates the view.
        if (message.getUserId().equals(userId)) {
            if (!TextUtils.isEmpty(message.getChatId())) {
                MChat chat = findChatById(message.getChatId());
                if (chat == null) {
                    Logger.log("debug", "消息不存在:" + chat);
                    chats.add(message);
                    scheduleRefresh();
                }
            }
        }
    }


    /**
     * Saves the in-memory item at this position back to the store.
     */
    public void updateChatItem(int position) {
        MChat chat = getChat(position);
        ChatDaoManager.getInstance().updateChat(chat);
    }

    /**
     * Scans the whole list, skips items with an empty chatId, and returns the last match, or null
     * if there is none.
     */
    public MChat findChatById(String chatId) {
        MChat chatResult = null;
        for (MChat chat : chats) {
            if (!TextUtils.isEmpty(chat.getChatId())) {
                if (TextUtils.equals(chat.getChatId(), chatId)) {
                    chatResult = chat;
                }
            }
        }
        return chatResult;
    }

    /**
     * 替换Chat
     */
    private void replaceChat(MChat message) {
        // Replaces only the first item with the same sendMessageId; if none matches, the message
        // is dropped, not appended.
        for (int i = 0; i < chats.size(); i++) {
            MChat item = chats.get(i);
            if (item.getSendMessageId() == message.getSendMessageId()) {
                chats.set(i, message);
                chatView.onItemChanged(i);
                break;
            }
        }
    }


    /**
     * 延迟刷新列表，短时间内多次调用只刷新一次
     */
    private void scheduleRefresh() {
        // Cancelling the pending refresh first collapses bursts: three pushes 100 ms apart give a
        // single refresh 500 ms after the last one.
        handler.removeMessages(refreshWhat);
        Message message = handler.obtainMessage();
        message.what = refreshWhat;
        handler.sendMessageDelayed(message, 500L);
    }


    /**
     * The first item always shows a time; any other item shows one only when it is more than 300
     * seconds after the previous item. A gap of exactly 300 seconds shows none, and 301 does.
     */
    public boolean needShowTime(int position) {
        MChat item = getChat(position);
        if (position == 0) {
            return true;
        }
        MChat preItem = getChat(position - 1);
        return item.getCreatedAt() - preItem.getCreatedAt() > 300L;
    }




    public void onChatItemClick(int position) {
        chatView.onChatItemClick(position);
    }

    public void onRedirectClick(int position) {
        chatView.onRedirectClick(position);
    }


    public void onAvatarClick(int position) {
        MChat item = getChat(position);
        // The user's page opens only from messages the current user did not send.
        if (item.getSenderId().equals(getCurrentUser().getId())) {
            return;
        }
        chatView.onAvatarClick(position);
    }



    public List<MChat> getChatList() {
        return chats;
    }

    public MChat getChat(int position) {
        return chats.get(position);
    }

    public User getCurrentUser() {
        return userController.getUser();
    }

    public MUser getDbUser() {
        // Looks the user up in the store only while dbUser is null; the result may still be null
        // if the user is not stored.
        if (dbUser == null) {
            dbUser = UserDaoManager.getInstance().getUserById(userId);
        }
        return dbUser;
    }

    /**
     * All loads and sends read this id, so it must be set first; it is also registered with
     * ChatPushManager, and onDestroy clears it.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        ChatPushManager.getInstance().setChatUserId(userId);
    }

    /**
     * Read from the store, not from the in-memory list, so it also covers pages not yet loaded.
     */
    public List<MChat> getChatImages() {
        return ChatDaoManager.getInstance().getChatImages(userId);
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAuthVersion() {
        return BaseRuntimeData.getInstance().isAuthVersion();
    }

    @Override
    public BaseView getView() {
        return chatView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatPushManager.getInstance().setChatUserId("");
    }

}
