/*
 * Callbacks a presenter uses to report to its screen: toasts and a progress indicator.
 */
package com.app.iview;

/**
 * 所有界面(activity/fragment/dialog)的基础view接口
 */
public interface BaseView {

    void showToast(int msgId);

    void showToast(String msg);

    void showProgress(int msgId, boolean cancelAble, boolean load);

    void requestDataFinish();
}
