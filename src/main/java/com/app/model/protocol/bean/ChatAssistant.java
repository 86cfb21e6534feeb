package com.app.model.protocol.bean;

import android.text.TextUtils;

import com.app.model.protocol.BaseProtocol;

/**
 * A message the chat assistant sends for the user. content is the text, or the URL of the image
 * or audio; duration is the audio length in seconds.
 */
public class ChatAssistant extends BaseProtocol {
    private String id;
    private String content_type;
    private String content;
    private int duration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isText() {
        return TextUtils.equals("text/normal", content_type);
    }

    public boolean isImage() {
        return TextUtils.equals("image/normal", content_type);
    }

    public boolean isAudio() {
        return TextUtils.equals("audio/normal", content_type);
    }
}
