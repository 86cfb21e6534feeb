package com.obvabex.banban.uils;

import android.content.Context;

import com.obvabex.banban.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具类
 */
public class DateUtils {

    /**
     * Formats a time in milliseconds with a SimpleDateFormat pattern, e.g. "MM-dd HH:mm".
     */
    public static String formatDateTime(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(millis));
    }

    /**
     * Same as formatDateTime, for a time in seconds as the server sends it.
     */
    public static String formatDate(long seconds, String pattern) {
        return formatDateTime(seconds * 1000L, pattern);
    }

    /**
     * Time of a chat: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" earlier this year and
     * "yyyy-MM-dd HH:mm" before that.
     */
    public static String formatChatTime(long millis, Context context) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(now, time)) {
            return formatDateTime(millis, "HH:mm");
        } else if (isSameDay(yesterday, time)) {
            return context.getString(R.string.yesterday_time, formatDateTime(millis, "HH:mm"));
        } else if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
            return formatDateTime(millis, "MM-dd HH:mm");
        }
        return formatDateTime(millis, "yyyy-MM-dd HH:mm");
    }

    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Text colour of a personal tag, paired with UiUtils.getTagDrawable: index 0 to 3 picks one of
     * the four tag colours, 4 or more the first one.
     */
    public static int getTagTextColor(int index) {
        int[] colors = {R.color.tag_one_end_color,
                R.color.tag_two_end_color,
                R.color.tag_three_end_color,
                R.color.tag_four_end_color};
        if (index < colors.length) {
            return colors[index];
        } else {
            return R.color.tag_one_end_color;
        }
    }

    /**
     * The current year, e.g. "2024".
     */
    public static String getYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * The current month without a leading zero, "1" to "12".
     */
    public static String getMonth() {
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }
}
