/*
 * Watches an outgoing voice call while the wait screen is open and closes that screen when the
 * call ends. It registers with the shared WebSocket manager at construction and unregisters in
 * onDestroy. Matching dialog events are posted through a handler so they reach the view on the
 * thread that built the presenter. closeDialog asks the server to close the call and closes the
 * view when any reply arrives.
 */
package com.obvabex.banban.presenter;

import android.os.Handler;
import android.os.Message;

import com.app.controller.DataCallback;
import com.app.controller.DialogController;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.Close;
import com.app.model.protocol.bean.IMessageContent;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.msg.MessageListener;
import com.app.msg.WebSocketManager;
import com.obvabex.banban.iview.VoiceWaitView;

public class VoiceCallPresenter extends Presenter {
    private UserController userController;
    private DialogController dialogController;
    private VoiceWaitView view;

    public VoiceCallPresenter(VoiceWaitView view) {
        this.view = view;
        this.dialogController = MainController.getDialogController();
        this.userController = MainController.getUserController();
        WebSocketManager.getInstance().addListener(messageListener);
    }

    public void closeDialog(String id) {
        dialogController.closeDialog(id, new DataCallback<Close>() {
            @Override
            public void dataCallback(Close beans) {
                // The reply is not checked, so the view closes even when the request fails.
                view.closeView();
            }
        });
    }

    private MessageListener<IMessageContent> messageListener = new MessageListener<IMessageContent>() {
        @Override
        public void message(IMessageContent content) {
            handleContent(content);
        }

        private void handleContent(IMessageContent content) {
            if (content == null) {
                return;
            }
            if (content.isDialog()) {
                // Two events end the wait: an accept with the full flag set, or a timeout. Every
                // other dialog event is ignored.
                if (content.getDialog().isAccept() && content.getDialog().isFull()) {
                    postDialog(content.getDialog());
                } else if (content.getDialog().isTimeout()) {
                    postDialog(content.getDialog());
                }
            }

        }

    };

    private int messageWhat = 1;

    /**
     * sendToTarget delivers the message to the handler below, which is bound to the looper of the
     * thread that created this presenter.
     */
    private void postDialog(VoiceDialog dialog) {
        Message message = handler.obtainMessage();
        message.what = messageWhat;
        message.obj = dialog;
        message.sendToTarget();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == messageWhat) {
                VoiceDialog voiceDialog = (VoiceDialog) msg.obj;
                // Only a timeout shows the dialog's description as a toast before the view closes.
                if (voiceDialog.isTimeout()) {
                    view.showToast(voiceDialog.getDescription());
                }
                view.closeView();
            }
        }
    };

    public User getUser() {
        return userController.getUser();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebSocketManager.getInstance().removeListener(messageListener);
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
