package com.obvabex.banban.view;

import com.app.iview.BaseView;

/**
 * View of ChatListFragment; ChatUserPresenter calls it.
 */
public interface ChatListView extends BaseView {

    void showEmpty(boolean isEmpty);

    void onItemClick(int position);

    void onItemRemoved(int position, boolean isEmpty);
}
