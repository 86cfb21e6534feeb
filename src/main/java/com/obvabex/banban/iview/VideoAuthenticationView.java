package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of VideoAuthenticationActivity; VideoAuthenticationPresenter (to be written) calls it.
 */
public interface VideoAuthenticationView extends BaseView {

    void resetVideo();
}
