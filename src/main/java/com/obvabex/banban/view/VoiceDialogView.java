package com.obvabex.banban.view;

import com.app.iview.BaseView;

/**
 * View of an incoming call that VoiceDialogPresenter answers; no screen implements it yet.
 */
public interface VoiceDialogView extends BaseView {

    // Rejected, or the accept failed.
    void closeDialog();

    // The accept went through.
    void startCall();
}
