/*
 * Gives the web widget access to the shared application controller through getController, while
 * its view lookup returns null and its init and release hooks do nothing.
 */
package com.app.webwidget;

import android.content.Context;

import com.app.controller.AppController;
import com.app.iview.BaseView;
import com.app.presenter.Presenter;

/**
 * 加载网页Presenter类
 */
public class WebWidgetPresenter extends Presenter{

    public AppController getController() {
        return getAppController();
    }

    @Override
    public BaseView getView() {
        return null;
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void release() {

    }


}
