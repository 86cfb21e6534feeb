/*
 * Serves as a base activity that sets up its screen and startup flow. onCreate sets TAG and
 * layoutName, runs onBeforeCreate, inflates a layout found by reflection on the app's R$layout
 * from the class name, then runs onAfterCreate, which creates and registers the CoreWidget, and
 * finally attaches the presenter. Lifecycle, key, new-intent and activity-result events are passed
 * on to the widgets in widgetSet, the optional BaseFragment, the presenter and an
 * ActivityResultListener. appStart runs startup: it waits for unpacked zip data, checks the
 * network, fetches a general result, loads user data and then calls the subclass hook startFinish.
 * One main-thread Handler is shared by delayed loading dialogs, retried appStart calls and a
 * network poll that reports back through messages 1 to 3.
 */
package com.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.app.ui.ActivityView;
import com.app.ui.BaseFragment;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.core.R;
import com.app.listener.ActivityResultListener;
import com.app.presenter.Presenter;
import com.app.model.RuntimeData;
import com.app.model.form.Form;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.toast.DialogClickCallback;
import com.app.toast.ToastHelper;
import com.app.util.ApkInstaller;
import com.app.util.AppPaths;
import com.app.util.FileUtil;
import com.app.util.LocaleHelper;
import com.app.util.Logger;
import com.app.widget.CoreWidget;
import com.app.widget.NetCallback;
import com.maning.mndialoglibrary.MProgressDialog;
import com.maning.mndialoglibrary.config.MDialogConfig;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 基类act(整合了所有公共的方法)
 */
public abstract class CoreActivity extends AppCompatActivity implements ActivityView, NetCallback, EasyPermissions.PermissionCallbacks {

    /**
     * Receives onNewIntent, and gets key events only after no registered widget has handled them;
     * linked back to this activity by setFragment.
     */
    private BaseFragment fragment;
    //请求权限的返回code
    protected final int PERMS_REQUEST_CODE = 200;

    //显示对话框的阀值(超过1500毫秒显示loading)
    public final static int SHOW_PROGRESS_TIME = 1500;

    /**
     * Static, so every instance shares it; onCreateContent sets it and uses it to build the name
     * of the generated R$layout class.
     */
    public static String packageName;
    /**
     * Replaced with the fully qualified class name at the start of onCreate.
     */
    protected String TAG = "ansen"; // log tag
    /**
     * Holds the lowercase fully qualified class name until onCreateContent rewrites it into the
     * layout resource field name.
     */
    protected String layoutName = null;//根据类名取的xml文件名
    /**
     * Attached after onAfterCreate, also receives onActivityResult, and is detached and set to
     * null in onDestroy.
     */
    private Presenter presenter = null;//每个act对应的presenter
    /**
     * The delayed loading dialog that is posted but not yet run; null when none is pending, so
     * hideProgress knows what to remove.
     */
    private Runnable progressRunnable;
    /**
     * Stays null until onAfterCreate stores the result of onCreateWidget.
     */
    private CoreWidget iWidget = null;//添加的控件对象
    /**
     * Created lazily by registerWidget and set to null again in onDestroy, which is why every loop
     * over it checks for null first.
     */
    private Set<CoreWidget> widgetSet = null;//已注册的控件
    /**
     * Gets onActivityResult calls before the presenter does.
     */
    private ActivityResultListener activityResult = null;//用于fragment或其它界面监听的act返回接口

    private Runnable netCheckRunnable = null;// the network checks of showOpenNetToast
    // Runs appStart again later while dist/app.json cannot be read yet.
    private Runnable appStartRunnable = new Runnable() {
        @Override
        public void run() {
            appStart();
        }
    };
    /**
     * Number of failed network checks since cancelTimer last reset it to 0; compared against
     * maxChecks in the poll.
     */
    private int timerCount = 0;// 当前时长

    /**
     * Hook called last in onAfterCreate, once the widget is registered; the base version does
     * nothing.
     */
    protected void addViewAction() {
    }

    /**
     * Returns this activity; onCreateContent passes it to ApkInstaller.init.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Default returns null; onBeforeCreate stores whatever a subclass returns as the presenter.
     */
    protected Presenter getPresenter(){
        return null;
    }

    /**
     * Called when startup in appStart or getTemplate completes; isAct comes from RuntimeData.isAct
     * or from the argument given to getTemplate. The base version does nothing.
     */
    protected void startFinish(boolean isAct){
    }


    /**
     * 创建控件
     */
    protected CoreWidget onCreateWidget() {
        // Default null means no widget is created, and registerWidget then adds nothing.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in order: the title feature is requested before any content is set, which
        // Android requires, and layoutName is filled before onCreateContent.
        this.TAG = getClass().getName();//设置tag
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //init view
        // layoutName must be set here, before onCreateContent reads it to pick the layout.
        this.layoutName = this.getClass().getName().toLowerCase();
        // Runs before super.onCreate and before the layout exists, so code here cannot look up
        // views.
        onBeforeCreate(savedInstanceState);//控件创建前调用
        super.onCreate(savedInstanceState);
        onCreateContent(savedInstanceState);//app基类设置界面的
        onAfterCreate(savedInstanceState);//控件创建后调用
        // The presenter is attached only after onAfterCreate, so the widget and view actions
        // already exist when it first sees the view.
        if (this.presenter != null) {
            this.presenter.attachView(this);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup of this activity, such as getString, goes through the context
        // returned by LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * 在onCreateContent执行之前调用，可以获取其它控件
     */
    protected void onBeforeCreate(Bundle savedInstanceState) {
        // The widget's presenter wins when a widget exists; in onCreate, iWidget is still null at
        // this point because onAfterCreate assigns it later, so getPresenter's value stays.
        this.presenter = getPresenter();
        if (iWidget != null)//以控件的presenter为准
            this.presenter = iWidget.getPresenter();
    }

    /**
     * 在onCreateContent执行之后调用，初始化其控件和设置其事件
     */
    protected void onAfterCreate(Bundle savedInstanceState) {
        // The widget is created, registered for lifecycle fan-out, and then given the launching
        // intent, in that order.
        this.iWidget = onCreateWidget();
        registerWidget(this.iWidget);//注册控件
        if (iWidget != null)
            iWidget.initIntent(this.getIntent());
        addViewAction();//监听设置
    }

    /**
     * Startup chain: each branch ends either in startFinish, in a retry dialog, or in a delayed or
     * network-triggered call back into appStart.
     */
    public void appStart() {
        Logger.info("ansen","CoreActivity appStart");
        // In dynamic-tab zip mode, with no dist/app.json the theme version is reset to "0" and
        // startup goes on; with the file present but ApkInstaller data not parsed yet, appStart
        // returns and runs again 1500 ms later through appStartRunnable.
        if(RuntimeData.getInstance().getAppConfig().isDynamicTab()&&RuntimeData.getInstance().getAppConfig().isUseZip()) {
            if (!FileUtil.exists(AppPaths.getRootPath() + "/dist/app.json")) {
                RuntimeData.getInstance().setThemeVersion("0");
            } else {
                if (ApkInstaller.getData() == null) {
                    // showProgress(String) uses the delayed path, so the dialog shows only if
                    // parsing is still unfinished after 1500 ms.
                    showProgress("正在解析数据");
                    handler.postDelayed(appStartRunnable, SHOW_PROGRESS_TIME);
                    return;
                }
            }
        }
        // When no network is usable, a missing user goes to netUnable(this), whose success path
        // ends in netCallback, which calls appStart again.
        if (!RuntimeData.getInstance().isNetUsable) {
            if (AppController.getInstance().getDataManager().getUser() == null) {
                netUnable(this);
            } else {
                // A logged-in user can start offline, except in zip mode when dist/app.json is
                // missing, which shows the retry or exit dialog.
                if(RuntimeData.getInstance().getAppConfig().isDynamicTab()&&RuntimeData.getInstance().getAppConfig().isUseZip()) {
                    if (!FileUtil.exists(AppPaths.getRootPath() + "/dist/app.json")) {
                        showNetUnableMessage("请检查网络后点击重试");
                        Logger.info("ansen","2222 请检查网络后点击重试");
                        return ;
                    }
                }
                startFinish(RuntimeData.getInstance().isAct());
            }
        } else {
            // With the network up, isAct skips the general-result request; otherwise that request
            // must succeed before getTemplate runs. A null result is only logged, and startup
            // stops there.
            if(RuntimeData.getInstance().isAct())
                getTemplate(true);
            else
            AppController.getInstance().fetchGeneralResult(new DataCallback<GeneralResultP>() {
                @Override
                public void dataCallback(GeneralResultP result) {
                    if(result!=null) {
                        if (result.isErrorNone() == false) {
                            Logger.info("ansen","3333 请检查网络后点击重试");
                           showNetUnableMessage(result.getError_reason());
                        } else {
                            getTemplate(true);
                        }
                    }else{
                        Logger.info("ansen","111 请检查网络后点击重试");
                    }
                }
            });
        }
    }

    /**
     * Button 0 (retry) runs appStart again; button 1 logs out through AppController and ends the
     * process with System.exit(0).
     */
    private void showNetUnableMessage(String msg){
        showMessageDialog("提示", msg, "重试", "退出",
                CoreActivity.this, new DialogClickCallback() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(which == 0) {
                            appStart();
                        }else{
                            AppController.getInstance().logout();
                            System.exit(0);
                        }
                    }
                });
    }

    /**
     * Without a user, startup ends at once. With a user, the URL list and the data load are
     * requested side by side; startFinish waits only on the data load, and protocol URLs are
     * stored only when that request returns with no error.
     */
    private void getTemplate(final boolean isAct){
        if (AppController.getInstance().getDataManager().getUser() == null) {
            startFinish(isAct);
        } else {
            AppController.getInstance().fetchUrlList(new DataCallback<ProtocolUrlListP> (){
                @Override
                public void dataCallback(ProtocolUrlListP result) {
                    super.dataCallback(result);
                    if(result!=null&&result.isErrorNone()){
                       RuntimeData.getInstance().setProtocolUrls(result.getProtocol_urls());
                    }
                }
            });
            AppController.getInstance().getDataManager().load(true, new DataCallback<Boolean> (){
                @Override
                public void dataCallback(Boolean result) {
                    super.dataCallback(result);
                    if(result == true) {
                        startFinish(isAct);
                    } else{
                        // The empty negative text leaves only a retry button, and the dialog
                        // cannot be cancelled, so the user can only retry; each retry requests the
                        // URL list again as well.
                        showMessageDialog("提示", "网络不给力,请重试", "重试", "",
                                CoreActivity.this, new DialogClickCallback() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        getTemplate(isAct);
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * 权限调用
     *
     * @param requestCode 请求码
     * @return 是否弹出了权限请求(false时已有权限并执行了拿到权限回调)
     */
    public boolean requestPermissions(int requestCode, String[] perms, int rationaleResId) {
        // Returns false when every permission is already held, after calling onPermissionsGranted
        // with the full list at once; returns true when EasyPermissions shows the request, and the
        // answer then arrives through onRequestPermissionsResult.
        Logger.info("ansen", "1111 调用请求权限代码");
        boolean prompted = false;
        // 弹窗提示
        if (EasyPermissions.hasPermissions(this, perms)) {
            Logger.info("ansen", "requestPermissions 已经有权限");
            // 回调(用于:6.0以下或者6.0以上已经开启权限执行回调)
            if (this instanceof EasyPermissions.PermissionCallbacks) {
                onPermissionsGranted(requestCode, Arrays.asList(perms));
            }
        } else {
            Logger.info("ansen", "requestPermissions 弹窗提示");
            // 未获取权限
            prompted = true;
            // rationaleResId is resolved to the rationale text that EasyPermissions shows with the
            // request.
            EasyPermissions.requestPermissions(this, getString(rationaleResId), requestCode, perms);
        }
        return prompted;
    }

    /**
     * The base version only logs the grant; subclasses override it to act on the permissions.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // 执行拿到权限回调
        Logger.info("ansen", "onPermissionsGranted:" + requestCode + ":" + list.size());

    }

    /**
     * Only a permanent denial opens the AppSettingsDialog, which leads the user to the app's
     * system settings; a plain denial is just logged.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //拒绝权限
        Logger.info("ansen", "somePermissionPermanentlyDenied:" + EasyPermissions.somePermissionPermanentlyDenied(this, perms));
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }

    }





    /**
     * Hands the system result to EasyPermissions, which calls back onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.info("ansen", "onRequestPermissionsResult requestCode" + requestCode);
        //提供注册权限后结果function
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * //错误提示
     *
     * @param errorMsg String
     */
    protected void error(String errorMsg) {
        // The base version only hides the loading dialog; showing errorMsg is left to subclasses.
        hideProgress();
    }

    /**
     * 注册控件
     *
     * @param widget CoreWidget该方法只用于注册，不需要其它逻辑
     */
    protected void registerWidget(CoreWidget widget) {
        // The set is created on first use, null widgets are ignored, and a widget registered twice
        // is kept once; HashSet order decides the order in which widgets get events.
        if (this.widgetSet == null)
            this.widgetSet = new HashSet<CoreWidget>();
        if (widget != null) {
            if (!this.widgetSet.contains(widget)) {
                this.widgetSet.add(widget);
            }
        }
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 跳转页面并设置传递参数
     *
     * @param targetActivity Class<? extends Activity>
     */
    public void goTo(Class<? extends Activity> targetActivity) {
        // Passes -1 as the request code to the overload chain, which ends in
        // AppController.startActivityFrom.
        goTo(targetActivity, -1);
    }

    public void goTo(Class<? extends Activity> targetActivity, int requestCode) {
        goTo(targetActivity, null, requestCode);
    }

    /**
     * 跳转页面并设置传递参数
     *
     * @param targetActivity Class<? extends Activity>
     * @param param          传递的参数
     */
    public void goTo(Class<? extends Activity> targetActivity, Form param) {

        goTo(targetActivity, param, -1);
    }

    public void goTo(Class<? extends Activity> targetActivity, Form param, int requestCode) {
        // Every Form-based goTo ends here; a null Form and -1 request code come from the shorter
        // overloads.
        AppController.getInstance().startActivityFrom(this, targetActivity, param, false, requestCode);
    }

    /**
     * A non-empty string travels under the key "str", which getParamStr reads; an empty or null
     * string adds no extras.
     */
    public void goTo(Class<? extends Activity> targetActivity, String param) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(param)) {
            Bundle bundle = new Bundle();
            bundle.putString("str", param);
            intent.putExtras(bundle);
        }
        intent.setClass(this, targetActivity);
        startActivity(intent);
    }

    /**
     * The Form goes in as a Serializable under "param"; a null Form starts the target with no
     * extras.
     */
    public void goToForResult(Class<? extends Activity> targetActivity, Form param, int requestCode) {
        Intent intent = new Intent();
        if (param != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("param", param);
            intent.putExtras(bundle);
        }
        intent.setClass(this, targetActivity);
        startActivityForResult(intent, requestCode);
    }

    public void goToForResult(Class<? extends Activity> targetActivity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, targetActivity);
        startActivityForResult(intent, requestCode);
    }

    public void goToForResult(Class<? extends Activity> targetActivity, String param, int requestCode) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(param)) {
            Bundle bundle = new Bundle();
            bundle.putString("str", param);
            intent.putExtras(bundle);
        }
        intent.setClass(this, targetActivity);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 获取传递的参数
     *
     * @return Object
     */

    public <T> T getParam() {
        // The generic return is unchecked, so the caller's assignment type decides the cast, and a
        // mismatch throws ClassCastException at the caller.
        Intent intent = getIntent();
        return AppController.getInstance().getForm(intent);
    }

    /**
     * Returns "" when the intent has no extras at all, but null when extras exist without a "str"
     * entry.
     */
    public String getParamStr() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            return "";
        return bundle.getString("str");
    }


    /**
     * Sends RESULT_OK with an empty "str" and finishes this activity.
     */
    public void setResult() {
        setResult("");
    }

    /**
     * Finishes right after setting RESULT_OK, so nothing after this call should expect the
     * activity to stay open.
     */
    public void setResult(String str) {
        Intent intent = new Intent();
        intent.putExtra("str", str);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A null form still returns RESULT_OK, with an intent that carries no extras.
     */
    public void setResult(Form form) {
        Intent intent = new Intent();
        if (form != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("param", form);
            intent.putExtras(bundle);
        }
        this.setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Same lookup as getParamStr, but removes "str" from the stored intent so a later read no
     * longer sees this value.
     */
    public String getParamStrDelete() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            return "";
        String str = bundle.getString("str");
        getIntent().removeExtra("str");
        return str;
    }

    /**
     * 默认布局名称为当前类的小写名称
     *
     * @param savedInstanceState Bundle
     */
    protected void onCreateContent(Bundle savedInstanceState) {
        // ApkInstaller is set up before the layout is loaded, on every onCreate.
        ApkInstaller.init(getActivity());
        try {
            // The layout is found by reflection: for com.app.ui.LoginActivity, layoutName is
            // "com.app.ui.loginactivity", the part after the last dot is "loginactivity", removing
            // "activity" leaves "login", and the field read is R$layout.activity_login.
            packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
            Class<?> layoutClass = Class.forName(packageName + ".R$layout");
            // replace removes every occurrence of "activity" in the short name, and layoutName is
            // overwritten with the resource field name here.
            layoutName = "activity_" + layoutName.substring(layoutName.lastIndexOf(".") + 1).replace("activity", "");
            Logger.debug("XX", "layoutName:" + layoutName);
            setContentView(layoutClass.getDeclaredField(layoutName).getInt(null));
        } catch (Exception e) {
            // A missing R$layout class or field is only logged, and the activity then has no
            // content view.
            Logger.error(TAG, "onCreateContent error : " + e.toString());
        }
    }

    /**
     * @param resId 取字符串
     * @return String
     */
    protected String getResString(int resId) {
        return getString(resId);
    }

    /**
     * 显示loading
     */
    public void showProgress() {
        // Empty message, cancelable, and delayed by SHOW_PROGRESS_TIME, so requests that finish
        // quickly never show a dialog.
        showProgress("", true, false);
    }


    /**
     * load true shows the dialog at once instead of after the delay.
     */
    public void showProgress(boolean load) {
        showProgress("", true, load);
    }

    public void showProgress(int msgId) {
        showProgress(getResString(msgId));
    }

    public void showProgress(int msgId, boolean cancelAble) {
        showProgress(getResString(msgId), cancelAble, false);
    }

    public void showProgress(String msg, boolean cancelAble) {
        showProgress(msg, cancelAble, false);
    }

    public void showProgress(String msg) {
        showProgress(msg, true, false);
    }

    public void showProgress(int msgId, boolean cancelAble, boolean load) {
        showProgress(getString(msgId), cancelAble, load);
    }

    /**
     * 显示loading(load为false时延迟显示)
     */
    public void showProgress(final String msg, final boolean cancelAble, boolean load) {

        // An empty message uses MProgressDialog's default look; otherwise cancelAble sets both
        // touch-outside and back-key cancelling.
        if (load) {
            if (TextUtils.isEmpty(msg))
                MProgressDialog.showProgress(this);
            else {
                MDialogConfig mConfig = new MDialogConfig.Builder().isCanceledOnTouchOutside(cancelAble).isCancelable(cancelAble).build();
                MProgressDialog.showProgress(this, msg, mConfig);
            }
        } else {
            // With load false the dialog appears only after 1500 ms. A request that ends sooner
            // calls hideProgress, which removes the pending runnable, so no dialog shows at all.
            // A runnable still pending from an earlier call is removed first, so hideProgress
            // reaches every pending one.
            if (progressRunnable != null)
                handler.removeCallbacks(progressRunnable);
            // The assignment inside the call keeps the field pointing at exactly the posted
            // runnable, which hideProgress needs to remove it.
            handler.postDelayed(progressRunnable = new ProgressRunnable(msg, cancelAble), SHOW_PROGRESS_TIME);
        }

    }

    /**
     * Keeps the message and cancel setting from the moment it was posted and shows the dialog on
     * the main thread when the delay expires; as an inner class it can use CoreActivity.this.
     */
    public class ProgressRunnable implements Runnable {

        private String msg;
        private boolean cancelAble;

        public ProgressRunnable(String msg, boolean cancelAble) {
            this.msg = msg;
            this.cancelAble = cancelAble;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(msg))
                MProgressDialog.showProgress(CoreActivity.this);
            else {
                MDialogConfig mConfig = new MDialogConfig.Builder().isCanceledOnTouchOutside(cancelAble).isCancelable(cancelAble).build();
                MProgressDialog.showProgress(CoreActivity.this,msg, mConfig);
            }
        }
    }

    /**
     * Cancels a pending delayed dialog and dismisses a visible one; it does nothing harmful when
     * neither exists, and it runs from onPause, onStop, finish, onDestroy, error and onKeyUp,
     * among other places.
     */
    public void hideProgress() {
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
        MProgressDialog.dismissProgress();
    }

    /**
     * Called from onKeyUp after a key closes the loading dialog; each registered widget gets
     * onRestart.
     */
    public void cancelProgress() {
        if (this.widgetSet != null) {
            for (CoreWidget iWidget : this.widgetSet)
                iWidget.onRestart();
        }
    }

    /**
     * 设置监听activity
     */
    public void setActivityResult(ActivityResultListener activityResult) {
        this.activityResult = activityResult;
    }

    public ActivityResultListener getActivityResult() {
        return activityResult;
    }

    /**
     * Results go first to super, then to the listener, then to the presenter; any RESULT_CANCELED,
     * whatever the request code, also triggers cancelOpenSetting.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("ansen", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (this.activityResult != null)
            this.activityResult.onActivityResult(requestCode, resultCode, data);
        Logger.info("ansen", "presenter:" + presenter + " activityResult:" + activityResult);
        if (this.presenter != null)
            this.presenter.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            if (cancelCallback != null)
                cancelCallback.cancelOpenSetting();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first, so getIntent, getParam and getParamStr in widgets and the
        // fragment return the new intent.
        this.setIntent(intent);
        if (this.widgetSet != null) {
            for (CoreWidget iWidget : this.widgetSet)
                iWidget.onNewIntent(intent);
        }
        if (fragment != null)
            fragment.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // The toast and loading dialog are cleared on pause, before widgets are told.
        super.onPause();
        cancelToast();
        hideProgress();
        if (this.widgetSet != null) {
            for (CoreWidget iWidget : this.widgetSet)
                iWidget.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume records this activity as the current one in RuntimeData.
        RuntimeData.getInstance().setCurrentActivity(this);
        if (this.widgetSet != null) {
            for (CoreWidget iWidget : this.widgetSet)
                iWidget.onResume();
        }

    }


    @Override
    public void finish() {
        // Hides the loading dialog before finishing, so it does not remain after the activity
        // window goes away.
        hideProgress();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the network polling and a pending appStart so nothing more runs for this
        // destroyed activity.
        cancelTimer();
        handler.removeCallbacks(appStartRunnable);
        if (this.presenter != null) {
            // Detached and set to null, so later onActivityResult calls skip it.
            this.presenter.detachView();
            this.presenter = null;
        }
        hideProgress();

        // Widgets clear their views, then the set is emptied and nulled, so lifecycle and key
        // loops after this point do nothing.
        if (this.widgetSet != null) {
            for (CoreWidget iWidget : this.widgetSet)
                iWidget.clearViews();
            this.widgetSet.clear();
            this.widgetSet = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideProgress();
        if (this.widgetSet != null) {
            for (CoreWidget iWidget : this.widgetSet)
                iWidget.onStop();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.widgetSet != null) {
            for (CoreWidget iWidget : this.widgetSet)
                iWidget.onRestart();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.widgetSet != null) {
            for (CoreWidget iWidget : this.widgetSet)
                iWidget.onStart();
        }


    }

    /**
     * Every widget receives the key even after one has handled it; the result is true if any
     * widget returned true.
     */
    protected boolean onKeyDownWidget(int keyCode, KeyEvent event) {
        boolean handle = false;
        if (this.widgetSet == null)
            return false;
        for (CoreWidget iWidget : this.widgetSet) {
            if (!handle)
                handle = iWidget.onKeyDown(keyCode, event);
            else
                iWidget.onKeyDown(keyCode, event);
        }
        return handle;
    }

    protected boolean onKeyUpWidget(int keyCode, KeyEvent event) {
        boolean handle = false;
        if (this.widgetSet == null)
            return false;
        for (CoreWidget iWidget : this.widgetSet) {
            if (!handle)
                handle = iWidget.onKeyUp(keyCode, event);
            else
                iWidget.onKeyUp(keyCode, event);
        }
        return handle;
    }



    /**
     * Order: widgets first, then the fragment only if no widget handled the key, then the default
     * Activity handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = onKeyDownWidget(keyCode, event);
        if (!handle && fragment != null) {
            handle = fragment.onKeyDown(keyCode, event);
        }
        if (!handle)
            return super.onKeyDown(keyCode, event);
        return handle;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While MProgressDialog is showing, any key-up, such as back, closes it, tells widgets
        // through cancelProgress and is consumed, so the activity's default back handling does not
        // run.
        boolean handle = false;
        if (MProgressDialog.isShowing()) {
            hideProgress();
            cancelProgress();
            handle = true;
        }
        if (!handle) {
            handle = onKeyUpWidget(keyCode, event);
        }
        if (!handle && fragment != null) {
            handle = fragment.onKeyUp(keyCode, event);
        }
        if (!handle)
            return super.onKeyUp(keyCode, event);
        return handle;
    }

    public void showToast(int msgId) {
        showToast(getResString(msgId));
    }

    /**
     * 显示提示
     *
     * @param msg String
     */
    public void showToast(String msg) {
        // Toasts go through the shared ToastHelper, which cancelToast also uses on pause.
        ToastHelper.getInstance().show(this, msg);
    }

    /**
     * 隐藏提示
     */
    protected void cancelToast() {
        ToastHelper.getInstance().cancel();
    }

    /**
     * Network-callback hook that ends the loading state by hiding the dialog.
     */
    public void requestDataFinish() {
        hideProgress();
    }

    /**
     * 获取当前activity TAG
     */
    public String getActivityTAG() {
        // Returns the simple class name; for com.app.ui.MainActivity that is "MainActivity".
        String name = getClass().getName();
        return name.substring(name.lastIndexOf(".") + 1, name.length());
    }


    public BaseFragment getFragment() {
        return fragment;
    }

    /**
     * Links the fragment back to this activity; passing null clears the reference without any
     * other call.
     */
    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
        if (this.fragment != null)
            this.fragment.setActivity(this);
    }

    /**
     * 网络访问失败提示,具体提示语可以通过在strings里面设置
     *
     * @param callback NetCallback
     */
    public void netUnable(final NetCallback callback) {
        //网络可用可以直接请求
        if (AppController.getInstance().isNetAvailable()) {
            // If AppController reports the network available, the callback runs at once with no
            // dialog.
            if (callback != null)
                callback.netCallback();
        } else {//弹出设置页面提示
            // Otherwise any loading dialog is hidden and a two-button dialog appears: button 0
            // turns the network on through AppController and starts polling for up to 10 checks;
            // button 1 notifies cancelCallback when one is set.
            hideProgress();
            showMessageDialog(R.string.dialog_title_err_net, R.string.net_unable, R.string.btn_open_net,
                    R.string.btn_open_net_cancel, this, new DialogClickCallback() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == 0) {//去开启网络
                                AppController.getInstance().openNet();
                                showOpenNetToast(R.string.net_unable_opening_net, 10, callback);
                            } else if (which == 1) {//取消
                                if (cancelCallback != null) {
                                    cancelCallback.cancelCallback();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 网络可用后重新启动
     */
    @Override
    public void netCallback() {
        //再次调用网络请求
        appStart();
    }

    /**
     * 取消定时检测
     */
    private void cancelTimer() {
        // Removes a pending poll and resets the failure count; it runs before each new poll, when
        // polling succeeds or gives up, and in onDestroy.
        if (handler != null && netCheckRunnable != null)
            handler.removeCallbacks(netCheckRunnable);
        timerCount = 0;
    }

    /**
     * 初始化定时检测
     */
    private void initTimer() {
        // Only cancels; each new poll therefore starts from zero failures.
        cancelTimer();
    }

    /**
     * Polls the network once right away and then every 3 s. Each failed check adds one to
     * timerCount. With maxChecks = 10, the tenth failed check comes about 27 s after the first,
     * posts message 2 and stops polling.
     */
    protected void showOpenNetToast(final int msgResId, final int maxChecks, final NetCallback callback) {
        initTimer();
        // The runnable is built only once per activity and then reused. Later calls keep the
        // callback, msgResId and maxChecks captured by the first call; only timerCount is reset by
        // initTimer.
        if (netCheckRunnable == null) {
            netCheckRunnable = new Runnable() {
                @Override
                public void run() {
                    //网络可用可以直接请求
                    if (AppController.getInstance().isNetAvailable()) {
                        // Message 1 carries the callback in obj; the handler stops polling and
                        // then calls it.
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = callback;
                        handler.sendMessage(message);
                    } else {
                        timerCount++;
                        Message message = handler.obtainMessage();
                        if (timerCount >= maxChecks) {
                            message.what = 2;
                        } else {
                            message.what = 3;
                            message.arg1 = msgResId;
                            // The next check is scheduled before message 3 is sent, so every
                            // failure below maxChecks shows the msgResId toast.
                            handler.postDelayed(this, 1000 * 3);
                        }
                        handler.sendMessage(message);
                    }
                }
            };
        }
        // A zero delay runs the first check on the handler's next turn, not inside this call.
        handler.postDelayed(netCheckRunnable, 0);
    }

    protected void openNetSetting() {
        Intent intent = null;
        // API 11 and above use the wireless settings action; older versions open the settings
        // component directly with ACTION_VIEW.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent("android.settings.WIRELESS_SETTINGS");
        } else {
            intent = new Intent();
            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
            intent.setComponent(comp);
            intent.setAction("android.intent.action.VIEW");
        }
        this.startActivity(intent);
    }

    /**
     * Shows nothing once the activity is finishing. The dialog cannot be cancelled, a button is
     * left out when its text is empty, and the callback gets 0 for positive and 1 for negative.
     */
    public void showMessageDialog(String title, String message, String positiveButtonText, String negativeButtonText, Context mContext, final DialogClickCallback callback) {
        if (this.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(false);
        final AlertDialog.Builder finalBuilder = builder;
        if (!TextUtils.isEmpty(positiveButtonText))
            finalBuilder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                "mShowing");
                        field.setAccessible(true);
                        // 将mShowing变量设为true，防止点击按钮后对话框自动关闭
                        field.set(dialog, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Since the dialog stays open after the click, the callback must dismiss it,
                    // as every callback in this class does; if the reflection fails, only the
                    // stack trace is printed and the callback still runs.
                    callback.onClick(dialog, 0);
                }
            });
        if (!TextUtils.isEmpty(negativeButtonText))
            finalBuilder.setNegativeButton(negativeButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                        "mShowing");
                                field.setAccessible(true);
                                // 将mShowing变量设为true，防止点击按钮后对话框自动关闭
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            callback.onClick(dialog, 1);
                        }
                    });
        // On API 17 and above the dialog is shown directly; on older versions it is posted through
        // runOnUiThread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            finalBuilder.create().show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finalBuilder.create().show();
                }
            });
        }
    }
    /**
     * Resolves resource ids to strings; a button id of -1 or lower becomes "" and so hides that
     * button.
     */
    private void showMessageDialog(int title, int message, int positiveButtonText,
                                   int negativeButtonText, Context mContext, final DialogClickCallback callback) {
        String mtitle = mContext.getString(title);
        String mmessage = mContext.getString(message);
        String mpositiveButtonText = positiveButtonText > -1 ? mContext.getString(positiveButtonText) : "";
        String mnegativeButtonText = negativeButtonText > -1 ? mContext.getString(negativeButtonText) : "";
        showMessageDialog(mtitle, mmessage, mpositiveButtonText, mnegativeButtonText, mContext, callback);
    }

    /**
     * cancelCallback runs when the user cancels the network dialog in netUnable; cancelOpenSetting
     * runs on every RESULT_CANCELED activity result.
     */
    public interface CancelCallback {
        /**
         * 被告知要退出
         */
        void cancelCallback();

        void cancelOpenSetting();
    }

    /**
     * 取消接口
     */
    private CancelCallback cancelCallback;

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    /**
     * Created with the field initializers, so it uses the main looper. Message 1 means the network
     * came back, 2 means the poll gave up, and 3 means one check failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Stops polling, confirms with a toast and runs the NetCallback from obj; for
                    // netUnable(this) that is this activity's netCallback, which calls appStart.
                    cancelTimer();
                    showToast(R.string.net_unable_open_net_success);

                    Object object = msg.obj;
                    if (object != null && object instanceof NetCallback) {
                        ((NetCallback) object).netCallback();
                    }
                    break;
                case 2:
                    // After the last failed check, any toast is cleared and a dialog offers the
                    // system network settings; the cancel button only closes it.
                    cancelTimer();
                    cancelToast();
                    showMessageDialog(R.string.dialog_title_err_net, R.string.net_unable_prompt, R.string.net_unable_open_netsetting,
                            R.string.btn_open_net_cancel, CoreActivity.this, new DialogClickCallback() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (which == 0) {//去开启网络
                                        openNetSetting();
                                    }
                                }
                            });
                    break;
                case 3:
                    // arg1 holds the msgResId passed to showOpenNetToast.
                    ToastHelper.getInstance().showResId(CoreActivity.this, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };
}
