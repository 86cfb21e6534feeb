/*
 * Fragment base for screens. It runs a presenter through a createPresenter, attach and detach
 * cycle, and keeps the root view a subclass passes to setRootView so findView and setTitle can
 * look up children. It calls initListeners once the view exists. Navigation helpers put an
 * optional string or Serializable extra on the intent. Permission requests go through
 * EasyPermissions with this fragment as the callback target. BaseView calls use the host activity
 * and are dropped when it is absent or not a CoreActivity.
 */
package com.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.activity.CoreActivity;
import com.app.core.R;
import com.app.iview.BaseView;
import com.app.presenter.Presenter;
import com.app.toast.ToastHelper;
import com.app.ui.BaseFragment;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * MVP的fragment基类:onCreate里创建presenter,onCreateView里setRootView,view创建后initListeners
 */
public abstract class BaseFragment2 extends BaseFragment implements BaseView, EasyPermissions.PermissionCallbacks {

    private Presenter presenter;
    /**
     * Set only through setRootView; until then findView and setTitle find nothing.
     */
    private View rootView;

    /**
     * 创建presenter,在onCreateView之前调用
     */
    protected Presenter createPresenter() {
        return null;
    }

    /**
     * 设置监听,在onCreateView之后调用
     */
    protected void initListeners() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so views a subclass registered there through
        // setRootView can already be looked up.
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    protected void setRootView(View rootView) {
        this.rootView = rootView;
    }

    protected View findView(int id) {
        // Returns null before setRootView has been called, as well as for an id that is not in the
        // root layout.
        return rootView == null ? null : rootView.findViewById(id);
    }

    /**
     * 设置根布局里标题栏的标题
     */
    protected void setTitle(int resId) {
        // The cast assumes that the view with this id is a TextView. When the root layout lacks
        // it, setTitle does nothing.
        TextView titleView = (TextView) findView(R.id.txt_top_center);
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    public void goTo(Class<? extends Activity> targetActivity) {
        startActivity(new Intent(getActivity(), targetActivity));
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

    /**
     * 参数放在"param"里,目标页用getParam()读取
     */
    public void goTo(Class<? extends Activity> targetActivity, Serializable param) {
        Intent intent = new Intent(getActivity(), targetActivity);
        // A null param adds no extra. "param" is a different key from the one the String overload
        // uses, so each is read with its own getter.
        if (param != null) {
            intent.putExtra("param", param);
        }
        startActivity(intent);
    }

    /**
     * 结果回到本fragment的onActivityResult
     */
    public void goToForResult(Class<? extends Activity> targetActivity, int requestCode) {
        startActivityForResult(new Intent(getActivity(), targetActivity), requestCode);
    }

    /**
     * 请求权限,已有权限时直接回调onPermissionsGranted
     *
     * @param rationaleResId 被拒绝过时的说明文字
     */
    public void requestPermissions(int requestCode, String[] perms, int rationaleResId) {
        // When every permission is already held, the grant callback runs at once with the full
        // list, so onPermissionsGranted has to handle both paths.
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            onPermissionsGranted(requestCode, Arrays.asList(perms));
        } else {
            EasyPermissions.requestPermissions(this, getString(rationaleResId), requestCode, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which sorts the perms and calls
        // onPermissionsGranted and/or onPermissionsDenied on this fragment. Without this call
        // neither callback would fire.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 勾选了不再询问时只能去设置页开启
        FragmentActivity activity = getActivity();
        // Perms denied without "don't ask again" show nothing here, so a later request can still
        // ask again.
        if (activity != null && EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            new AppSettingsDialog.Builder(activity).build().show();
        }
    }

    @Override
    public void showToast(int msgId) {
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
