/*
 * Reports list changes with an empty flag, plus per-position row updates, chat clicks and avatar
 * clicks.
 */
package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of FollowFragment; UserListPresenter2 calls it.
 */
public interface FollowView2 extends BaseView {

    void onDataChanged(boolean isEmpty);

    void updateItem(int position);

    void onChatItemClick(int position);

    void onAvatarClick(int position);
}
