package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of UserTransitionActivity; TransitionPresenter (to be written) calls it.
 */
public interface TransitionView extends BaseView {

    void pauseVideo();
}
