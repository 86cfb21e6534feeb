/*
 * Builds the framework's AppConfig once per process and hands it to AppControllerImpl.init before
 * starting the push channel. So push work begins only after the controller knows the server
 * address, the services and FunctionRouterImpl, which handles its callbacks.
 */
package com.obvabex.banban.app;

import android.app.Application;

import com.app.controller.impl.AppControllerImpl;
import com.app.model.AppConfig;
import com.app.msg.MsgIntentService;
import com.app.msg.PushChannel;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.LauncherActivity;

/**
 * 应用入口:创建配置并初始化框架
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig config = new AppConfig();
        // The urls array holds only the one address from the string resources.
        config.urls = new String[]{getString(R.string.server_url)};
        config.api_version = "1.0";
        config.service = MainService.class;
        config.pushService = MsgIntentService.class;
        config.appFunctionRouter = new FunctionRouterImpl();
        config.weChatConfig.appid = AppSettings.WECHAT_APP_ID;
        config.iconResourceId = R.mipmap.ic_launcher;
        config.notificationImg = R.mipmap.ic_launcher;
        config.shortcutClassName = LauncherActivity.class.getName();
        AppControllerImpl.getInstance().init(this, config);
        PushChannel.getInstance().start();
    }
}
