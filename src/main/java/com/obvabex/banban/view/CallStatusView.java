package com.obvabex.banban.view;

import com.app.iview.BaseView;

/**
 * View of a call screen that CallStatusPresenter watches; no screen implements it yet.
 */
public interface CallStatusView extends BaseView {

    // The peer accepted the call.
    void closeCall();
}
