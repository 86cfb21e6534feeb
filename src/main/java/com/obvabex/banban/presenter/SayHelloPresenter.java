package com.obvabex.banban.presenter;

import android.os.Handler;
import android.os.Message;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.iview.BaseView;
import com.app.model.protocol.bean.Batch;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.SayHelloView;

/**
 * Group greeting: a text or a recorded voice sent as chats to many users at once, or a voice
 * invitation sent out to the users waiting for a call.
 */
public class SayHelloPresenter extends BasePresenter {

    private SayHelloView view;
    private final int uploadedWhat = 1;
    /**
     * Bound to the thread that builds the presenter: the voice file is uploaded on its own
     * thread and the greeting is sent from here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == uploadedWhat) {
                sendBatch("audio/normal", "", (String) msg.obj, String.valueOf(msg.arg1));
            }
        }
    };

    public SayHelloPresenter(SayHelloView view) {
        this.view = view;
    }

    public void sendTextGreeting(String text) {
        sendBatch("text/normal", text, "", "");
    }

    /**
     * seconds: length of the recording in whole seconds
     */
    public void sendVoiceGreeting(final String path, final long seconds) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking upload, hence its own thread.
                String audioUrl = MainController.getDataController().uploadFile(path);
                Message msg = handler.obtainMessage(uploadedWhat, (int) seconds, 0, audioUrl);
                msg.sendToTarget();
            }
        }).start();
    }

    private void sendBatch(String contentType, String content, String fileOssUrl, String duration) {
        MainController.getChatController().sendBatchChats(contentType, content, fileOssUrl, duration, "", new DataCallback<Batch>() {
            @Override
            public void dataCallback(Batch result) {
                if (!checkSuccess(result)) return;
                view.onBatchSent(result);
            }
        });
    }

    /**
     * 邀请通话: 发给等待通话的用户, 成功后显示等待界面
     */
    public void sendGreeting() {
        MainController.getDialogController().flashCall(new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog result) {
                if (!checkSuccess(result)) return;
                view.onVoiceCall(result);
            }
        });
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
