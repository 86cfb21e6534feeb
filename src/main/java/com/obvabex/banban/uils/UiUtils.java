/*
 * Static UI helpers with no shared state. They draw status and level badges as drawables or
 * gradient backgrounds, color the status bar with a window inset change, and set tag drawables and
 * backgrounds. They also open the app's settings page and parse file names. Others check the app's
 * process, task and overlay permission through ActivityManager, Settings and AppOpsManager.
 * Several helpers branch on the SDK level, and the permission checks call platform methods by
 * reflection, turning any failure into false.
 */
package com.obvabex.banban.uils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import com.app.util.Logger;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.MainActivity;

import java.lang.reflect.Method;
import java.util.List;

/**
 * UI相关工具类
 */

public class UiUtils {

    /**
     * 给文本添加状态指示器
     */
    public static void setStatusIndicator(TextView textView, int status) {
        //1-忙碌，2-离线，3-勿扰，其他-在线
        int drawable;
        // Statuses 1, 2 and 3 get their own dot; every other value, 0 and negatives included,
        // shows as online.
        if (status == 1) {
            drawable = R.drawable.shape_circle_busy;
        } else if (status == 2) {
            drawable = R.drawable.shape_circle_offline;
        } else if (status == 3) {
            drawable = R.drawable.shape_circle_do_not_disturb;
        } else {
            drawable = R.drawable.shape_circle_online;
        }
        setDrawableLeft(textView, drawable);
    }

    /**
     * 给文本添加左侧图片
     */
    public static void setDrawableLeft(TextView textView, int resId) {
        Drawable drawable = textView.getContext().getResources().getDrawable(resId);
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }


    /**
     * 设置状态栏的颜色
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = activity.getWindow().getDecorView();
            // Runs only on API 21 and later. The listener lets the decor view apply the insets
            // normally, then passes its children a copy whose top inset is 0, keeping left, right
            // and bottom. requestApplyInsets starts a new dispatch so the change applies right
            // away.
            decorView.setOnApplyWindowInsetsListener((view, insets) -> onApplyInsets(view, insets)
            );
            ViewCompat.requestApplyInsets(decorView);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, color));
        }
    }

    private static WindowInsets onApplyInsets(View v, WindowInsets insets) {
        // Calling the view's own handler first keeps the decor view's default inset handling
        // before the top value is replaced.
        WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
        Logger.log("marek", "top:" + defaultInsets.getSystemWindowInsetTop());
        return defaultInsets.replaceSystemWindowInsets(
                defaultInsets.getSystemWindowInsetLeft(),
                0,
                defaultInsets.getSystemWindowInsetRight(),
                defaultInsets.getSystemWindowInsetBottom()
        );
    }

    /**
     * 加载等级
     */
    public static void setLevelBackground(View view, int level) {
        // Level 0 hides the badge; any other level shows it with a gradient whose corners are
        // rounded by 23 dp.
        if (level == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            setGradientBackground(view, DisplayUtils.dpToPx(23), UiUtils.getLevelColors(view.getContext(), level));
        }
    }

    private static int[] getLevelColors(Context context, int level) {
        // Levels map in bands of five: 1–5 (and 0 or below) use the first pair, 6–10 the second,
        // and so on up to 36–40 for the eighth; every level above 40 uses the ninth. Level 12, for
        // example, falls in 11–15 and gets the third pair.
        if (level <= 5) {
            return new int[]{context.getResources().getColor(R.color.level_one_start_color), context.getResources().getColor(R.color.level_one_end_color)};
        } else if (level > 5 && level <= 10) {
            return new int[]{context.getResources().getColor(R.color.level_two_start_color), context.getResources().getColor(R.color.level_two_end_color)};
        } else if (level > 10 && level <= 15) {
            return new int[]{context.getResources().getColor(R.color.level_three_start_color), context.getResources().getColor(R.color.level_three_end_color)};
        } else if (level > 15 && level <= 20) {
            return new int[]{context.getResources().getColor(R.color.level_four_start_color), context.getResources().getColor(R.color.level_four_end_color)};
        } else if (level > 20 && level <= 25) {
            return new int[]{context.getResources().getColor(R.color.level_five_start_color), context.getResources().getColor(R.color.level_five_end_color)};
        } else if (level > 25 && level <= 30) {
            return new int[]{context.getResources().getColor(R.color.level_six_start_color), context.getResources().getColor(R.color.level_six_end_color)};
        } else if (level > 30 && level <= 35) {
            return new int[]{context.getResources().getColor(R.color.level_seven_start_color), context.getResources().getColor(R.color.level_seven_end_color)};
        } else if (level > 35 && level <= 40) {
            return new int[]{context.getResources().getColor(R.color.level_eight_start_color), context.getResources().getColor(R.color.level_eight_end_color)};
        } else if (level > 40) {
            return new int[]{context.getResources().getColor(R.color.level_nine_start_color), context.getResources().getColor(R.color.level_nine_end_color)};
        } else {
            return new int[]{R.color.level_one_start_color, R.color.level_one_end_color};
        }
    }

    /**
     * 设置渐变色
     */
    public static void setGradientBackground(View view, float cornerRadius, int[] colors) {
        // The gradient runs left to right, and colors must be resolved color values, not resource
        // ids.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setColors(colors);
        view.setBackground(gradientDrawable);
    }


    public static int getTagDrawable(int index) {
        int[] ids = {R.drawable.shape_tag_one,
                R.drawable.shape_tag_two,
                R.drawable.shape_tag_three,
                R.drawable.shape_tag_four};
        // Only indexes 0 to 3 have their own drawable; an index of 4 or more falls back to the
        // first.
        if (index < ids.length) {
            return ids[index];
        } else {
            return R.drawable.shape_tag_one;
        }
    }

    /**
     * 加载标签
     */
    public static void setTagBackground(Context context, View view, int type) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Types 1, 2 and 3 pick the second to fourth color pairs; any other type keeps the first
        // pair.
        int[] colors = {context.getResources().getColor(R.color.tag_one_start_color), context.getResources().getColor(R.color.tag_one_end_color)};
        if (type == 1) {
            colors = new int[]{context.getResources().getColor(R.color.tag_two_start_color), context.getResources().getColor(R.color.tag_two_end_color)};
        } else if (type == 2) {
            colors = new int[]{context.getResources().getColor(R.color.tag_three_start_color), context.getResources().getColor(R.color.tag_three_end_color)};
        } else if (type == 3) {
            colors = new int[]{context.getResources().getColor(R.color.tag_four_start_color), context.getResources().getColor(R.color.tag_four_end_color)};
        }
        Logger.log("marek", "index:" + type);
        gradientDrawable.setColors(colors);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        // The 50 dp corners sit at top left and bottom right and the 3 dp ones at the other two,
        // so the tag is rounded along one diagonal.
        float leftTop = DisplayUtils.dpToPx(50);
        float rightTop = DisplayUtils.dpToPx(3);
        float leftBottom = DisplayUtils.dpToPx(3);
        float rightBottom = DisplayUtils.dpToPx(50);
        float[] cornerRadiuses = {leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom};
        //第一个和第二个是左上角的边角圆角
        //第三个和第四个是右上角的边角圆角
        //第五个和第六个是右下角的边角圆角
        //第七个和第八个是左下角的边角圆角
        gradientDrawable.setCornerRadii(cornerRadiuses);
        view.setBackgroundDrawable(gradientDrawable);
    }

    /**
     * 打开应用设置
     */
    public static void openAppSettings(Context context) {
        // From API 9 the settings app shows the details page for the package URI. API 8 and
        // earlier name the installed-app details activity by class and pass the package as an
        // extra. NEW_TASK lets either intent start from a non-Activity context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            context.startActivity(intent);
        }
    }


    /**
     * 提取截取分段
     *
     * @param originFileName 原始文件名
     * @return String
     */
    public static String extractSegment(String originFileName) {
        if (TextUtils.isEmpty(originFileName)) return "";
        // Takes the text between the last '_' and the last '.': 'call_ring.mp3' gives 'ring'. With
        // no '_' the start is 0, so 'ring.mp3' also gives 'ring'. The name needs a '.' after its
        // last '_'; otherwise the indexes are out of order and substring throws.
        return originFileName.substring(originFileName.lastIndexOf("_") + 1, originFileName.lastIndexOf("."));
    }

    /**
     * 判断当前应用是否显示在前台
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // True only when a process with this app's own process name has foreground importance;
            // processes with other names do not count.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(context.getApplicationInfo().processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 把app从后台切换到前台
     */
    public static void bringAppToFront(Context context) {
        if (isAppForeground(context)) return;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks up to 100 running tasks and moves the first one whose top activity belongs to
        // this package to the front with the MOVE_TASK_WITH_HOME flag.
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
            Logger.log("marek", "当前运行的包名:" + taskInfo.topActivity.getPackageName() + " 当前app的包名:" + context.getPackageName());
            if (taskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                Logger.log("marek", "app回到前台:" + taskInfo.id);
                am.moveTaskToFront(taskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
                break;
            }
        }
        // MainActivity is started whether or not a task was moved. SINGLE_TOP delivers the intent
        // to an instance already on top instead of stacking a new one.
        Intent singleTaskIntent = new Intent(context, MainActivity.class);
        singleTaskIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(singleTaskIntent);
    }

    /**
     * 根据PID获取进程的包名
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        // Returns null when the process list is unavailable or no process has this pid.
        if (runningAppProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * 判断是否有悬浮窗权限
     */
    public static boolean canDrawOverlay(Context context) {
        // Below API 19 no check is made and true is returned. From API 23,
        // Settings.canDrawOverlays is found by reflection and any exception leaves false. APIs 19
        // to 22 ask the app-ops service instead.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = false;
            try {
                Method canDrawOverlays = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (boolean) canDrawOverlays.invoke(null, context);
                Log.e("marek", "checkFloatPermission:-->" + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = checkAppOpsPermission(context);
        }
        return result;
    }

    private static boolean checkAppOpsPermission(Context context) {
        boolean result = false;
        try {
            Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return false;
            }
            Class appOpsClass = appOps.getClass();
            Class[] parameterTypes = new Class[3];
            parameterTypes[0] = Integer.TYPE;
            parameterTypes[1] = Integer.TYPE;
            parameterTypes[2] = String.class;
            // checkOp is found by reflection with the parameter types (int, int, String); a
            // missing method throws and is caught, giving false.
            Method method = appOpsClass.getMethod("checkOp", parameterTypes);
            if (method == null) {
                return false;
            }
            Object[] args = new Object[3];
            args[0] = 24;// OP_SYSTEM_ALERT_WINDOW
            args[1] = Binder.getCallingUid();
            args[2] = context.getPackageName();
            int mode = (int) method.invoke(appOps, args);
            // Only MODE_ALLOWED counts as granted; every other mode gives false.
            result = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            Log.e("marek", "permissions judge: -->" + e.toString());
        }
        return result;
    }

    /**
     * 获取默认头像
     */
    public static int getDefaultAvatar(int gender) {
        // Gender 1 gets the default avatar; any other value, 0 included, gets the woman's avatar.
        return gender == 1 ? R.mipmap.icon_default_avatar : R.mipmap.icon_default_avatar_woman;
    }


}
