/*
 * Holds shared string constants: status labels, setting and URL keys, preference keys and log
 * tags. BaseRuntimeData uses USER_ID as the preference key for the logged-in user's id and ANSEN
 * as its log tag.
 */
package com.app.model;

/**
 * 常量
 */
public class CoreConst {

    /**
     * 已点击状态
     */
    public static final String CLICKED = "clicked";
    /**
     * 已显示状态
     */
    public static final String SHOWED = "showed";
    /**
     * 到达状态
     */
    public static final String ARRIVED = "arrived";
    /**
     * 设置
     */
    public static final String SETTING = "setting";
    /**
     * 登陆
     */
    public static final String LOGIN = "login";
    /**
     * 当前 URL
     */
    public static final String CURRENT_URL = "current_url";
    /**
     * 当前 URL 更新时间
     */
    public static final String CURRENT_URL_UPDATE_TIME = "current_url_update_time";
    /**
     * 语言
     */
    public static final String LOCALE_LANGUAGE = "locale_language";

    // sp
    /**
     * 用户 ID
     */
    public static final String USER_ID = "user_id";

    /**
     * Passed as the log tag in BaseRuntimeData.setLoginStatus and openDB.
     */
    public static final String ANSEN = "jdoe";

    /**
     * Written in camel case, unlike the snake_case keys above, so every place that uses it must
     * match this exact spelling.
     */
    public static final String NOTIFY_VIBRATOR = "notifyVibrator";

    public static final String NOTIFY_SOUND = "notifySound";

    public static final String SJ = "rroe";
}
