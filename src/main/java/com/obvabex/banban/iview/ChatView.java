/*
 * Callbacks for a chat screen: list changes by item position, user and contact results as User,
 * diamond amounts as UserItem, follow state, and a VoiceDialog to show.
 */
package com.obvabex.banban.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.UserItem;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * View of P2PChatActivity; ChatPresenter calls it.
 */
public interface ChatView extends BaseView {

    void onItemInserted(int position);

    void updateEmptyState(boolean isFirstLoad, boolean isComplete);

    /**
     * This one-flag overload is separate from the two-flag form above; callers pick one by
     * argument count.
     */
    void updateEmptyState(boolean mark);

    void onItemChanged(int position);

    void onUserLoaded(User user);

    void showVoiceDialog(VoiceDialog dialog);

    void clearInput();

    void onDiamondsUpdated(UserItem item);

    void onChatItemClick(int position);

    void onAvatarClick(int position);

    void markFollowed();

    void onContactResult(User user);

    void markUnfollowed();

    void onRedirectClick(int position);

    void onDiamondsSpent(UserItem item);

    void scrollToBottom();
}
