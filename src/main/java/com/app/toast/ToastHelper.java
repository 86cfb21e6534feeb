/*
 * Shows short on-screen messages through one shared Toast: either Android's standard text toast or
 * one built from a caller's layout. Every show method first cancels the toast left from the
 * previous call, so at most one message from this helper is on screen and each new one replaces
 * the old. The text is checked only after that cancel, so empty text dismisses the current toast
 * without showing a new one. The custom path also places the toast at the top, at the bottom or at
 * a given gravity, using a pixel offset that is computed once and then cached.
 */
package com.app.toast;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.util.ApkInstaller;

/**
 * Toast 帮助类
 */
public class ToastHelper {

    private static ToastHelper instance;
    /**
     * Toast
     */
    private Toast toast = null;
    /**
     * Y偏移
     */
    private int yOffset = 0;
    /**
     * 默认偏移(dp)
     */
    private final int defaultPaddingDp = 50;

    private final int minPadding = 10;

    private final int dialogPadding = 11;

    private final int contentPadding = 12;

    /**
     * Private, so getInstance is the only way to get the helper.
     */
    private ToastHelper() {
    }

    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    /**
     * 取消
     */
    public void cancel() {
        if (toast != null) {
            // Dropping the reference after cancelling makes a second cancel call do nothing.
            toast.cancel();
            toast = null;
        }
    }

    /**
     * 显示
     *
     * @param context Context 上下文
     * @param text 提示信息
     */
    public void show(Context context, String text) {
        cancel();
        if (TextUtils.isEmpty(text)) return;
        // Uses short duration, centered with no offset. showResId uses long duration instead.
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 显示
     *
     * @param context Context 上下文
     * @param resId 资源 Id
     */
    public void showResId(Context context, int resId) {
        cancel();
        // The resource is resolved before the empty check, so an empty string resource also just
        // dismisses the current toast.
        String s = context.getString(resId);
        if (TextUtils.isEmpty(s)) return;
        toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 显示自定义 Toast
     *
     * @param context Context 上下文
     * @param text 提示信息
     * @param layoutResId 自定义 Layout
     * @param textViewResId 显示文本信息
     */
    public void showCustomView(Context context, String text, int layoutResId, int textViewResId) {
        // Passing -1 for both colors keeps the backgrounds the layout already defines.
        showCustomViewAt(context, text, layoutResId, textViewResId,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, -1, -1);
    }

    /**
     * 显示自定义 Toast
     *
     * @param context Context 上下文
     * @param text 提示信息
     * @param layoutResId 自定义 Layout
     * @param textViewResId 显示文本信息
     * @param gravity 显示位置
     * @param color 显示背景颜色
     * @param textBgColor 显示文本背景颜色
     */
    public void showCustomViewAt(Context context, String text, int layoutResId, int textViewResId,
            int gravity, int color, int textBgColor) {
        cancel();
        try {
            if (TextUtils.isEmpty(text)) return;
            View v = View.inflate(context, layoutResId, null);

            // -1 is the marker for leaving the inflated layout's background untouched.
            if (color != -1) {
                v.setBackgroundColor(color);
            }

            // textViewResId must name a TextView inside the inflated layout; otherwise the cast or
            // setText throws, and the catch below only prints the error.
            TextView textView = (TextView) v.findViewById(textViewResId);
            if (textBgColor != -1) {
                textView.setBackgroundColor(textBgColor);
            }

            textView.setText(text);
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);

            // Only an exact Gravity.TOP or Gravity.BOTTOM gets the offset. Combined flags such as
            // TOP|CENTER_HORIZONTAL fall to the last branch and get no offset.
            if (gravity == Gravity.TOP) {
                // The offset is worked out once from defaultPaddingDp and reused on all later
                // calls, whatever context they pass.
                if (yOffset == 0) {
                    yOffset = (int) ApkInstaller.dpToPx(context, defaultPaddingDp);
                }
                toast.setGravity(gravity, 0, yOffset);
            } else if (gravity == Gravity.BOTTOM) {
                if (yOffset == 0) {
                    yOffset = (int) ApkInstaller.dpToPx(context, defaultPaddingDp);
                }
                // The bottom case passes the same offset, negated.
                toast.setGravity(gravity, 0, -yOffset);
            } else {
                toast.setGravity(gravity, 0, 0);
            }

            toast.setView(v);
            toast.show();
        } catch(Exception ex) {
            // Errors are only printed. Depending on where the failure happened, the toast field
            // may then be null or hold a Toast that was never shown.
            ex.printStackTrace();
        }
    }
}
