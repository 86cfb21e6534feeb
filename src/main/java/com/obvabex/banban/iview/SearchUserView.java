/*
 * Position-based callbacks let the presenter redraw one row, toggle the empty state, and route row
 * taps back.
 */
package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of SearchUserFragment; SearchUserPresenter calls it.
 */
public interface SearchUserView extends BaseView {

    void updateEmptyState(boolean isEmpty);

    void refreshItem(int position);

    void onItemClick(int position);

    void onFollowClick(int position);
}
