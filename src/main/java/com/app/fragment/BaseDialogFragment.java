/*
 * DialogFragment base that serves as a BaseView. onCreate attaches the presenter from the
 * createPresenter hook, and onDestroy detaches and drops it. Toasts use the host activity and are
 * skipped when the fragment is not attached. Progress calls are passed to the host only when it is
 * a CoreActivity.
 */
package com.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.app.activity.CoreActivity;
import com.app.iview.BaseView;
import com.app.presenter.Presenter;
import com.app.toast.ToastHelper;

/**
 * MVP的DialogFragment基类:onCreate里创建presenter,onDestroy时释放
 */
public abstract class BaseDialogFragment extends DialogFragment implements BaseView {

    private Presenter presenter;

    /**
     * 创建presenter,在onCreateView之前调用
     */
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, so a recreated fragment builds and attaches a fresh presenter.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a createPresenter that returned null and keeps detachView to a
        // single call.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    /**
     * 参数放在"str"里,目标页用getParamStr()读取
     */
    public void goTo(Class<? extends Activity> targetActivity, String param) {
        Intent intent = new Intent(getActivity(), targetActivity);
        if (!TextUtils.isEmpty(param)) {
            intent.putExtra("str", param);
        }
        startActivity(intent);
    }

    @Override
    public void showToast(int msgId) {
        // getActivity is null before attach and after detach, for example when a request finishes
        // after the dialog has gone.
        if (getActivity() != null) {
            ToastHelper.getInstance().showResId(getActivity(), msgId);
        }
    }

    @Override
    public void showToast(String msg) {
        if (getActivity() != null) {
            ToastHelper.getInstance().show(getActivity(), msg);
        }
    }

    @Override
    public void showProgress(int msgId, boolean cancelAble, boolean load) {
        // instanceof is false for null, so a detached fragment skips this as well.
        if (getActivity() instanceof CoreActivity) {
            ((CoreActivity) getActivity()).showProgress(msgId, cancelAble, load);
        }
    }

    @Override
    public void requestDataFinish() {
        if (getActivity() instanceof CoreActivity) {
            ((CoreActivity) getActivity()).hideProgress();
        }
    }
}
