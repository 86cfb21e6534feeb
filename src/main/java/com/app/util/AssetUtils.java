package com.app.util;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * assets 工具
 */
public class AssetUtils {

    /**
     * 列出 assets 目录下的 sql 文件, by name order
     *
     * @return file names, or null when the directory cannot be read
     */
    public static String[] listSqlFiles(Context context, String dir) {
        String[] names;
        try {
            names = context.getAssets().list(dir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (names == null) {
            return null;
        }
        List<String> files = new ArrayList<String>();
        for (String name : names) {
            if (name.endsWith(".sql")) {
                files.add(name);
            }
        }
        Collections.sort(files);
        return files.toArray(new String[files.size()]);
    }
}
