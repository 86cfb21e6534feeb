/*
 * Gates app start-up on runtime permissions: storage and phone state are required, and location is
 * requested but optional. checkPermissions() picks a rationale and requests all three. The
 * EasyPermissions callbacks then either call appStart() or show RequestPermissionDialog, whose
 * confirm button alternates between opening system settings and asking again, tracked by
 * settingsPending. onResume() picks up grants made in settings. After the base class reports
 * activation through startFinish(), SplashPresenter.start() runs, and startNext() routes to
 * MainActivity or LoginActivity and closes this screen.
 */
package com.obvabex.banban.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.app.activity.CoreActivity;
import com.app.activity.CoreLaunchActivity;
import com.app.model.RuntimeData;
import com.app.presenter.Presenter;
import com.app.util.ApkInstaller;
import com.app.util.Logger;
import com.obvabex.banban.R;
import com.obvabex.banban.dialog.RequestPermissionDialog;
import com.obvabex.banban.presenter.SplashPresenter;
import com.obvabex.banban.view.LauncherView;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class LauncherActivity extends CoreLaunchActivity implements CoreActivity.CancelCallback, LauncherView, EasyPermissions.RationaleCallbacks {

    private SplashPresenter presenter;
    private RequestPermissionDialog permissionDialog;
    /**
     * getPermissionStates() maps these entries to index 0 (storage), 1 (phone state) and 2
     * (location). The whole array is passed on every request, even when some entries are already
     * granted.
     */
    private String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_FINE_LOCATION"};
    /**
     * True means the next dialog confirm opens system settings. False means settings were opened,
     * so the next confirm asks again and onResume() re-checks the grants.
     */
    private boolean settingsPending = true;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_launcher);
        super.onCreateContent(savedInstanceState);
        permissionDialog = new RequestPermissionDialog(this);
        permissionDialog.setListener(permissionDialogCallback);
        setCancelCallback(this);
    }

    @Override
    protected void startFinish(boolean isActivity) {
        Logger.log("applog", "startFinish isActivited:" + isActivity + " isInit:" + RuntimeData.getInstance().isInit);
        // When isActivity is false, nothing further is started here.
        if (isActivity) {
            Logger.log("applog", "激活成功 并且初始化完成");
            presenter.start();
        }
    }

    @Override
    @AfterPermissionGranted(200)
    public void checkPermissions() {
        boolean[] permissionState = getPermissionStates();
        // Example: storage granted and phone state denied gives the general rationale. If only
        // location is missing, the location rationale is used. With all three granted, appStart()
        // runs.
        if (!permissionState[0] || !permissionState[1]) {//缺少读取文件和获取设备权限
            requestPermissions(PERMS_REQUEST_CODE, permissions,
                    R.string.ensure_app_normal_run_permission);
        } else if (!permissionState[2]) {
            requestPermissions(PERMS_REQUEST_CODE, permissions,
                    R.string.location_permission_request);
        } else {
            appStart();
        }
    }

    @Override
    public void startNext() {
        if (presenter.isLoggedIn()) {
            goToMain();
        } else {
            goTo(LoginActivity.class);
        }
        // Finishes in both branches, so back navigation cannot return to the launcher.
        finish();
    }

    private void goToMain() {
        if (TextUtils.isEmpty(uri)) {
            goTo(MainActivity.class);
        } else {
            goTo(MainActivity.class, uri);
        }
        // Clearing uri keeps a link that has been handled from being passed to MainActivity again.
        uri = "";
    }

    @Override
    public void cancelCallback() {
        finish();
    }

    private RequestPermissionDialog.PermissionDialogListener permissionDialogCallback = new RequestPermissionDialog.PermissionDialogListener() {
        @Override
        public void onConfirm() {
            // The first confirm sends the user to settings and flips the flag. The following
            // confirm asks again with code 200 and flips it back.
            if (settingsPending) {
                settingsPending = false;
                ApkInstaller.openPermissionSettings(LauncherActivity.this);
            } else {
                settingsPending = true;
                ActivityCompat.requestPermissions(LauncherActivity.this, permissions, 200);
            }
        }

        @Override
        public void onCancel() {
            finish();
        }
    };

    @Override
    public void cancelOpenSetting() {
        // Starting here needs storage and phone state; location may stay denied. Otherwise the app
        // closes.
        boolean[] permissionState = getPermissionStates();
        if (permissionState[0] && permissionState[1]) {
            appStart();
        } else {
            finish();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        Logger.log("applog", "onRationaleAccepted");
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        Logger.log("applog", "onRationaleDenied");

        boolean[] permissionState = getPermissionStates();

        // Applies the same rule as cancelOpenSetting(). The isShowing check avoids calling show()
        // while the dialog is already visible.
        if (permissionState[0] && permissionState[1]) {
            appStart();
        } else {
            if (!permissionDialog.isShowing()) {
                permissionDialog.show();
            }
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        for (int i = 0; i < perms.size(); i++) {
            Logger.log("applog", "perms:" + perms.get(i));
        }

        // perms holds the permissions granted in this request. Without both required ones, all
        // three are requested again with the general rationale.
        if (perms.contains("android.permission.WRITE_EXTERNAL_STORAGE")
                && perms.contains("android.permission.READ_PHONE_STATE")) {
            Logger.log("applog", "onPermissionsGranted 进入首页");
            appStart();
        } else {
            Logger.log("applog", "onPermissionsGranted 请求权限");
            requestPermissions(PERMS_REQUEST_CODE, permissions,
                    R.string.ensure_app_normal_run_permission);
        }

        Logger.log("applog", "onPermissionsGranted size:" + perms.size());

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        Logger.log("applog", "子类  onPermissionsDenied:" + perms.size());
        // If either required permission was denied, the dialog is shown only when no denied
        // permission is permanently denied. A denial of location alone still starts the app.
        if (perms.contains("android.permission.WRITE_EXTERNAL_STORAGE")
                || perms.contains("android.permission.READ_PHONE_STATE")) {
            if (!EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                permissionDialog.show();
            }
        } else {
            appStart();
        }
    }

    private boolean[] getPermissionStates() {

        // Each call builds a fresh all-false array and sets an entry only for a granted
        // permission, so index 2 reads false while location is denied.
        boolean[] permissionListStates = new boolean[3];

        for (String permissionValue : permissions) {
            if (ContextCompat.checkSelfPermission(this, permissionValue) == PackageManager.PERMISSION_GRANTED) {
                if (permissionValue.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Logger.log("applog", "有sd卡权限");
                    permissionListStates[0] = true;
                }
                if (permissionValue.contains("android.permission.READ_PHONE_STATE")) {
                    Logger.log("applog", "有手机状态权限");
                    permissionListStates[1] = true;
                }
                if (permissionValue.contains("android.permission.ACCESS_FINE_LOCATION")) {
                    Logger.log("applog", "有访问位置权限");
                    permissionListStates[2] = true;
                }
            }
        }
        return permissionListStates;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the return. The permission re-check after settings is done in onResume().
        if (requestCode == ApkInstaller.SETTINGS_REQUEST_CODE) {
            Logger.log("applog", "从系统设置返回");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only after onConfirm() has opened settings. If both required permissions are now
        // granted, the dialog is dismissed and the app starts; otherwise nothing happens here.
        if (!settingsPending) {
            boolean[] permissionState = getPermissionStates();
            if (permissionState[0] && permissionState[1]) {

                if (permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
                appStart();
            }
        }
    }

    @Override
    protected Presenter getPresenter() {
        // Lazily creates the single SplashPresenter used by startFinish() and startNext().
        if (presenter == null) {
            presenter = new SplashPresenter(this);
        }
        return presenter;
    }
}
