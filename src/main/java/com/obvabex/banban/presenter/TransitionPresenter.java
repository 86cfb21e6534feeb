package com.obvabex.banban.presenter;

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
        callUser(userId);
    }
}
