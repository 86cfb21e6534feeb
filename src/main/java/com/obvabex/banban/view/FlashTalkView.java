package com.obvabex.banban.view;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * View of FlashTalkFragment; FlashPresenter calls it.
 */
public interface FlashTalkView extends BaseView {

    void showNumber(String number);

    void showIncomingDialog(VoiceDialog voiceCall);
}
