package com.app.webwidget;

import android.content.Context;

import com.app.controller.AppController3;
import com.app.iview.BaseView;
import com.app.presenter.Presenter;

/**
 * 加载网页Presenter类
 */
public class WebWidgetPresenter extends Presenter{

    public AppController3 getController() {
        return getAppController().getAppController3();
    }

    @Override
    public BaseView getIView() {
        return null;
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void release() {

    }


}
