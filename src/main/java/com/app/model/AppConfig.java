/*
 * Plain holder of app settings whose public fields are filled in by the caller. dynamicTab and
 * useZip have getters but no setter here.
 */
package com.app.model;

import android.app.Service;

import com.app.controller.FunctionRouter;

/**
 * 应用配置,由Application创建后传给AppController.init
 */
public class AppConfig {

    /**
     * 服务器线路(第一个为默认线路)
     */
    public String[] urls;
    /**
     * Sent with every request as the api_version common field by RuntimeData.init.
     */
    public String api_version;
    /**
     * 后台服务(下载、检查更新、通话等)
     */
    public Class<? extends Service> service;
    /**
     * 推送的IntentService
     */
    public Class<? extends Service> pushService;
    public FunctionRouter appFunctionRouter;
    public WeChatConfig weChatConfig = new WeChatConfig();
    /**
     * Stays -1 until the caller assigns a resource id.
     */
    public int iconResourceId = -1;
    public int notificationImg = -1;
    public String shortcutClassName;
    private boolean dynamicTab = false;
    private boolean useZip = false;

    public boolean isDynamicTab() {
        return dynamicTab;
    }

    public boolean isUseZip() {
        return useZip;
    }

    public static class WeChatConfig {
        public String appid;
        public String secret;
    }
}
