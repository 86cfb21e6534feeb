package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of FullScreenPlayActivity; CallMessagePresenter calls it.
 */
public interface FullScreenPlayView extends BaseView {

    void pauseVideo();
}
