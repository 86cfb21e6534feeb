/*
 * Toggles the grab-chat entry and refreshes the unread count. It also handles call invitations
 * carried as VoiceDialog: showing, accepting or dismissing the call dialog.
 */
package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * View of MainActivity; MainPresenter calls it.
 */
public interface MainView extends BaseView {

    void showGrabChat(boolean show);

    void updateUnreadCount();

    void showInvitation(VoiceDialog dialog);

    void dismissCallDialog();

    void acceptInvitation(VoiceDialog dialog);

    void clickGrabChat();
}
