package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of EditMonologueActivity; MonologuePresenter calls it.
 */
public interface EditMonologueView extends BaseView {

    void onSaveSuccess();
}
