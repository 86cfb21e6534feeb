package com.app.download;

/**
 * 下载状态回调 (called on the download thread)
 */
public interface DownloadListener {

    void onDownloadStart(DownloadTask task);

    /**
     * 下载进度 (at most once a second)
     */
    void onDownloadUpdated(DownloadTask task);

    void onDownloadPaused(DownloadTask task);

    void onDownloadResumed(DownloadTask task);

    void onDownloadFailed(DownloadTask task);

    void onDownloadCanceled(DownloadTask task);

    void onDownloadSuccessed(DownloadTask task);
}
