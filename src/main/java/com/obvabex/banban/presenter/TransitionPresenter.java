package com.obvabex.banban.presenter;

import android.os.Handler;
import android.os.Message;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.iview.BaseView;
import com.app.model.protocol.bean.IMessageContent;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.msg.MessageListener;
import com.app.msg.WebSocketManager;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.TransitionView;

/**
 * One user's video page: starts the voice call to that user and pauses the video when a call
 * comes in.
 */
public class TransitionPresenter extends BasePresenter {

    private TransitionView view;
    private int incomingCallWhat = 1;
    /**
     * Bound to the thread that builds the presenter, so pauseVideo runs there and not on the
     * socket listener's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == incomingCallWhat) {
                view.pauseVideo();
            }
        }
    };

    public TransitionPresenter(TransitionView view) {
        this.view = view;
        WebSocketManager.getInstance().addListener(messageCallback);
    }

    private MessageListener<IMessageContent> messageCallback = new MessageListener<IMessageContent>() {
        @Override
        public void message(IMessageContent content) {
            if (content != null && content.isDialog() && content.getDialog().isCall()) {
                handler.obtainMessage(incomingCallWhat).sendToTarget();
            }
        }
    };

    /**
     * 语音通话: 呼叫成功后打开通话界面
     */
    public void startTransition(String userId) {
        MainController.getDialogController().getVoiceDialog(userId, new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog result) {
                if (!checkResponse(result, true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                MainController.getInstance().openVoiceDialog(result);
            }
        });
    }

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
