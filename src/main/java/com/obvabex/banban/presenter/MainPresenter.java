/*
 * Runs the main screen's real-time side. It fetches a comet URL and connects the shared WebSocket
 * manager, then routes incoming chat, call-invitation and flash messages to the view through a
 * handler bound to the thread that built the presenter. It also replies to call invitations, opens
 * in-app links, uploads the push client id and debounces unread-count refreshes. The constructor
 * registers a message listener and a connection listener on the shared manager, and onDestroy
 * removes them and stops the socket.
 */
package com.obvabex.banban.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.DialogController;
import com.app.controller.MainController;
import com.app.controller.UpdateController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.RuntimeData;
import com.app.model.dao.ChatDaoManager;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.AuthVersion;
import com.app.model.protocol.bean.ClientUrl;
import com.app.model.protocol.bean.CometUrl;
import com.app.model.protocol.bean.IMessageContent;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.msg.MessageListener;
import com.app.msg.WebSocketManager;
import com.app.util.Logger;
import com.obvabex.banban.iview.MainView;

import java.util.List;

public class MainPresenter extends BasePresenter {

    private UserController userController;
    private DialogController dialogController;
    private MainView view;
    /**
     * Message codes for the handler: 1 refreshes the unread count, 2 shows a call invitation and 3
     * updates the flash-chat indicator.
     */
    private int refreshWhat = 1;
    private VoiceDialog currentDialog;
    private WebSocketManager webSocket;
    private int dialogWhat = 2;
    private int flashWhat = 3;

    public MainPresenter(MainView view) {
        this.view = view;
        if (userController == null) {
            userController = MainController.getUserController();
        }
        this.dialogController = MainController.getDialogController();
        webSocket = WebSocketManager.getInstance();
        webSocket.addListener(messageListener);
        webSocket.setConnectionListener(webSocketListener);
    }

    /**
     * Fetches a fresh socket URL each time. On success any existing connection is stopped first,
     * so one presenter never drives two connections at once. This call also serves as the
     * reconnect path for parse errors and for checkSocketState.
     */
    public void connectWebSocket() {
        userController.loadCometUrl(new DataCallback<CometUrl>() {
            @Override
            public void dataCallback(CometUrl beans) {
                if (checkResponse(beans, false)) {
                    if (beans.getError() == 0) {
                        webSocket.stop();
                        webSocket.connect(beans.getWs_client_url(), IMessageContent.class);
                    }else {
                        view.showToast(beans.getError_reason());
                    }
                }
            }
        });
    }

    public void bindCid(){
        Logger.log("cid", "cid:" + RuntimeData.getInstance().getCid());
        // The upload is skipped when no client id has been recorded yet.
        if (!TextUtils.isEmpty(RuntimeData.getInstance().getCid())) {
            userController.uploadCid(RuntimeData.getInstance().getCid(), new DataCallback<GeneralResultP>() {
                @Override
                public void dataCallback(GeneralResultP beans) {
                    super.dataCallback(beans);
                }
            });
        }
    }
    /**
     * 版本需要
     */
    public void checkVersion() {
        UpdateController updateController = MainController.getUpdateController();
        updateController.fetchAuthVersion(new DataCallback<AuthVersion>() {
            @Override
            public void dataCallback(AuthVersion beans) {
            }
        });
    }

    public void refreshUser() {
        userController.getUserInfo("", new DataCallback<User>() {
            @Override
            public void dataCallback(User user) {
                if (checkResponse(user, true)) {
                    if (user.getError() == 0) {

                    }else {
                        view.showToast(user.getError_reason());
                    }
                }
            }
        });
    }

    public void updateStatus(String status){
        userController.updateStatus(status, null);
    }

    /**
     * Only a parse error triggers any action: the socket is reconnected through a newly fetched
     * URL.
     */
    private WebSocketManager.ConnectionListener webSocketListener = new WebSocketManager.ConnectionListener() {

        @Override
        public void onConnected() {
        }

        @Override
        public void onAck() {
        }

        @Override
        public void onParseError() {
            connectWebSocket();
        }
    };

    private MessageListener<IMessageContent> messageListener = new MessageListener<IMessageContent>() {
        @Override
        public void message(IMessageContent content) {
            handleContent(content);
        }

        // Chat content whose first message has the VIP flag set triggers a user refresh. A call
        // invitation is shown only when it is both a call and a list entry and the current user's
        // sex value is 1. Flash content forwards its dialog list. Work for the view is posted to
        // the handler rather than done here, so the view is touched on the handler's thread.
        private void handleContent(IMessageContent content) {
            if (content == null) {
                return;
            }

            if (content.isChat() && content.getChats().size() > 0) {
                if (content.getChats().get(0).isOpenVip()) {
                    refreshUser();
                }

            }else if (content.isDialog()) {
                VoiceDialog voiceDialog = content.getDialog();
                if (voiceDialog.isCall() && voiceDialog.isList() && getUser().getSex() == 1) {
                    sendMessage(dialogWhat, voiceDialog, 0);
                }
            }else if (content.isFlash()) {
                sendMessage(flashWhat, content.getDialogs(), 0);
            }

        }

    };

    /**
     * A Handler built with no looper argument binds to the looper of the thread that creates this
     * presenter, so every branch below runs on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refreshWhat) {
                view.updateUnreadCount();
            }else if (msg.what == dialogWhat) {
                // Stores the invitation so that getCurrentDialog can return it later.
                currentDialog = (VoiceDialog) msg.obj;
                view.showInvitation(currentDialog);
            }else if (msg.what == flashWhat) {
                List dialogs = (List) msg.obj;
                // The indicator is switched on when the flash list has any entries.
                view.showGrabChat(!dialogs.isEmpty());
            }
        }
    };

    public User getUser() {
        return userController.getUser();
    }

    public int getUnreadCount() {
        return ChatDaoManager.getInstance().getUnreadCount();
    }

    /**
     * Debounces refreshes: pending ones are dropped and a single one is posted 500 ms later. A
     * burst of calls therefore yields one updateUnreadCount.
     */
    public void requestRefresh() {
        handler.removeMessages(refreshWhat);
        sendMessage(refreshWhat, null, 500);
    }

    /**
     * A null obj leaves message.obj unset. A delay of 0 queues the message at once.
     */
    private void sendMessage(int what, Object obj, long timeMillis) {
        Message message = handler.obtainMessage();
        if (obj != null) {
            message.obj = obj;
        }
        message.what = what;
        handler.sendMessageDelayed(message, timeMillis);
    }

    public void replyDialog(final String dialogId, final String action){
        dialogController.replyDialog(dialogId, action, new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog beans) {
                if (checkResponse(beans,true)) {
                    // A reject closes the call dialog whatever the reply's error code. An action
                    // other than "reject" or "accept" does nothing.
                    if (action.equals("reject")) {
                        view.dismissCallDialog();
                        return;
                    }else if(action.equals("accept")) {
                        if(beans == null){
                            return;
                        }
                        if(beans.getError() == 0) {
                            view.acceptInvitation(beans);
                        }else {
                            view.showToast(beans.getError_reason());
                            view.dismissCallDialog();
                        }
                    }
                }
            }
        });
    }

    /**
     * Links are matched by prefix. Detail links load a dialog by its id query parameter, and flash
     * links switch the view to the grab-chat list. Every non-empty URL is logged.
     */
    public void  openAppUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("app://dialogs/detail")){
            openDialogDetail(url);
        }else if (url.startsWith("app://dialogs/flashes")) {//切换到闪聊列表
            Logger.log("devlog", "跳转到闪聊");
            view.clickGrabChat();
        }
        Logger.log("devlog", "MainActivity onResume openAppFunction url:" + url);
    }

    /**
     * The id comes from the URL's query string. The reply is judged by getError_code, and nothing
     * is shown when that code is not 0.
     */
    private void openDialogDetail(String url) {
        ClientUrl clientUrl = new ClientUrl(url);
        String id = clientUrl.getQuery("id");
        dialogController.getDialog(id, new DataCallback<VoiceDialog>() {

            @Override
            public void dataCallback(VoiceDialog beans) {
                if (checkResponse(beans, true)) {
                    if (beans.getError_code() == 0) {
                        MainController.getInstance().openVoiceDialog(beans);
                    }
                }
            }
        });
    }

    public void checkSocketState() {
        int socketState = WebSocketManager.getInstance().getState();
        Logger.log("devlog", "WebSoket连接状态 state:" + socketState);
        // 1 means connected
        if (socketState != 1) {
            // Any state other than connected stops the socket and starts a new connection, which
            // fetches a new comet URL first.
            Logger.log("devlog", "checkWebsoketState WebSoket重连");
            closeWebSocket();
            connectWebSocket();
        }
    }

    /**
     * The last invitation delivered by the handler; it stays null until one arrives.
     */
    public VoiceDialog getCurrentDialog() {
        return currentDialog;
    }

    /**
     * Stopping the socket and detaching both listeners means the shared manager no longer calls
     * into this presenter once its view is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeWebSocket();
        WebSocketManager.getInstance().removeListener(messageListener);
        webSocket.setConnectionListener(null);
    }

    public void closeWebSocket() {
        if (webSocket != null) {
            webSocket.stop();
        }
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
