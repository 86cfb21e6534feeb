package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.model.protocol.bean.VoiceDialog;
import com.obvabex.banban.iview.TransitionView;

/**
 * One user's video page: starts the voice call to that user; CallMessagePresenter pauses the
 * video when a call comes in.
 */
public class TransitionPresenter extends CallMessagePresenter {

    public TransitionPresenter(TransitionView view) {
        super(view);
    }

    /**
     * 语音通话: 呼叫成功后打开通话界面
     */
    public void startTransition(String userId) {
        MainController.getDialogController().getVoiceDialog(userId, new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog result) {
                if (!checkSuccess(result)) return;
                MainController.getInstance().openVoiceDialog(result);
            }
        });
    }
}
