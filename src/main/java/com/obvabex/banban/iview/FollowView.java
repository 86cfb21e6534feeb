/*
 * Empty-state toggle and per-position callbacks to refresh one row, open a chat or open user
 * details.
 */
package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of MyFollowActivity; FollowPresenter calls it.
 */
public interface FollowView extends BaseView {

    void showEmptyView(boolean showEmpty);

    void refreshItem(int position);

    void openChat(int position);

    void openUserDetail(int position);
}
