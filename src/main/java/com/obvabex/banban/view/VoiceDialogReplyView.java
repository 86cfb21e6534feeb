package com.obvabex.banban.view;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * View of a call invitation that VoiceDialogReplyPresenter answers; no screen implements it yet.
 */
public interface VoiceDialogReplyView extends BaseView {

    // Rejected, or the accept failed.
    void closeView();

    // The accept went through; the reply carries channel and token.
    void acceptSuccess(VoiceDialog dialog);
}
