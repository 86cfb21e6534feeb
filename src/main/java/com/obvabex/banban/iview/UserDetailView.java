/*
 * Callbacks that fill the profile screen with a loaded user, its albums and follow state, and hand
 * it a VoiceDialog result.
 */
package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * View of UserDetailActivity; UserDetailPresenter2 calls it.
 */
public interface UserDetailView extends BaseView {

    void showUser(User user);

    void showAlbums();

    void updateFollowState(User user);

    void showVoiceDialog(VoiceDialog voiceDialog);
}
