/*
 * Refreshes the grab list, takes position clicks and dialog dismissal, and receives a VoiceDialog
 * for a voice call.
 */
package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * View of GrabChatFragment; VoiceDialogPresenter2 calls it.
 */
public interface GrabChatView extends BaseView {

    void refreshData();

    void onItemClick(int position);

    void dismissDialog();

    void onVoiceCall(VoiceDialog bean);
}
