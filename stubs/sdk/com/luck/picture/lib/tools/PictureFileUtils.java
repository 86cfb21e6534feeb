// Stand-in for PictureSelector's PictureFileUtils (library not served by any registry): files for camera output.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.luck.picture.lib.config.PictureMimeType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PictureFileUtils {

    private PictureFileUtils() {
    }

    /**
     * A new, not yet existing file for the camera to write to: in outputCameraPath, or in the app's
     * pictures directory when that is empty. format is the suffix (".JPEG"); empty gives ".jpg" for
     * images and ".mp4" for videos.
     */
    public static File createCameraFile(Context context, int type, String outputCameraPath, String format) {
        File dir;
        if (!TextUtils.isEmpty(outputCameraPath)) {
            dir = new File(outputCameraPath);
        } else {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
            }
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        boolean video = type == PictureMimeType.ofVideo();
        String suffix = !TextUtils.isEmpty(format) ? format : (video ? ".mp4" : ".jpg");
        String time = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
        return new File(dir, (video ? "VID_" : "IMG_") + time + suffix);
    }
}
