package com.obvabex.banban.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.app.controller.ChatAssistantController;
import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.iview.BaseView;
import com.app.model.protocol.bean.ChatAssistant;
import com.app.presenter.BasePresenter;
import com.app.util.Logger;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.AddAudioView;

/**
 * Uploads a recorded voice reply of the chat assistant, saves it, then hands the file URL back to
 * the assistant screen.
 */
public class AddAudioPresenter extends BasePresenter {

    private AddAudioView view;
    private ChatAssistantController controller;
    /**
     * Bound to the thread that builds the presenter; the upload thread posts its result here.
     */
    private Handler handler = new Handler();

    public AddAudioPresenter(AddAudioView view) {
        this.view = view;
        controller = MainController.getChatAssistantController();
    }

    /**
     * seconds is the recorded length. The upload blocks, so it runs on its own thread.
     */
    public void uploadAudio(final String path, final int seconds) {
        view.showProgress(R.string.loading, false, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String audioUrl = MainController.getDataController().uploadFile(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(audioUrl)) {
                            Logger.log("robin", "语音上传失败");
                            view.requestDataFinish();
                        } else {
                            saveAudio(audioUrl, seconds);
                        }
                    }
                });
            }
        }).start();
    }

    private void saveAudio(final String audioUrl, int seconds) {
        controller.sendMessage("audio/normal", "", audioUrl, seconds, new DataCallback<ChatAssistant>() {
            @Override
            public void dataCallback(ChatAssistant result) {
                if (!checkSuccess(result)) return;
                view.returnAudioResult(audioUrl);
            }
        });
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
