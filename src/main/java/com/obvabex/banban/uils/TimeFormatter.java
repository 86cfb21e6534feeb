package com.obvabex.banban.uils;

import java.util.Locale;

/**
 * 时长格式化
 */
public class TimeFormatter {

    /**
     * Seconds as "mm:ss", or "HH:mm:ss" from one hour on: 65 gives "01:05", 3725 gives "01:02:05".
     */
    public static String formatDuration(long seconds) {
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }
}
