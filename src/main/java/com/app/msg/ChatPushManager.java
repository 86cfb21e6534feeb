/*
 * Collects chat pushes from the WebSocket listener, saves them in batches on a background thread,
 * and forwards gifts, voice dialogs and notices to the function router on the handler's thread.
 * start adds contentListener to WebSocketManager and starts the worker. enqueueChats and enqueue
 * put wrapped chats on an unbounded queue, which the worker drains into ChatDaoManager up to 300
 * at a time. The worker also sends the comma-joined ids from addPendingId to the chat controller
 * after 100 ids, or once 5 seconds have passed since the last saved batch. chatUserId is set from
 * outside and gates code 1 events and refreshChats.
 */
package com.app.msg;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.model.RuntimeData;
import com.app.model.dao.ChatDaoManager;
import com.app.model.dao.bean.MChat;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Chat;
import com.app.model.protocol.bean.Gift;
import com.app.model.protocol.bean.IMessageContent;
import com.app.model.protocol.bean.Notify;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

/**
 * 接收聊天推送, 批量入库并分发到界面
 */
public class ChatPushManager {

    private static ChatPushManager instance;

    /**
     * Messages from postMessage are handled by their what code: 1 posts the object to EventBus, 3
     * routes a VoiceDialog, 4 a Gift and 5 a Notify to the function router, and other codes are
     * ignored. Each object is cast without a check, so every code must be posted with its matching
     * type.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                if (!TextUtils.isEmpty(chatUserId)) {
                    EventBus.getDefault().post(message.obj);
                }
            } else if (message.what == 3) {
                VoiceDialog dialog = (VoiceDialog) message.obj;
                // A dialog that is both a call and a list is always routed. Other calls are
                // dropped while the app is in the background, and non-call dialogs are always
                // routed.
                if (dialog.isCall() && dialog.isList()) {
                    MainController.getAppController().getFunctionRouter().onVoiceDialog(dialog);
                } else {
                    Logger.debug("devlog", "ChatPush 是否后台:" + RuntimeData.getInstance().isBack());
                    if (RuntimeData.getInstance().isBack() && dialog.isCall()) {
                        return;
                    }
                    MainController.getAppController().getFunctionRouter().onVoiceDialog(dialog);
                }
            } else if (message.what == 4) {
                Gift gift = (Gift) message.obj;
                MainController.getAppController().getFunctionRouter().onGiftReceived(gift);
            } else if (message.what == 5) {
                Notify notify = (Notify) message.obj;
                MainController.getAppController().getFunctionRouter().onNotify(notify);
            }
        }
    };
    private UserController userController;

    private ChatPushManager() {
        userController = MainController.getUserController();
        this.messageQueue = new LinkedBlockingQueue<MChat>();
    }

    /**
     * The no-argument Handler in the field binds to the looper of the thread that creates the
     * instance. The first call must therefore come from a thread with a looper, and every handler
     * callback then runs there.
     */
    public static ChatPushManager getInstance() {
        if (instance == null) {
            instance = new ChatPushManager();
        }
        return instance;
    }

    private WebSocketManager socketManager;

    /**
     * Runs once, because later calls return while running is true. The worker starts before the
     * listener is added, so chats that arrive right after registration already have a thread to
     * drain them.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        startWorker();
        socketManager = WebSocketManager.getInstance();
        socketManager.addListener(contentListener);
    }

    private BlockingQueue<MChat> messageQueue;//消息队列
    private final int batchSize = 4;

    /**
     * A gift chat is checked against the stored chats before it is queued, so a gift that an
     * earlier push already saved does not replay its animation. Every chat is still queued, tagged
     * with the current user's id.
     */
    public void enqueueChats(List<Chat> chats) {
        if (chats == null || chats.size() <= 0) {
            return;
        }
        Logger.debug("devlog", "往队列添加消息 消息数量:" + chats.size());
        for (Chat chat : chats) {
            if (chat.isGift()) {
                boolean chatExist = ChatDaoManager.getInstance().chatExist(chat.getId());
                Logger.debug("devlog", "显示礼物动画 之前是否已经显示:" + chatExist);
                if (!chatExist) {
                    postMessage(4, chat.getGift());
                }
            }
            enqueue(new MChat(chat, userController.getUser().getId()));
        }
    }


    /**
     * The queue has no bound, so put does not wait; if the thread is interrupted, the chat is only
     * logged and is lost. Until start sets running, the thread made by startWorker exits at once
     * and chats stay queued.
     */
    public void enqueue(MChat chat) {
        if (chat == null) {
            return;
        }
        try {
            messageQueue.put(chat);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startWorker();
    }

    private Thread workerThread = null;
    private boolean running = false;
    private long lastFlushTime = 0L;

    /**
     * Only one worker is kept alive at a time. Each loop sends pending ids, checks the open chat,
     * then saves whatever is queued. It sleeps one second only when the queue is empty, so a busy
     * queue drains without pauses.
     */
    private void startWorker() {
        if (workerThread != null && workerThread.isAlive()) {
            return;
        }

        workerThread = new Thread() {
            @Override
            public void run() {
                while (running) {
                    flushPendingIds();
                    refreshChats();

                    if (!messageQueue.isEmpty()) {
                        List<MChat> currentChats = new ArrayList<MChat>();
                        messageQueue.drainTo(currentChats, 300);
                        saveChats(currentChats);
                        // When batches arrive less than 5 seconds apart, this keeps resetting, so
                        // the time rule in flushPendingIds never fires and ids go out only once
                        // 100 have gathered.
                        lastFlushTime = System.currentTimeMillis();
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            if (Logger.debugEnabled) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };
        Logger.debug("devlog", "开启线程");
        workerThread.start();

    }

    private void saveChats(List<MChat> chats) {
        Logger.debug("devlog", "要处理的消息数量:" + chats.size());
        long startTime = System.currentTimeMillis();
        Logger.debug("devlog", "批量处理开始时间 startTime:" + startTime);
        // The result is only logged; the two events below are posted whether or not the save
        // succeeded.
        boolean r = ChatDaoManager.getInstance().addChats(chats, this);
        Logger.debug("devlog", "批量处理耗时:" + (System.currentTimeMillis() - startTime) + " 处理结果:" + r);
        EventBus.getDefault().post(24);
        EventBus.getDefault().post(10);
    }


    public void refreshChats() {
        if (ChatDaoManager.getInstance().checkChatUser(chatUserId)) {
            EventBus.getDefault().post(24);
            EventBus.getDefault().post(10);
        }
    }

    public void postMessage(int what, Object object) {
        postMessageDelayed(what, object, 0);
    }

    private void postMessageDelayed(int what, Object object, long delayMillis) {
        Message message = uiHandler.obtainMessage();
        if (object != null) {
            message.obj = object;
        }
        message.what = what;
        uiHandler.sendMessageDelayed(message, delayMillis);
    }

    public String getCurrentUserId() {
        return userController.getUser().getId();
    }

    /**
     * Runs on the thread that publishes on WebSocketManager. A report_url is requested first for
     * every content type. After that only one branch runs, checked in the order chats, dialog,
     * notify, so a chat content with an empty list falls through to the dialog and notify checks.
     */
    private MessageListener<IMessageContent> contentListener = new MessageListener<IMessageContent>() {

        @Override
        public void message(IMessageContent content) {
            handleContent(content);
        }

        public void handleContent(IMessageContent content) {
            if (content == null) {
                return;
            }
            if (!TextUtils.isEmpty(content.getReport_url())) {
                MainController.getUpdateController().requestUrl(content.getReport_url());
            }
            if (content.isChat() && content.getChats() != null && content.getChats().size() > 0) {// 有文本消息
                enqueueChats(content.getChats());
            } else if (content.isDialog()) {
                postMessage(3, content.getDialog());
            } else if (content.isNotify()) {
                postMessage(5, content.getNotify());
            }
        }

    };


    private int ackCount;

    /**
     * Each id is stored with a trailing comma: adding a then b gives "a,b," with ackCount 2. Empty
     * or null ids are ignored.
     */
    public void addPendingId(String id) {
        if (!TextUtils.isEmpty(id)) {
            pendingIds.append(id + ",");
            ackCount++;
        }
    }

    private void flushPendingIds() {
        long now = System.currentTimeMillis();
        // Example: 30 ids are waiting and the last batch was saved 6 seconds ago, so the time rule
        // sends all 30. A count of 100 sends at once, whatever the time.
        if (ackCount >= 100 || (now - lastFlushTime >= 5000L && pendingIds.length() > 0)) {
            ackCount = 0;
            MainController.getChatController().reportChats(pendingIds.toString(), new DataCallback() {

                @Override
                public void dataCallback(Object object) {
                    handleResult((GeneralResultP) object);
                }

                public void handleResult(GeneralResultP mResultP) {
                    if (mResultP != null) {
                        mResultP.getError();
                    }
                }
            });
            pendingIds.setLength(0);
        }
    }

    /**
     * An empty value means no chat user is set. It is read on the worker thread by refreshChats
     * and on the handler thread for code 1.
     */
    private String chatUserId = "";

    private StringBuffer pendingIds = new StringBuffer();

    public String getChatUserId() {
        return chatUserId;
    }

    public void setChatUserId(String chatUserId) {
        this.chatUserId = chatUserId;
    }

}
