/*
 * Serializable state of one download. The caller sets identity, source url, target path and
 * display options. Status, sizes and speed are updated through package-private setters by the
 * download code in this package. Each instance takes the next value of a class-wide counter as its
 * id. getProgress turns the current and total sizes into a percentage.
 */
package com.app.download;

import java.io.Serializable;

/**
 * 下载任务 (sent to the service as a Serializable)
 */
public class DownloadTask implements Serializable {

    /**
     * Status codes kept in status; a new task starts at STATUS_PENDING, and the download code sets
     * SUCCESS or FAILED when it ends.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESS = 16;
    public static final int STATUS_FAILED = 32;

    // also the notification id; starts above the ids of message notifications
    private static int nextId = 10000;

    private int id;
    private String name;
    private String url;
    private String filePath;
    private String iconUrl;
    /**
     * Stays -1 until setIconResId is called.
     */
    private int iconResId = -1;
    private boolean autoInstall = false;
    private boolean showNotification = false;
    private int status = STATUS_PENDING;
    /**
     * Stays -1 until the first progress report sets it; getProgress returns 0 while it is not
     * positive.
     */
    private long totalSize = -1;
    private long currentSize = 0;
    private float speed = 0;// bytes per second

    public DownloadTask() {
        // Locked on the class because nextId is static and shared by every instance, so two
        // constructors running at once cannot read the same value. Static fields are not
        // serialized, so a deserialized task keeps its id while the receiving process keeps its
        // own counter.
        synchronized (DownloadTask.class) {
            id = nextId++;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    /**
     * 是否在通知栏显示下载进度
     */
    public boolean shouldNotify() {
        return showNotification;
    }

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    /**
     * 文件总大小 (bytes), -1 while unknown
     */
    public long getTotalSize() {
        return totalSize;
    }

    void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    /**
     * 下载速度 (bytes per second)
     */
    public float getSpeed() {
        return speed;
    }

    void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * 下载进度 (0-100), 0 while the size is unknown
     */
    public int getProgress() {
        // Multiplies before dividing so that small fractions are not lost: 512 of 2048 bytes gives
        // 512*100/2048 = 25. The arithmetic is done in long, so large files do not overflow int.
        return totalSize > 0 ? (int) (currentSize * 100L / totalSize) : 0;
    }
}
