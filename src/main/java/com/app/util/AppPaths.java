package com.app.util;

import android.content.Context;

import com.app.model.RuntimeData;

import java.io.File;

/**
 * 应用文件目录
 */
public class AppPaths {

    /**
     * 应用根目录: the app's external files directory, or its internal one when no external
     * storage is mounted
     */
    public static String getRootPath() {
        Context context = RuntimeData.getInstance().getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
