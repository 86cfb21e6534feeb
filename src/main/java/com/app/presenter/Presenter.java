/*
 * Base for MVP presenters. attachView passes the view to init only when the view is itself a
 * Context. detachView runs onDestroy and then release. The remaining hooks are empty, for
 * subclasses to override.
 */
package com.app.presenter;

import android.content.Context;
import android.content.Intent;

import com.app.controller.AppController;
import com.app.iview.BaseView;

/**
 * MVP的presenter基类
 */
public abstract class Presenter {

    public abstract BaseView getView();

    public AppController getAppController() {
        return AppController.getInstance();
    }

    /**
     * 界面创建完成后调用
     */
    public void attachView(BaseView view) {
        if (view instanceof Context) {
            init((Context) view);
        }
    }

    /**
     * 界面销毁时调用
     */
    public void detachView() {
        onDestroy();
        release();
    }

    public void init(Context context) {
    }

    public void release() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
