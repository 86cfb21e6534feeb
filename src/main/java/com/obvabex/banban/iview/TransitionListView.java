package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of UserTransitionListActivity; TransitionListPresenter (to be written) calls it.
 */
public interface TransitionListView extends BaseView {

    void pauseVideo();

    void onDataChanged(boolean isMore);
}
