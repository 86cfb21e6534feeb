package com.app.model.protocol.bean;

/**
 * The audio of a voice chat: its text and the URL of the file.
 */
public class Audio {
    private String content;
    private String audio_url;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }
}
