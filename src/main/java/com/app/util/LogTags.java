package com.app.util;

/**
 * 日志标签
 */
public class LogTags {

    /**
     * 默认标签
     */
    public static final String DEFAULT = "app";

    /**
     * 业务日志标签; tag is the same tag under the lower-case name
     */
    public static final String TAG = "apptag";
    public static final String tag = TAG;

    /**
     * 通知栏日志标签
     */
    public static final String NOTIFY = "notify";
}
