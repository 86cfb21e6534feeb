package com.obvabex.banban.view;

import com.app.iview.BaseView;

/**
 * View of InputQqActivity; QqPresenter calls it.
 */
public interface InputQqView extends BaseView {

    void finishWithResult();
}
