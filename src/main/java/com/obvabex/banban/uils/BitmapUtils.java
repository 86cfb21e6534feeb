/*
 * Bitmap helpers built on the Android graphics and media APIs. They cover a RenderScript Gaussian
 * blur, a two-pass file decode that downsamples images larger than 1080×1920, and a size string
 * taken from that decoded bitmap. They also grab a video frame and scale a size to a fixed share
 * of the screen width. decodeBitmap relies on calculateInSampleSize filling in the sample size
 * between its bounds-only pass and its pixel pass.
 */
package com.obvabex.banban.uils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.app.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 高斯模糊工具类
 */

public class BitmapUtils {

    /**
     * renderscript模糊图片算法
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int blurRadius) {
        RenderScript rs = RenderScript.create(context);
        Logger.log("marek", "scale size:" + bitmap.getWidth() + "*" + bitmap.getHeight());
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, bitmap);
        Allocation blurOutput = Allocation.createTyped(rs, overlayAlloc.getType());

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blur.setInput(overlayAlloc);
        blur.setRadius(blurRadius); // radius must be 0 < r <= 25
        blur.forEach(blurOutput);

        // The blurred pixels are copied back into the input bitmap, which is also the returned
        // object, so the caller's bitmap is changed in place.
        blurOutput.copyTo(bitmap);

        rs.destroy();
        return bitmap;
    }


    /**
     * 获取图片大小
     */
    public static String getImageSize(String filePath) {
        String imageSize = null;
        // The size comes from the decoded, possibly downsampled bitmap. A 3000×2000 file decodes
        // with a sample size of 2, so the result is 1500X1000 rather than 3000X2000; a missing or
        // undecodable file gives null.
        Bitmap bitmap = decodeBitmap(filePath);
        if (null != bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            imageSize = width + "X" + height;
        }
        return imageSize;
    }

    public static Bitmap decodeBitmap(String filePath) {
        Bitmap bitmap = null;
        // A missing file returns null without calling BitmapFactory.
        if (new File(filePath).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass only fills outWidth and outHeight; no pixels are allocated.
            BitmapFactory.decodeFile(filePath, options);
            calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options);
        }
        return bitmap;
    }

    /**
     * 获取视频帧图片
     */
    public static Bitmap getVideoFrame(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // No time is given, so the retriever picks the frame. The finally block releases the
            // retriever whether this returns or throws.
            return retriever.getFrameAtTime();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;

    /**
     * 图片缩放
     */
    private static void calculateInSampleSize(BitmapFactory.Options options) {
        if (null == options) {
            return;
        }
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        int inSampleSize = 1;
        // Scales by the side with the larger ratio to its bound, using integer division. For
        // example, 3000×2000 and 3000×3100 both give 3000/1080 = 2. For 1000×1800, 1800/1920 = 0,
        // which BitmapFactory treats as 1. BitmapFactory may round the value to a power of two, so
        // the result can still exceed 1080×1920.
        if (imageWidth > WIDTH || imageHeight > HEIGHT) {
            // 选择长宽中比例较大的作为缩放的比例
            if (imageWidth * HEIGHT > imageHeight * WIDTH) {
                inSampleSize = imageWidth / WIDTH;
            } else if (imageWidth * HEIGHT < imageHeight * WIDTH) {
                inSampleSize = imageHeight / HEIGHT;
            } else {
                inSampleSize = imageWidth / WIDTH;
            }
            // Images within both bounds keep the default sample size of a new Options object.
            options.inSampleSize = inSampleSize;
        }
    }


    /**
     * 获取图片缩放大小
     */
    public static int[] getScaledSize(int originWidth, int originHeight) {
        //按屏幕宽度等比缩放
        int defaultWidth = originWidth * 2 / 7;
        // Example with a 1080 px screen: 700×1400 gives 200×400 and a target width of 1080*2/7 =
        // 308. widthScale is then 200/308 ≈ 0.649, giving about 308×616. The width follows the
        // screen and the height keeps the image's ratio; float rounding and the int cast can make
        // a value one pixel lower.
        int defaultHeight = originHeight * 2 / 7;
        Logger.log("tobias", "defaultWidth：" + defaultWidth + "---defaultHeight：" + defaultHeight);
        // A width below 4 makes defaultWidth 0, so the division is skipped and the unscaled pair
        // is returned.
        if (defaultWidth != 0) {
            //缩放比例
            Logger.log("tobias", "ScreenUtil.getWidthPixels():" + DisplayUtils.getScreenWidth());
            float widthScale = (float) defaultWidth / (DisplayUtils.getScreenWidth() * 2 / 7);
            Logger.log("tobias", "缩放比例：" + widthScale);
            float scaledWidth = defaultWidth / widthScale;
            float scaledHeight = defaultHeight / widthScale;
            Logger.log("tobias", "defaultWidth / widthScale：" + scaledWidth + "---defaultHeight / widthScale：" + scaledHeight);
            return new int[]{(int) scaledWidth, (int) scaledHeight};
        }
        return new int[]{defaultWidth, defaultHeight};
    }


}
