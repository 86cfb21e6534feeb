/*
 * Contract for everything about users. It covers device activation and login by phone, SMS code or
 * third party, plus the logged-in user. It also covers follow and black lists, recommendations and
 * visitors with paging, feeds, diamond earnings and withdrawals, and workbench prices and
 * switches. Profile edits, privacy and status flags, identity checks, albums and contact unlocks
 * are here too. isLogin and getUser return at once; every other method answers through a
 * DataCallback.
 */
package com.app.controller;

import com.app.model.protocol.BannerListP;
import com.app.model.protocol.DynamicListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.UserListP;
import com.app.model.protocol.UserOptionListP;
import com.app.model.protocol.bean.CometUrl;
import com.app.model.protocol.bean.Dynamic;
import com.app.model.protocol.bean.Like;
import com.app.model.protocol.bean.Play;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.model.protocol.bean.UploadIdCard;
import com.app.model.protocol.bean.User;

import java.util.List;

/**
 * 用户相关接口
 */
public interface UserController {

    /**
     * 激活设备
     */
    void fetchGeneralResult(DataCallback<GeneralResultP> dataCallback);

    /**
     * AbstractFunctionRouter.fetchUrlList forwards here, so both routes share one implementation.
     */
    void fetchUrlList(DataCallback<ProtocolUrlListP> dataCallback);

    /**
     * Logs in with a third-party account; bindThird instead attaches one to the user who is
     * already logged in.
     */
    void thirdLogin(ThirdLogin thirdLogin, DataCallback<User> dataCallback);

    /**
     * Synchronous; getUser returns null while logged out, so check this or null before using the
     * user.
     */
    boolean isLogin();

    /**
     * 当前登录的用户,未登录时为null
     */
    User getUser();

    /**
     * 从服务器加载当前用户
     */
    void load(boolean showError, DataCallback<Boolean> dataCallback);

    void uploadCid(String cid, DataCallback<GeneralResultP> dataCallback);

    void logout(DataCallback<GeneralResultP> dataCallback);

    /**
     * 关注/粉丝/互相关注列表(/api/friends): followType 0 我关注的, 1 关注我的, 2 互相关注; 按页
     */
    void loadUsers(UserListP userListP, DataCallback<UserListP> dataCallback);

    /**
     * followUser and unfollowUser, like blackUser and unblackUser below, take only the target id
     * and answer with a GeneralResultP.
     */
    void followUser(String userId, DataCallback<GeneralResultP> dataCallback);

    void unfollowUser(String userId, DataCallback<GeneralResultP> dataCallback);

    /**
     * 拉黑
     */
    void blackUser(String userId, DataCallback<GeneralResultP> dataCallback);

    /**
     * 移出黑名单
     */
    void unblackUser(String userId, DataCallback<GeneralResultP> dataCallback);

    /**
     * 黑名单, 按页
     */
    void loadBlacks(UserListP userListP, DataCallback<UserListP> dataCallback);

    /**
     * 推荐用户, 按页
     */
    void loadRecommendUsers(UserListP userListP, DataCallback<UserListP> dataCallback);

    /**
     * 最新用户, 按页
     */
    void loadNewestUsers(UserListP userListP, DataCallback<UserListP> dataCallback);

    /**
     * 按昵称或id搜索用户, 按页
     */
    void searchUsers(String keyword, UserListP userListP, DataCallback<UserListP> dataCallback);

    /**
     * 雷达匹配到的用户
     */
    void loadRadarUsers(DataCallback<UserListP> dataCallback);

    /**
     * 看过我的人(访客), 按页
     */
    void loadVisitors(UserListP userListP, DataCallback<UserListP> dataCallback);

    void loadBanners(DataCallback<BannerListP> dataCallback);

    /**
     * 用户的动态, 按页
     */
    void loadFeeds(String userId, DynamicListP dynamicListP, DataCallback<DynamicListP> dataCallback);

    /**
     * 用户的视频动态, 按页
     */
    void loadVideos(String userId, DynamicListP dynamicListP, DataCallback<DynamicListP> dataCallback);

    /**
     * likeFeed and unlikeFeed both answer with a Like object, not a GeneralResultP.
     */
    void likeFeed(String feedId, DataCallback<Like> dataCallback);

    void unlikeFeed(String feedId, DataCallback<Like> dataCallback);

    /**
     * 动态播放一次
     */
    void playFeed(String feedId, DataCallback<Play> dataCallback);

    /**
     * 钻石收益(diamond_amount, current_month_diamond, current_month_withdraw_diamond, cny_amount)
     */
    void loadUser(DataCallback<User> dataCallback);

    /**
     * 钻石收益记录, 按页(page 带 year 和 month)
     */
    void loadDiamondHistory(com.app.model.protocol.DiamondHistoryListP page, DataCallback<com.app.model.protocol.DiamondHistoryListP> dataCallback);

    /**
     * 申请提现到支付宝
     */
    void withdraw(String alipayAccount, String realName, String amount, DataCallback<GeneralResultP> dataCallback);

    /**
     * 提现记录, 按页(page 带 year 和 month)
     */
    void loadWithdrawHistories(com.app.model.protocol.WithdrawHistoryListP page, DataCallback<com.app.model.protocol.WithdrawHistoryListP> dataCallback);

    /**
     * 工作台的属性(价格、只收VIP消息、上线推送、聊天助手)
     */
    void loadProperties(DataCallback<com.app.model.protocol.bean.Property> dataCallback);

    /**
     * 可选的价格, key 为 dialog_price_diamond_per_minute 或 chat_price_diamond
     */
    void loadPrices(String key, DataCallback<com.app.model.protocol.UserOptionListP> dataCallback);

    /**
     * 更新工作台属性; 价格为空、开关为-1时不改
     */
    void updateProperties(String dialogPrice, String chatPrice, int onlyVipChat, int receiveOnlineNotify, int chatAssistant, DataCallback<GeneralResultP> dataCallback);

    /**
     * 手机号+密码登录(/api/users/login),成功后保存会话
     */
    void login(String mobile, String password, String countryCode, DataCallback<User> dataCallback);

    /**
     * 手机号+短信验证码+密码注册,成功后保存会话
     */
    void register(String mobile, String code, String password, DataCallback<User> dataCallback);

    /**
     * 发送短信验证码
     */
    void sendAuthCode(String mobile, DataCallback<GeneralResultP> dataCallback);

    /**
     * Takes the same mobile, SMS code and password as register, but its reply is a GeneralResultP
     * rather than a User.
     */
    void resetPassword(String mobile, String code, String password, DataCallback<GeneralResultP> dataCallback);

    /**
     * 用短信验证码绑定手机号(authed_mobile)
     */
    void bindMobile(String mobile, String code, DataCallback<User> dataCallback);

    /**
     * 给当前用户绑定第三方账号(微信)
     */
    void bindThird(ThirdLogin thirdLogin, DataCallback<User> dataCallback);

    /**
     * 用户资料; userId 为空时是当前用户,并替换保存的当前用户
     */
    void getUserInfo(String userId, DataCallback<User> dataCallback);

    /**
     * 完善资料; avatar 为本地图片时随请求上传
     */
    void updateUser(String sex, String nickname, String age, String avatar, String provinceId, String cityId, DataCallback<User> dataCallback);

    /**
     * 编辑资料; 为空的字段不提交, avatar 为本地图片时随请求上传
     */
    void updateProfile(String age, String avatar, String provinceId, String cityId, String height, String marriage, String occupation, DataCallback<User> dataCallback);

    /**
     * 资料选项: type 为 age/height/marriage/occupation
     */
    void getUserOptions(String type, DataCallback<UserOptionListP> dataCallback);

    /**
     * The single-field updates from here on take only the new value and each answer with a User.
     */
    void updateNickname(String nickname, DataCallback<User> dataCallback);

    void updateMonologue(String monologue, DataCallback<User> dataCallback);

    /**
     * Takes the number alone with no SMS code, unlike bindMobile.
     */
    void updateMobile(String mobile, DataCallback<User> dataCallback);

    void updateQq(String qq, DataCallback<User> dataCallback);

    void updateWeixin(String weixin, DataCallback<User> dataCallback);

    /**
     * 个人标签, 逗号分隔
     */
    void updatePersonalTags(String personalTags, DataCallback<User> dataCallback);

    /**
     * 隐私设置, "1" 隐藏 "0" 显示
     */
    void setHiddenGift(String hidden, DataCallback<User> dataCallback);

    /**
     * setHiddenRank, setHiddenDialogVideo and setHiddenContact take the same "1"/"0" flag as
     * setHiddenGift.
     */
    void setHiddenRank(String hidden, DataCallback<User> dataCallback);

    void setHiddenDialogVideo(String hidden, DataCallback<User> dataCallback);

    void setHiddenContact(String hidden, DataCallback<User> dataCallback);

    /**
     * 在线状态, 3 勿扰 0 正常
     */
    void updateOnlineStatus(int status, DataCallback<User> dataCallback);

    /**
     * 客户端状态, "1" 前台 "0" 后台
     */
    void updateStatus(String status, DataCallback<GeneralResultP> dataCallback);

    /**
     * 长连接(websocket)地址
     */
    void loadCometUrl(DataCallback<CometUrl> dataCallback);

    /**
     * 实名认证状态
     */
    void loadIdCard(DataCallback<UploadIdCard> dataCallback);

    /**
     * 上传手持身份证照片和本人照片
     */
    void uploadIdCard(String holdPath, String facePath, DataCallback<UploadIdCard> dataCallback);

    /**
     * 上传认证视频
     */
    void uploadVideoAuth(String path, DataCallback<User> dataCallback);

    /**
     * 提交主播认证审核
     */
    void submitAnchorAuth(DataCallback<User> dataCallback);

    /**
     * 相册(albums, album_num, max_album_num); userId 为空时是当前用户
     */
    void loadAlbums(String userId, DataCallback<User> dataCallback);

    /**
     * 上传本地图片到相册, 返回相册
     */
    void createAlbums(List<String> paths, DataCallback<User> dataCallback);

    /**
     * The picture is named by its image url, not an id, and the reply is a User, as with
     * createAlbums.
     */
    void deleteAlbum(String imageUrl, DataCallback<User> dataCallback);

    /**
     * 发布动态: contentType 为 image/normal 或 video/normal(无图片视频时为空), paths 为本地文件
     */
    void createFeed(String content, String contentType, List<String> paths, String city, DataCallback<Dynamic> dataCallback);

    /**
     * Answers with a GeneralResultP, not the Dynamic that createFeed returns.
     */
    void deleteFeed(String feedId, DataCallback<GeneralResultP> dataCallback);

    /**
     * 查看对方的联系方式: type 为 mobile/weixin/qq, confirm 为 "1" 时表示同意付费查看; 需要先开通(-401)或确认付费(-402)时由error说明
     */
    void updateRemark(String userId, String type, String confirm, DataCallback<User> dataCallback);
}
