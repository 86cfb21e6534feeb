package com.app.download;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.app.model.net.DownloadFileHandler;
import com.app.model.net.HTTPCaller;
import com.app.util.AppPaths;
import com.app.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 下载管理: downloads a task's url through HTTPCaller.downloadFile into <root>/download, resuming a
 * partial file left by an earlier attempt, and reports to the task's listeners
 */
public class DownloadManager {

    private static final String TAG = "download";

    private static final long UPDATE_INTERVAL = 1000;

    private static DownloadManager instance;

    // running downloads by url
    private final Map<String, Download> downloads = new HashMap<String, Download>();

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * 开始下载; a url that is already downloading gets the listener added instead of a second
     * download
     */
    public void download(DownloadTask task, DownloadListener listener) {
        Download download;
        boolean running;
        synchronized (this) {
            download = downloads.get(task.getUrl());
            running = download != null;
            if (!running) {
                if (TextUtils.isEmpty(task.getFilePath())) {
                    task.setFilePath(getFilePath(task));
                }
                download = new Download(task);
                downloads.put(task.getUrl(), download);
            }
            download.listeners.add(listener);
        }
        if (running) {
            task.setFilePath(download.task.getFilePath());
            listener.onDownloadStart(download.task);
            return;
        }
        task.setStatus(DownloadTask.STATUS_RUNNING);
        for (DownloadListener l : download.getListeners()) {
            l.onDownloadStart(task);
        }
        download.start();
    }

    /**
     * 移除任务 (same as release)
     */
    public void remove(DownloadTask task) {
        release(task);
    }

    /**
     * 释放已结束的任务; the downloaded file is kept
     */
    public synchronized void release(DownloadTask task) {
        if (task != null) {
            downloads.remove(task.getUrl());
        }
    }

    private String getFilePath(DownloadTask task) {
        String name = Uri.parse(task.getUrl()).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "download_" + task.getId();
        }
        return AppPaths.getRootPath() + "/download/" + name;
    }

    private class Download {
        private final DownloadTask task;
        private final List<DownloadListener> listeners = new ArrayList<DownloadListener>();
        private long lastUpdate = 0;

        Download(DownloadTask task) {
            this.task = task;
        }

        // a copy, as listeners release the task from inside their callbacks
        List<DownloadListener> getListeners() {
            synchronized (DownloadManager.this) {
                return new ArrayList<DownloadListener>(listeners);
            }
        }

        void start() {
            final File target = new File(task.getFilePath());
            // the file is written under .tmp and renamed when complete, so only an unfinished
            // file is resumed
            final File temp = new File(task.getFilePath() + ".tmp");
            Call call = HTTPCaller.Instance().downloadFile(task.getUrl(), new DownloadFileHandler(temp, temp.exists()) {
                @Override
                public void onProgress(long currentBytes, long totalBytes, float progress, float kbSpeed) {
                    task.setCurrentSize(currentBytes);
                    task.setTotalSize(totalBytes);
                    task.setSpeed(kbSpeed * 1024);
                    long now = SystemClock.elapsedRealtime();
                    // the first progress is always reported, later ones at most once a second
                    if (lastUpdate == 0 || now - lastUpdate >= UPDATE_INTERVAL) {
                        lastUpdate = now;
                        for (DownloadListener l : getListeners()) {
                            l.onDownloadUpdated(task);
                        }
                    }
                }

                @Override
                public void onFinish(File file) {
                    if (target.exists()) {
                        target.delete();
                    }
                    if (!file.renameTo(target)) {
                        failed(-1);
                        return;
                    }
                    task.setCurrentSize(target.length());
                    task.setTotalSize(target.length());
                    task.setStatus(DownloadTask.STATUS_SUCCESS);
                    for (DownloadListener l : getListeners()) {
                        l.onDownloadSuccessed(task);
                    }
                }

                @Override
                public void onFailure(int statusCode, byte[] bytes) {
                    // 416: the partial file is not a prefix the server can continue; start over
                    // next time
                    if (statusCode == 416) {
                        temp.delete();
                    }
                    failed(statusCode);
                }
            });
            // null: HTTPCaller refused the request (system proxy), no callback will come
            if (call == null) {
                failed(-1);
            }
        }

        void failed(int statusCode) {
            Logger.error(TAG, "download failed " + statusCode + " " + task.getUrl());
            task.setStatus(DownloadTask.STATUS_FAILED);
            for (DownloadListener l : getListeners()) {
                l.onDownloadFailed(task);
            }
        }
    }
}
