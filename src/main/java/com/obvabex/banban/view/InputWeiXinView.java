package com.obvabex.banban.view;

import com.app.iview.BaseView;

/**
 * View of InputWeiXinActivity; WeixinPresenter calls it.
 */
public interface InputWeiXinView extends BaseView {

    void finishWithResult();
}
