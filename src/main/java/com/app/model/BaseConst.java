/*
 * Holds the server request paths the app uses as string constants, grouped by module: upload,
 * banners, version upgrade, provinces, websocket and assistant messages, devices, users, albums,
 * feeds, friends, gifts, dialogs and chats. Most paths start with /api/. A few start with /m/,
 * including the web-page group, and one starts with /upload/. Each value is a relative path that
 * begins with a slash and has no host, so it has to be joined to a base address before a request
 * is made. Every field is a public static final String, so Java copies its value into each class
 * that reads it, and a changed value needs those classes rebuilt. BROADCAST_ACTION_NOTIFICATION
 * has the same value as the constant of that name in BroadcastAction.
 */
package com.app.model;

/**
 * 常量
 */
public class BaseConst {

    /**
     * A version label rather than a request path, unlike every other constant in this class.
     */
    public static final String API_VERSION = "1.0";

    // 上传准备
    public static final String UPLOAD_PREPARE = "/upload/prepare";

    // 广播
    /**
     * 广播 Action 通知消息
     */
    public static final String BROADCAST_ACTION_NOTIFICATION = "action.notification";

    //------------------------------ /api/
    /** 轮播图 */
    public static final String API_BANNERS = "/api/banners";
    /** 版本升级 */
    public static final String API_SOFT_VERSIONS = "/api/soft_versions/upgrade";

    //------------------------ 省市
    /** 获取省市数据 */
    public static final String API_PROVINCES = "/api/provinces";

    //------------------------ websocket
    /** 连接websocket */
    public static final String API_WS = "/api/ws";
    /** icomets */
    public static final String API_ICOMETS = "/api/icomets";
    /** 小助手消息 */
    public static final String API_ASSISTANT_MESSAGES = "/api/assistant_messages";
    /** 小助手消息创建 */
    public static final String API_ASSISTANT_MESSAGES_CREATE = "/api/assistant_messages/create";
    /** 小助手消息删除 */
    public static final String API_ASSISTANT_MESSAGES_DELETE = "/api/assistant_messages/delete";

    /** 设备激活 */
    public static final String API_DEVICES_ACTIVE = "/api/devices/active";

    //----------------------------- 模块 User

    /** 绑定手机号 */
    public static final String API_USER_BIND_MOBILE = "/api/users/bind_mobile";
    /** 更新个人信息 */
    public static final String API_USER_UPDATE = "/api/users/update";
    /** 更新个人属性 */
    public static final String API_USER_UPDATE_PROPERTIES = "/api/users/update_properties";
    /** 第三方登陆 */
    public static final String API_USER_THIRD_AUTH = "/api/users/third_auth";
    /** 手机登陆 */
    public static final String API_USER_MOBILE_LOGIN = "/api/users/mobile_login";
    /** 登陆 */
    public static final String API_USER_LOGIN = "/api/users/login";
    /** 登出 */
    public static final String API_USER_LOGOUT = "/api/users/logout";
    /** 注册 */
    public static final String API_USER_REGISTER = "/api/users/register";
    /** 发送验证码 */
    public static final String API_USER_SEND_AUTH_CODE = "/api/users/send_auth_code";
    /** 重置密码 */
    public static final String API_USER_RESET_PASSWORD = "/api/users/reset_password";
    /** 绑定推送 token */
    public static final String API_USER_BIND_PUSH_CID = "/api/users/push_token";
    /** 获取个人资料 */
    public static final String API_USER_PROFILE = "/api/users/profile";
    /** 获取或更新个人资料 */
    public static final String API_USER_PROPERTIES = "/api/users/properties";
    /** 上传联系方式 */
    public static final String API_USER_CONTACT = "/api/users/contact";
    /** 设置 */
    public static final String API_USER_OPTIONS = "/api/users/options";
    /** 相册列表 */
    public static final String API_ALBUMS = "/api/albums";
    /** 创建 */
    public static final String API_ALBUMS_CREATE = "/api/albums/create";
    /** 删除 */
    public static final String API_ALBUMS_DELETE = "/api/albums/delete";
    /** 用户余额 */
    public static final String API_USER_BALANCES = "/api/users/balances";
    /** 用户分享列表（个人） */
    public static final String API_USER_FEEDS = "/api/users/feeds";
    /** 创建分享 */
    public static final String API_FEEDS_CREATE = "/api/feeds/create";
    /** 点赞 */
    public static final String API_FEEDS_LIKE = "/api/feeds/like";
    /** 取消点赞 */
    public static final String API_FEEDS_UNLIKE = "/api/feeds/unlike";
    /** 删除分享 */
    public static final String API_FEEDS_DELETE = "/api/feeds/delete";
    /** 播放分享 */
    public static final String API_FEEDS_PLAY = "/api/feeds/play";

    /** 用户友人 */
    public static final String API_FRIENDS = "/api/friends";
    /** 联系方式认证 */
    public static final String API_USER_CONTACT_AUTH = "/api/users/contact_auth";
    /** 黑名单列表 */
    public static final String API_FRIENDS_BLACKS = "/api/friends/blacks";
    /** 黑名单添加 */
    public static final String API_FRIENDS_BLACK = "/api/friends/black";
    /** 黑名单删除（取消） */
    public static final String API_FRIENDS_UNBLACK = "/api/friends/unblack";
    /** 投诉 */
    public static final String API_FRIENDS_COMPLAIN = "/api/friends/complain";
    /** 关注用户 */
    public static final String API_FRIENDS_FOLLOW = "/api/friends/follow";
    /** 取消关注用户 */
    public static final String API_FRIENDS_UNFOLLOW = "/api/friends/unfollow";

    /** 实名认证 */
    public static final String API_USER_ID_CARD = "/api/users/id_card";
    /** 视频认证 */
    public static final String API_USER_VIDEO_AUTH = "/api/users/video_auth";
    /** 用户视频 */
    public static final String API_USER_VIDEOS = "/api/users/videos";
    /** 主播认证 */
    public static final String API_USER_ANCHOR_AUTH = "/api/users/anchor_auth";
    /** 查询认证情况 */
    public static final String API_USER_AUTH_VERSION = "/api/users/auth_version";
    /**获取聊天余额*/
    public static final String API_USER_CHAT_BALANCE = "/api/users/chat_balance";
    /**客户端状态*/
    public static final String API_USER_CLIENT_STATUS = "/api/users/client_status";

    /**上传 获取位置附近用户*/
    public static final String API_USER_NEAR = "/api/users/near";
    /**获取雷达*/
    public static final String API_USER_RADAR = "/api/users/radar";

    //-------------------------- 礼物 gifts

    /** 发送礼物 */
    public static final String API_GIFTS_SEND = "/api/gifts/send";
    /** 礼物列表 */
    public static final String API_GIFTS = "/api/gifts";
    /** 礼物详情 */
    public static final String API_GIFTS_DETAIL = "/api/gifts/detail";
    /** 礼物记录 */
    public static final String API_GIFTS_HISTORIES = "/api/gifts/histories";

    //-------------------------- 对话 dialogs
    /** 呼叫队列 */
    public static final String API_DIALOGS_FLASHES = "/api/dialogs/flashes";
    /** 呼叫 */
    public static final String API_DIALOGS_FLASH = "/api/dialogs/flash";
    /** 呼叫队列呼叫 */
    public static final String API_DIALOGS_FLASH_CALL = "/api/dialogs/flash_call";
    /** 响应(同意呼叫/开始对话) */
    public static final String API_DIALOGS_RESPONSE = "/api/dialogs/response";
    /** 对话详情 */
    public static final String API_DIALOGS_DETAIL = "/api/dialogs/detail";
    /** 关闭(挂断) */
    public static final String API_DIALOGS_CLOSE = "/api/dialogs/close";
    /** 删除 */
    public static final String API_DIALOGS_DELETE = "/api/dialogs/delete";
    /** 对话评价选项 */
    public static final String API_DIALOGS_COMMENT_OPTIONS = "/api/dialogs/comment_options";
    /** 评价 */
    public static final String API_DIALOGS_COMMENT = "/api/dialogs/comment";
    /** 邀请人员到对话 */
    public static final String API_DIALOGS_INVITE = "/api/dialogs/invite";
    /** 加入对话 */
    public static final String API_DIALOGS_JOIN = "/api/dialogs/join";
    /** 拒绝 */
    public static final String API_DIALOGS_REJECTED = "/api/dialogs/rejected";
    /** 记录对话 */
    public static final String API_DIALOGS_HISTORIES = "/api/dialogs/histories";
    /** 举报 */
    public static final String API_DIALOGS_REPORT = "/api/dialogs/report";
    /** 回拨 */
    public static final String API_DIALOGS_CALLBACK = "/api/dialogs/callback";
    /** 呼叫 */
    public static final String API_DIALOGS_CALL = "/api/dialogs/call";


    //------------------------- 聊天 chats

    /** 创建聊天 */
    public static final String API_CHATS_CREATE = "/api/chats/create";
    /** 聊天举报 */
    public static final String API_CHATS_REPORT = "/api/chats/report";
    /** 批量聊天 */
    public static final String API_CHATS_BATCH = "/api/chats/batch";
    /** (响铃) */
    public static final String API_CHATS_RING = "/api/chats/ring";
    /** 聊天通知 */
    public static final String API_CHATS_NOTICES = "/api/chats/notices";

    //------------------------- 用户其他

    /** 价格 */
    public static final String API_USER_PRICE = "/api/users/price";
    /** 访客 */
    public static final String API_USER_VISITORS = "/api/users/visitors";
    /** 提现 */
    public static final String API_USER_WITHDRAW = "/api/users/withdraw";
    /** 推荐 */
    public static final String API_USER_RECOMMEND = "/api/users/recommend";
    /** 等级 */
    public static final String M_USERS_LEVEL = "/m/users/level";
    /** 钻石收益 */
    public static final String API_USER_DIAMOND_PROFIT = "/api/users/diamond_profit";
    /** 钻石收益 历史记录 */
    public static final String API_USER_DIAMOND_PROFIT_HISTORIES = "/api/users/diamond_profit_histories";
    /** 提现历史记录 */
    public static final String API_USER_WITHDRAW_HISTORIES = "/api/users/withdraw_histories";
    /** 排行榜 */
    public static final String API_USER_RANKING = "/api/users/ranking";
    /** 最新 */
    public static final String API_USER_NEWEST = "/api/users/newest";
    /** 搜索 */
    public static final String API_USER_SEARCH = "/api/users/search";

    //------------------------------ 网页
    /** 投诉反馈 */
    public static final String M_USERS_COMPLAIN = "/m/users/complain";
    /** 会员商品 */
    public static final String M_PRODUCTS_VIP = "/m/products/vip";

    /** 服务协议 */
    public static final String M_USERS_AGREEMENT = "/m/users/agreement";

    /** 钻石商品 */
    public static final String M_PRODUCTS_DIAMOND = "/m/products/diamond";
}
