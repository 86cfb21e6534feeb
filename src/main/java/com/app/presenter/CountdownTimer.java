/*
 * Loads images into ImageViews. display checks a memory LruCache on the calling thread and shows
 * the placeholder. It then decodes on the shared thread pool and posts the result back through a
 * main-looper Handler. Remote sources are downloaded with one lazily built OkHttpClient, and
 * others are decoded as file paths. Video sources yield one frame through MediaMetadataRetriever.
 * The cache, the handler and pendingViews are static, so all instances share them; only
 * defaultResId differs per instance. pendingViews keeps each view's latest key, so late results
 * for recycled views are dropped.
 */
package com.app.presenter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.controller.DataCallback;
import com.app.model.RuntimeData;
import com.app.thread.ThreadPoolManager;
import com.app.util.Logger;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 图片加载器:网络图片(http/https)用OkHttp下载,其它按本地文件路径解码;
 * 在应用线程池里解码,主线程显示,解码结果放在内存缓存里。
 * defaultResId为加载中和加载失败时显示的图片,小于等于0表示不显示。
 */
public class CountdownTimer {

    private static final String TAG = "CountdownTimer";

    /**
     * Capacity is counted in bytes because sizeOf returns each bitmap's byte count, so the cache
     * holds up to one eighth of the heap limit. With a 256 MB limit that is 33554432 bytes. Beyond
     * that, the least recently used bitmaps are evicted.
     */
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    /**
     * Results are posted here so that views are only touched on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 每个ImageView最后一次请求的图片;列表复用ImageView时,旧请求的结果不再显示
     */
    private static final Map<ImageView, String> pendingViews = new WeakHashMap<ImageView, String>();

    /**
     * Built on the first download by getClient, then reused.
     */
    private static OkHttpClient client;

    private int defaultResId;

    public CountdownTimer(int defaultResId) {
        this.defaultResId = defaultResId;
    }

    public void displayImage(String source, ImageView imageView) {
        displayImage(source, imageView, defaultResId);
    }

    public void displayImage(String source, ImageView imageView, int defaultResId) {
        display(source, imageView, defaultResId, false, null);
    }

    /**
     * 显示完成后回调是否加载成功
     */
    public void displayImage(String source, ImageView imageView, DataCallback<Boolean> callback) {
        display(source, imageView, defaultResId, false, callback);
    }

    /**
     * 显示视频(本地路径或网络地址)的一帧
     */
    public void loadVideoFrame(String path, ImageView imageView) {
        // Takes display's path with videoFrame set, so frames get their own cache keys and never
        // clash with a still image of the same source.
        display(path, imageView, defaultResId, true, null);
    }

    /**
     * 加载Bitmap,失败时回调null
     */
    public void loadBitmap(final String source, final DataCallback<Bitmap> callback) {
        // There is no view to measure here, so the decode targets the full screen width.
        final int reqSize = Resources.getSystem().getDisplayMetrics().widthPixels;
        if (TextUtils.isEmpty(source)) {
            // An empty source fails at once, but still goes through deliver, so the callback's
            // thread choice is kept.
            deliver(callback, null);
            return;
        }
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // load reads and fills the same cache that display uses, keyed by the screen width
                // as the size.
                deliver(callback, load(source, reqSize, false));
            }
        });
    }

    /**
     * 加载Bitmap并在四周加上borderWidth像素宽、colorResId颜色的边框,失败时回调null
     */
    public void loadBorderedBitmap(String source, final int borderWidth, int colorResId, final DataCallback<Bitmap> callback) {
        // The color is resolved on the calling thread before the load starts.
        final int color = ContextCompat.getColor(RuntimeData.getInstance().getContext(), colorResId);
        loadBitmap(source, new DataCallback<Bitmap>() {
            @Override
            public void dataCallback(Bitmap bitmap) {
                // A failed load is passed straight on, with no border drawn.
                if (bitmap == null) {
                    callback.dataCallback(null);
                    return;
                }
                // The new bitmap grows by borderWidth on every side. A 100x80 source with
                // borderWidth 4 becomes 108x88, filled with the color, with the source drawn at
                // (4,4).
                Bitmap bordered = Bitmap.createBitmap(bitmap.getWidth() + borderWidth * 2,
                        bitmap.getHeight() + borderWidth * 2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bordered);
                canvas.drawColor(color);
                canvas.drawBitmap(bitmap, borderWidth, borderWidth, null);
                callback.dataCallback(bordered);
            }
        });
    }

    private void display(final String source, final ImageView imageView, final int defaultResId,
                         final boolean videoFrame, final DataCallback<Boolean> callback) {
        // With no view there is nothing to show, and the callback is not called either.
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(source)) {
            // Dropping the view's pending key makes any in-flight result for it be ignored when it
            // arrives.
            pendingViews.remove(imageView);
            if (defaultResId > 0) {
                imageView.setImageResource(defaultResId);
            }
            if (callback != null) {
                callback.dataCallback(false);
            }
            return;
        }
        // The size is part of the key, so one source shown at two sizes is decoded and cached
        // twice.
        final int reqSize = getRequestSize(imageView);
        final String key = cacheKey(source, reqSize, videoFrame);
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            // A cache hit is shown synchronously. Clearing the pending key stops an older
            // background load from overwriting it later.
            pendingViews.remove(imageView);
            imageView.setImageBitmap(cached);
            if (callback != null) {
                callback.dataCallback(true);
            }
            return;
        }
        if (defaultResId > 0) {
            imageView.setImageResource(defaultResId);
        }
        // Marks this request as the view's latest; a later display call on the same view replaces
        // the key.
        pendingViews.put(imageView, key);
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; load returns null for any download or decode failure.
                final Bitmap bitmap = load(source, reqSize, videoFrame);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 期间ImageView已经换成显示别的图片
                        if (!key.equals(pendingViews.get(imageView))) {
                            return;
                        }
                        pendingViews.remove(imageView);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else if (defaultResId > 0) {
                            imageView.setImageResource(defaultResId);
                        }
                        if (callback != null) {
                            callback.dataCallback(bitmap != null);
                        }
                    }
                });
            }
        });
    }

    /**
     * 在线程池里执行:先查缓存,再解码并缓存
     */
    private static Bitmap load(String source, int reqSize, boolean videoFrame) {
        // Checked again because another task may have cached the same key while this one waited in
        // the pool.
        String key = cacheKey(source, reqSize, videoFrame);
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            bitmap = videoFrame ? decodeVideoFrame(source, reqSize) : decode(source, reqSize);
        } catch (Exception | OutOfMemoryError e) {
            Logger.error(TAG, "load " + source + " error: " + e);
            bitmap = null;
        }
        // Only successes are cached, so a failed source is tried again on the next request.
        if (bitmap != null) {
            memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    private static Bitmap decode(String source, int reqSize) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so the sample size is chosen before any pixels
        // are allocated.
        options.inJustDecodeBounds = true;
        if (isRemote(source)) {
            // Decoding from one byte array lets both passes reuse a single download.
            byte[] data = download(source);
            if (data == null) {
                return null;
            }
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = sampleSize(options, reqSize);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        BitmapFactory.decodeFile(source, options);
        options.inSampleSize = sampleSize(options, reqSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(source, options);
    }

    private static Bitmap decodeVideoFrame(String source, int reqSize) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (isRemote(source)) {
                retriever.setDataSource(source, new java.util.HashMap<String, String>());
            } else {
                retriever.setDataSource(source);
            }
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            int size = Math.max(frame.getWidth(), frame.getHeight());
            // Unlike decode, the frame is scaled to fit exactly. A 1920x1080 frame with reqSize
            // 540 gets scale 0.28125 and becomes 540x304.
            if (reqSize > 0 && size > reqSize) {
                float scale = (float) reqSize / size;
                frame = Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale),
                        Math.round(frame.getHeight() * scale), true);
            }
            return frame;
        } finally {
            // release runs in finally, so the retriever is freed even when setDataSource or the
            // frame grab throws; a failure to release is only logged.
            try {
                retriever.release();
            } catch (Exception e) {
                Logger.error(TAG, "release retriever error: " + e);
            }
        }
    }

    private static byte[] download(String url) throws Exception {
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response, and its body with it, on every path.
        try (Response response = getClient().newCall(request).execute()) {
            // Any non-2xx status is logged with its code and reported as null instead of being
            // thrown.
            if (!response.isSuccessful() || response.body() == null) {
                Logger.error(TAG, "download " + url + " http " + response.code());
                return null;
            }
            return response.body().bytes();
        }
    }

    /**
     * synchronized so that concurrent first downloads on pool threads build a single client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    private static boolean isRemote(String source) {
        return source.startsWith("http://") || source.startsWith("https://");
    }

    /**
     * 2的幂次缩小,使较长边不小于reqSize
     */
    private static int sampleSize(BitmapFactory.Options options, int reqSize) {
        // For example, a 4000x3000 image with reqSize 1080 doubles to sample 2 (4000/2=2000). It
        // stops before 4 because 4000/4=1000 is below 1080, so it decodes at 2000x1500.
        int size = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // A reqSize of 0 or less keeps the full size.
        if (reqSize > 0) {
            while (size / (sample * 2) >= reqSize) {
                sample *= 2;
            }
        }
        return sample;
    }

    /**
     * 目标边长:ImageView已测量的大小,否则布局参数里的固定大小,否则屏幕宽度
     */
    private static int getRequestSize(ImageView imageView) {
        // Width and height are 0 before layout, which is why the fallbacks exist.
        int size = Math.max(imageView.getWidth(), imageView.getHeight());
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (size <= 0 && params != null) {
            // MATCH_PARENT and WRAP_CONTENT are negative constants, so unless the other dimension
            // is fixed they fall through to the screen width.
            size = Math.max(params.width, params.height);
        }
        if (size <= 0) {
            size = imageView.getResources().getDisplayMetrics().widthPixels;
        }
        return size;
    }

    private static String cacheKey(String source, int reqSize, boolean videoFrame) {
        // Example: a frame of a.mp4 at size 720 is keyed frame:a.mp4#720, while a still of the
        // same path is keyed a.mp4#720.
        return (videoFrame ? "frame:" : "") + source + "#" + reqSize;
    }

    private static <T> void deliver(final DataCallback<T> callback, final T data) {
        if (callback == null) {
            return;
        }
        // An async callback runs on the current thread, which inside loadBitmap's task is a pool
        // thread. Any other callback is posted to the main thread.
        if (callback.isAsync()) {
            callback.dataCallback(data);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.dataCallback(data);
                }
            });
        }
    }
}
