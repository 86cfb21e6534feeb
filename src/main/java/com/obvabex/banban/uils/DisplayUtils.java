/*
 * Converts screen measures: the screen width comes from the system display metrics, and dp becomes
 * px through the metrics of the app context held by RuntimeData, truncated to an int.
 */
package com.obvabex.banban.uils;

import android.content.res.Resources;
import android.util.TypedValue;

import com.app.model.RuntimeData;

/**
 * 屏幕尺寸相关Utils
 */

public class DisplayUtils {


    //屏幕的宽度
    public static int getScreenWidth(){
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * dp转换成px
     */
    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, RuntimeData.getInstance().getContext().getResources().getDisplayMetrics());
    }
}
