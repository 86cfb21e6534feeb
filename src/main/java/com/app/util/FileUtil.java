/*
 * Resolves folders under the root directory that AppPaths reports, creating the voice and audio
 * subfolders when they are needed. It also keeps one emoticon table, built from RuntimeData's
 * context on the first call and returned as the same map on every later call, so that context must
 * be set before the first call.
 */
package com.app.util;

import android.text.TextUtils;

import com.ansen.chatinput.model.Emoticon;
import com.ansen.chatinput.util.EmoticonUtil;
import com.app.model.RuntimeData;

import java.io.File;
import java.util.Map;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * A null or empty path counts as missing, so no File is built for it.
     */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 应用根目录
     */
    public static String getRootPath() {
        return AppPaths.getRootPath();
    }

    /**
     * 语音文件目录 (created if missing)
     */
    public static String getVoiceDir() {
        return getDir("voice");
    }

    /**
     * 录音文件目录 (created if missing)
     */
    public static String getStorageDir() {
        return getDir("audio");
    }

    /**
     * Creates the folder and any missing parents only when it is absent, then returns its absolute
     * path; for example, the name "voice" gives <root>/voice.
     */
    private static String getDir(String name) {
        File dir = new File(getRootPath(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static Map<String, Emoticon> emoticonMap;

    /**
     * 表情表 (built once, then shared)
     */
    public static synchronized Map<String, Emoticon> getEmoticonMap() {
        // The method is synchronized, so two first callers cannot both build the table.
        if (emoticonMap == null) {
            emoticonMap = EmoticonUtil.getEmoticonMap(RuntimeData.getInstance().getContext());
        }
        return emoticonMap;
    }
}
