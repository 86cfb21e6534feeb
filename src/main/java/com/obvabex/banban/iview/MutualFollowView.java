package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of MutualFollowActivity; UserListPresenter calls it.
 */
public interface MutualFollowView extends BaseView {

    void onDataChanged(boolean clear);

    void onFollowerClick(int position);
}
