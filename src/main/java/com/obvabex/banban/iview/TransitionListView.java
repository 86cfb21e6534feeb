package com.obvabex.banban.iview;

/**
 * View of UserTransitionListActivity; TransitionListPresenter calls it.
 */
public interface TransitionListView extends TransitionView {

    void onDataChanged(boolean isMore);
}
