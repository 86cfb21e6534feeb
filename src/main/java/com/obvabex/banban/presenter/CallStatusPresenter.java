/*
 * Drives the outgoing-call status screen. rejectCall asks the dialog controller to close the
 * dialog with the target. A socket listener closes the screen once the other side accepts. The
 * listener is registered with the shared WebSocketManager in the constructor and removed in
 * onDestroy, so onDestroy must be called for the registration to end.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DialogController;
import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.Close;
import com.app.model.protocol.bean.IMessageContent;
import com.app.model.protocol.bean.User;
import com.app.msg.MessageListener;
import com.app.msg.WebSocketManager;
import com.app.iview.BaseView;
import com.obvabex.banban.view.CallStatusView;

public class CallStatusPresenter extends BasePresenter {

    private CallStatusView view;
    private DialogController controller;

    public CallStatusPresenter(CallStatusView view) {
        this.view = view;
        controller = MainController.getDialogController();
        WebSocketManager.getInstance().addListener(callCallback);
    }

    public void rejectCall(String targetId) {
        // The response body is empty, so the screen gets no confirmation or error from this
        // request.
        controller.closeDialog(targetId, new DataCallback<Close>() {
            @Override
            public void dataCallback(Close result) {

            }
        });
    }

    public User getUser(){
        return MainController.getUserController().getUser();
    }

    private MessageListener<IMessageContent> callCallback = new MessageListener<IMessageContent>() {
        @Override
        public void message(IMessageContent obj) {
            onContent(obj);
        }

        public void onContent(IMessageContent content) {
            if (content == null) {
                return;
            }
            // Only a non-null dialog message flagged as accepted reaches closeCall; every other
            // socket message is dropped here.
            if (content.isDialog()) {
                if (content.getDialog().isAccept()) {
                    view.closeCall();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebSocketManager.getInstance().removeListener(callCallback);
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
