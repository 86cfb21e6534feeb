package com.obvabex.banban.app;

/**
 * The app's keys for outside services. Left empty: no WeChat or voice (Agora) service is reached
 * from this build; a release build fills them in.
 */
public class AppSettings {

    /**
     * WeChat open platform app id (login and share).
     */
    public static final String WECHAT_APP_ID = "";

    /**
     * App id of the voice call engine (RtcEngine.create).
     */
    public static final String AGORA_APP_ID = "";
}
