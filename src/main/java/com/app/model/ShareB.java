package com.app.model;

import android.graphics.Bitmap;

import com.app.callback.SchemeCallback;

public class ShareB {

    public Bitmap img_bitmap;

    public Bitmap compress_bitmap;

    /**
     * Must not be set to null, because every target check calls equals on it.
     */
    private String uri = "";

    public String title = ""; // 标题

    public String url = ""; // 链接

    public String content = ""; // 内容

    public String icon = ""; // logo路径

    public SchemeCallback callback = null; // 跳回处理

    public String from = "";

    /**
     * Set separately from the URI, so isWXMoments does not read it.
     */
    public boolean isMements = false;

    /**
     * Result codes for a share: 0 complete, -1 cancelled, -2 error.
     */
    public static final int COMPLETE = 0;
    public static final int ERROR = -2;
    public static final int CANCEL = -1;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Bitmap getImg_bitmap() {
        return img_bitmap;
    }

    public void setImg_bitmap(Bitmap img_bitmap) {
        this.img_bitmap = img_bitmap;
    }

    public boolean isQQFriend() {
        // Matches the whole string exactly, so a different case or extra query text matches no
        // target.
        return uri.equals("app://share/qq/friend");
    }

    public boolean isQQZone() {
        return uri.equals("app://share/qq/zone");
    }

    public boolean isWXFriend() {
        return uri.equals("app://share/wx/friend");
    }

    public boolean isWXMoments() {
        return uri.equals("app://share/wx/moments");
    }


    public Bitmap getCompress_bitmap() {
        return compress_bitmap;
    }

    public void setCompress_bitmap(Bitmap compress_bitmap) {
        this.compress_bitmap = compress_bitmap;
    }
}
