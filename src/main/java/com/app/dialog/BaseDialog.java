/*
 * Dialog base that acts as a BaseView for a presenter. The constructor asks the subclass's
 * getPresenter hook for a presenter and attaches this dialog to it. Detaching from the window
 * detaches and drops that presenter. Toasts go through ToastHelper with the dialog's context.
 * Progress calls are passed to the CoreActivity found by unwrapping that context, and do nothing
 * when none is found.
 */
package com.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;

import com.app.activity.CoreActivity;
import com.app.iview.BaseView;
import com.app.presenter.Presenter;
import com.app.toast.ToastHelper;

/**
 * MVP的对话框基类:构造时创建presenter(子类构造方法里即可使用),离开窗口时释放
 */
public abstract class BaseDialog extends Dialog implements BaseView {

    private Presenter presenter;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // getPresenter runs inside the superclass constructor, before subclass field initializers
        // and the subclass constructor body. A subclass field initializer would run afterwards and
        // overwrite the value set here.
        presenter = getPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    /**
     * 创建presenter;在父类构造方法里调用,子类的presenter字段不能有初始值
     */
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.detachView();
            // Cleared so that a second detach does not call detachView again.
            presenter = null;
        }
    }

    /**
     * 参数放在"str"里,目标页用getParamStr()读取
     */
    public void goTo(Class<? extends Activity> targetActivity, String param) {
        Intent intent = new Intent(getContext(), targetActivity);
        // A null or empty param adds no extra, so the intent then carries no "str" value.
        if (!TextUtils.isEmpty(param)) {
            intent.putExtra("str", param);
        }
        getContext().startActivity(intent);
    }

    @Override
    public void showToast(int msgId) {
        ToastHelper.getInstance().showResId(getContext(), msgId);
    }

    @Override
    public void showToast(String msg) {
        ToastHelper.getInstance().show(getContext(), msg);
    }

    @Override
    public void showProgress(int msgId, boolean cancelAble, boolean load) {
        CoreActivity activity = getCoreActivity();
        if (activity != null) {
            activity.showProgress(msgId, cancelAble, load);
        }
    }

    @Override
    public void requestDataFinish() {
        CoreActivity activity = getCoreActivity();
        if (activity != null) {
            activity.hideProgress();
        }
    }

    /**
     * 对话框所在的CoreActivity(getContext()是包了主题的activity)
     */
    private CoreActivity getCoreActivity() {
        Context context = getContext();
        // Each pass unwraps one getBaseContext layer. The loop ends with null once it reaches a
        // context that is not a ContextWrapper without having passed a CoreActivity.
        while (context instanceof ContextWrapper) {
            if (context instanceof CoreActivity) {
                return (CoreActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
