/*
 * Pauses the full-screen video when the socket delivers an incoming call. The constructor
 * registers a listener with the shared WebSocketManager. The listener ignores null content and
 * anything except a dialog flagged as a call. For such a call it posts a message to the handler,
 * which calls pauseVideo. onDestroy unregisters the listener, so the presenter must be destroyed
 * for the socket to stop holding it.
 */
package com.obvabex.banban.presenter;

import android.os.Handler;
import android.os.Message;

import com.app.presenter.BasePresenter;
import com.app.model.protocol.bean.IMessageContent;
import com.app.msg.MessageListener;
import com.app.msg.WebSocketManager;
import com.app.iview.BaseView;
import com.obvabex.banban.iview.FullScreenPlayView;

public class CallMessagePresenter extends BasePresenter {

    private FullScreenPlayView view;
    /**
     * Message code used both when sending in onContent and when checking in handleMessage, so the
     * two must match.
     */
    private int incomingCallWhat = 1;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the presenter. pauseVideo runs there, not on the socket listener's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == incomingCallWhat) {
                view.pauseVideo();
            }
        }
    };

    public CallMessagePresenter(FullScreenPlayView view) {
        this.view = view;
        // Field initializers run before the constructor body, so messageCallback is already built
        // when it is registered here.
        WebSocketManager.getInstance().addListener(messageCallback);
    }

    private MessageListener<IMessageContent> messageCallback = new MessageListener<IMessageContent>() {
        @Override
        public void message(IMessageContent obj) {
            onContent(obj);
        }

        public void onContent(IMessageContent content) {
            if (content == null) {
                return;
            }
            if (content.isDialog()) {
                if (content.getDialog().isCall()) {
                    // obtainMessage ties the message to this handler, so sendToTarget queues it on
                    // the handler's looper.
                    Message message = handler.obtainMessage();
                    message.what = incomingCallWhat;
                    message.sendToTarget();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebSocketManager.getInstance().removeListener(messageCallback);
    }

    @Override
    public BaseView getView() {
        return view;
    }

}
