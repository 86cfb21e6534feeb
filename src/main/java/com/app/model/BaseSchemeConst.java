package com.app.model;

/**
 * 常量
 */
public class BaseSchemeConst {

    /** 返回 */
    public static final String APP_GO_BACK = "app://go_back";

    public static final String URL_M_ABOUT_HELP = "url:///m/about/help";

    /** 主页 */
    public static final String APP_MAIN = "app://main";
    /** 主页首页 */
    public static final String APP_MAIN_HOME = "app://main/home";
    /** 主页 class */
    public static final String APP_MAIN_CLASS = "app://main/class";
    /** 主页用户 */
    public static final String APP_MAIN_USERS = "app://main/users";
    /** 主页关闭 */
    public static final String APP_MAIN_CLOSE = "app://main/close";
    /** 用户登陆 */
    public static final String APP_USERS_LOGIN = "app://users/login";
    /** 退出登陆 */
    public static final String APP_USERS_LOGOUT = "app://users/logout";
    /** 个人资料 */
    public static final String APP_USERS_PROFILE = "app://users/profile";
    /** 绑定手机号 */
    public static final String APP_USERS_BIND_MOBILE = "app://users/bind_mobile";
    /** 分享软件 */
    public static final String APP_SOFTWARE_SHARE = "app://software/share";

    public static final String APP_USERS_PERIOD_HISTORY = "app://users/period_history";
    public static final String APP_PERIOD_PRODUCTS_DETAIL = "app://period_products/detail";
    public static final String APP_PERIOD_PRODUCTS_SHARE_HISTORY = "app://period_products/share_history";
    public static final String APP_PERIOD_PRODUCTS_SELF_SHARE = "app://period_products/self_share";
    public static final String APP_SCORE_HISTORIES_SELF = "app://score_histories/self";
 }
