package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of VideoAuthenticationActivity; VideoAuthenticationPresenter calls it.
 */
public interface VideoAuthenticationView extends BaseView {

    void resetVideo();
}
