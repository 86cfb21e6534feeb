package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of AddTextActivity; AddTextPresenter calls it.
 */
public interface AddTextView extends BaseView {

    void returnText(String content);
}
