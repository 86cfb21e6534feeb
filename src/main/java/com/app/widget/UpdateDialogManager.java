/*
 * Shows the app-update prompts on the current activity through one shared instance that remembers
 * the most recent dialog. showUpdateDialog fills a non-cancelable dialog with version, time, size
 * and feature text. It hides the ignore button for forced updates and reports the choice to the
 * caller's callback. Updating first requires notification permission. A normal update then starts
 * a background download with notification and auto-install. A forced update opens
 * showDownloadDialog instead. That dialog downloads directly, moves listener events onto its
 * Handler to update progress, installs on success and offers an install button that then exits the
 * process.
 */
package com.app.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.CoreActivity;
import com.app.controller.AppController;
import com.app.core.R;
import com.app.download.DownloadListener;
import com.app.download.DownloadManager;
import com.app.download.DownloadTask;
import com.app.model.RuntimeData;
import com.app.model.protocol.UpdateP;
import com.app.toast.DialogClickCallback;
import com.app.util.ApkInstaller;
import com.app.util.Logger;

import java.util.Date;

/**
 * UpdateDialogManager
 * 应用版本更新提示
 */


public class UpdateDialogManager {
    private static UpdateDialogManager instance;
    /**
     * Holds whichever dialog was shown last, set each time one of the two dialogs is built.
     */
    private Dialog dialog;

    public static UpdateDialogManager getInstance() {
        if (instance == null) {
            instance = new UpdateDialogManager();
        }
        return instance;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * 更新提示框
     *
     * @param callback
     */
    public void showUpdateDialog(final AppController controller, final UpdateP updateInfo, final DialogClickCallback callback) {
        // Nothing is shown when the current activity is finishing or when the update carries no
        // file URL.
        final Activity activity = controller.getCurrentActivity();
        if (activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(updateInfo.file_url)) {
            return;
        }
        final Dialog updateTipDialog = new Dialog(activity,
                R.style.myDialogTheme);
        setDialog(updateTipDialog);

        // Not cancelable, so the dialog can only close through its own buttons.
        updateTipDialog.setCancelable(false);
        updateTipDialog.setContentView(R.layout.dialog_version_update);
        updateTipDialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);

        TextView txt_update_tip_title = (TextView) updateTipDialog
                .findViewById(R.id.txt_update_tip_title);
        TextView txt_update_tip_feature = (TextView) updateTipDialog
                .findViewById(R.id.txt_update_tip_feature);
        //版本名
        TextView tv_version = (TextView) updateTipDialog.findViewById(R.id.tv_version);
        tv_version.setText(String.format(activity.getResources().getString(R.string.version_name), updateInfo.version_name));
        //更新时间
        TextView tv_update_time = (TextView) updateTipDialog.findViewById(R.id.tv_update_time);
        ApkInstaller.formatDate(new Date(updateInfo.updated_at * 1000L), "yyyy-MM-dd HH:mm:ss");
        if (tv_update_time != null) {
            // The time shown is the server-supplied created_at_text, appended to the label.
            tv_update_time.setText(activity.getResources().getString(R.string.update_time) + updateInfo.created_at_text);
        }
        //安装包尺寸
        TextView tv_package_size = (TextView) updateTipDialog.findViewById(R.id.tv_package_size);
        if (tv_package_size != null) {
            tv_package_size.setText(activity.getString(R.string.package_size) + updateInfo.size);
        }

        //更新标题
        if (txt_update_tip_title != null) {
            if (TextUtils.isEmpty(updateInfo.version_name)) {
                txt_update_tip_title.setText(activity.getResources().getString(R.string.update_title_default));
            } else {
                txt_update_tip_title.setText(String.format(activity.getResources().getString(R.string.update_title), updateInfo.version_name));
            }
        }
        //更新内容
        if (txt_update_tip_feature != null
                && !TextUtils.isEmpty(updateInfo.feature)) {
            // Line breaks are turned into <br>, because Html.fromHtml treats plain newlines as
            // whitespace.
            String featureHtml = updateInfo.feature.replace("\r\n",
                    "<br>");
            txt_update_tip_feature.setText(Html.fromHtml(featureHtml));
            // Feature text over 200 characters becomes scrollable inside the text view.
            if (updateInfo.feature != null && updateInfo.feature.length() > 200) {
                txt_update_tip_feature.setMovementMethod(ScrollingMovementMethod.getInstance());
            }
        }

        final View btn_update_tip_update = updateTipDialog
                .findViewById(R.id.btn_update_tip_update);
        final View btn_update_tip_ignore = updateTipDialog
                .findViewById(R.id.btn_update_tip_ignore);

        //分割线
        View view_line_split = updateTipDialog.findViewById(R.id.view_line_split);
        if (view_line_split != null) {
            // When force_update is 1, the split line and the ignore button are both hidden,
            // leaving update as the only way out.
            view_line_split.setVisibility(updateInfo.force_update == 1 ? View.GONE : View.VISIBLE);
        }
        //是否强制更新 1 强制更新 0 非强制更新
        if (updateInfo.force_update == 1) {
            btn_update_tip_ignore.setVisibility(View.GONE);
        } else {
            btn_update_tip_ignore.setVisibility(View.VISIBLE);
        }

        btn_update_tip_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTipDialog.dismiss();
                if (callback != null) {
                    // The callback gets index 1 for ignore and 0 for update.
                    callback.onClick(null, 1);
                }
            }
        });
        //点击事件
        btn_update_tip_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreActivity coreActivity = controller.getCoreActivity();
                // Without notification permission, the dialog stays open, a hint is shown and the
                // system notification settings open; the download does not start.
                boolean notification_authority = NotificationManagerCompat.from(activity).areNotificationsEnabled();
                Logger.log("alex", "是否有通知栏权限:" + notification_authority + " coreActivity：" + coreActivity);
                if (notification_authority) {
                    //强制更新(无通知栏)
                    if (updateInfo.force_update == 1) {
                        // A forced update downloads inside a blocking progress dialog instead of
                        // the notification bar.
                        showDownloadDialog(controller, updateInfo);
                    }
                    //普通更新
                    else {
                        DownloadTask task = new DownloadTask();
                        task.setShowNotification(true);
                        //设置下载信息
                        task.setName(ApkInstaller.getAppName(activity) + " " + updateInfo.version_name);
                        // The URL is resolved through RuntimeData and written back into updateInfo
                        // before the task uses it.
                        updateInfo.file_url = RuntimeData.getInstance().getURL(updateInfo.file_url);
                        task.setUrl(updateInfo.file_url);
                        task.setAutoInstall(true);
                        task.setIconResId(RuntimeData.getInstance().getAppConfig().iconResourceId);
                        //启动下载
                        controller.startDownload(task);
                    }

                    // Reached in both permitted branches, so this prompt always closes once a
                    // download has started.
                    updateTipDialog.dismiss();
                    if (coreActivity != null) {
                        coreActivity.showToast(R.string.startup_downing);
                    }
                    if (callback != null) {
                        callback.onClick(null, 0);
                    }

                } else {
                    if (coreActivity != null) {
                        coreActivity.showToast(R.string.start_notification_authority);
                    }

                    ApkInstaller.openNotificationSettings(activity);
                }
            }
        });
        // show can throw BadTokenException when the activity's window is no longer valid; it is
        // caught so the app keeps running without the prompt.
        try {
            updateTipDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * 强制更新下载提示
     */
    @SuppressLint("HandlerLeak")
    public void showDownloadDialog(final AppController controller, final UpdateP updateInfo) {
        // Same guards as showUpdateDialog: a finishing activity or an empty file URL shows
        // nothing.
        final Activity activity = controller.getCurrentActivity();
        if (activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(updateInfo.file_url)) {
            return;
        }
        final Dialog updateDownloadDialog = new Dialog(activity,
                R.style.myDialogTheme);
        setDialog(updateDownloadDialog);
        updateDownloadDialog.setCancelable(false);
        updateDownloadDialog.setContentView(R.layout.update_dialog_down);
        updateDownloadDialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
        //更新提示
        final TextView txt_update_down_title = (TextView) updateDownloadDialog
                .findViewById(R.id.txt_update_down_title);
        final TextView txt_update_down_time = (TextView) updateDownloadDialog
                .findViewById(R.id.txt_update_down_time);
        final TextView txt_update_down_speed = (TextView) updateDownloadDialog
                .findViewById(R.id.txt_update_down_speed);
        //安装
        final Button btn_update_down_install = (Button) updateDownloadDialog
                .findViewById(R.id.btn_update_down_install);
        // The install button stays hidden until the success message arrives.
        btn_update_down_install.setVisibility(View.GONE);
        //下载进度
        final ProgressBar pgb_update_down = (ProgressBar) updateDownloadDialog
                .findViewById(R.id.pgb_update_down);
        pgb_update_down.setMax(100);

        String version = "V" + updateInfo.version_name;
        String title = "";
        //更新标题
        if (TextUtils.isEmpty(updateInfo.version_name)) {
            title = activity.getResources().getString(R.string.update_title_default);
        } else {
            title = String.format(activity.getResources().getString(R.string.update_title_down), version);
        }

        if (txt_update_down_title != null) {
            txt_update_down_title.setText(title);
        }
        //消息处理
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //下载完成
                if (msg.what == 0) {
                    if (msg.obj != null) {
                        DownloadTask down = (DownloadTask) msg.obj;
                        btn_update_down_install.setVisibility(View.VISIBLE);
                        pgb_update_down.setVisibility(View.GONE);
                        txt_update_down_time.setVisibility(View.GONE);
                        txt_update_down_speed.setVisibility(View.GONE);
                        String str = String.format(activity.getString(R.string.update_down_success), down.getName());
                        txt_update_down_title.setText(str);
                    }
                }
                //下载失败
                else if (msg.what == 1) {
                    updateDownloadDialog.dismiss();
                    Toast.makeText(activity, activity.getString(R.string.update_fail), Toast.LENGTH_LONG).show();
                }
                //更新下载进度
                else if (msg.what == 2) {
                    if (msg.obj == null) {
                        return;
                    }
                    DownloadTask down = (DownloadTask) msg.obj;
                    // For example, 3,000,000 of 12,000,000 bytes gives 25 on the 0–100 bar.
                    int value = (int) (down.getCurrentSize() * 100L / down.getTotalSize());
                    pgb_update_down.setProgress(value);
                    // Remaining time is (total − current) / speed, formatted with the second and
                    // minute labels.
                    String str = ApkInstaller.formatRemainingTime((int) ((down.getTotalSize() - down.getCurrentSize()) / down.getSpeed()), activity.getString(R.string.notify_time_second), activity.getString(R.string.notify_time_minute));
                    txt_update_down_time.setText(str);
                    str = ApkInstaller.formatSpeed(down.getSpeed());
                    txt_update_down_speed.setText(str);
                }
            }
        };
        final DownloadTask task = new DownloadTask();
        task.setName("V" + updateInfo.version_name);
        // The URL is resolved again here, because this dialog can also be opened directly from the
        // forced path of showUpdateDialog.
        updateInfo.file_url = RuntimeData.getInstance().getURL(updateInfo.file_url);
        task.setUrl(updateInfo.file_url);
        DownloadManager.getInstance().download(task, new DownloadListener() {
            @Override
            public void onDownloadStart(DownloadTask down) {

            }

            @Override
            public void onDownloadUpdated(DownloadTask down) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = down;
                handler.sendMessage(msg);
            }

            @Override
            public void onDownloadPaused(DownloadTask down) {

            }

            @Override
            public void onDownloadResumed(DownloadTask down) {

            }

            @Override
            public void onDownloadFailed(DownloadTask down) {
                // A failed task is removed from the download manager before the dialog closes and
                // a failure toast is shown.
                DownloadManager.getInstance().remove(down);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onDownloadCanceled(DownloadTask down) {

            }

            @Override
            public void onDownloadSuccessed(DownloadTask down) {
                // Installation is launched as soon as the download succeeds; the dialog then
                // switches to its install state so the user can launch it again.
                ApkInstaller.installApk(activity, down.getFilePath());
                DownloadManager.getInstance().remove(down);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = down;
                handler.sendMessage(msg);
            }
        });
        btn_update_down_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDownloadDialog.dismiss();
                //安装应用
                ApkInstaller.installApk(activity, task.getFilePath());
                // Ends the process right after handing the APK to the installer.
                System.exit(0);

            }
        });

        // The window attributes are adjusted after show, on the dialog's live window.
        updateDownloadDialog.show();
        WindowManager.LayoutParams p = updateDownloadDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        Display d = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        //横竖屏设置
        if (screenHeight > screenWidth) {
            p.width = (int) (screenWidth * 0.90);// 宽度设置为屏幕的0.9
        } else {
            p.width = (int) (screenWidth * 0.50);// 宽度设置为屏幕的0.5
        }
        updateDownloadDialog.getWindow().setAttributes(p);
    }


}
