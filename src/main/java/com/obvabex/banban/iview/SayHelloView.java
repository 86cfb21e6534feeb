/*
 * Receives the Batch that was sent, and a VoiceDialog for starting a voice call.
 */
package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.Batch;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * View of SayHelloDialog; SayHelloPresenter calls it.
 */
public interface SayHelloView extends BaseView {

    void onBatchSent(Batch batch);

    void onVoiceCall(VoiceDialog voiceDialog);
}
