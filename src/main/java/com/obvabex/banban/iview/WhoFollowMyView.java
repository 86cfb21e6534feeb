package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of WhoFollowMyActivity; WhoFollowMyPresenter calls it.
 */
public interface WhoFollowMyView extends BaseView {

    void refreshAdapter(boolean isRefresh);

    void openUserDetail(int position);
}
