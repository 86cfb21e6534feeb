/*
 * Four call callbacks: ended, accepted and closed, and updated, which carries the changed
 * VoiceDialog.
 */
package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * View of VoiceChatDialog; CallDialogPresenter calls it.
 */
public interface CallDialogView extends BaseView {

    void onCallEnded();

    void onCallAccepted();

    void onCallClosed();

    void onCallUpdated(VoiceDialog dialog);
}
