/*
 * Wraps the user, friend, feed, album, profile and account requests. Each method builds a URL with
 * RuntimeData.getURL, adds query parameters or form fields, and hands the request to the shared
 * HTTPCaller, which returns the parsed protocol object to a DataCallback. Login, register and
 * third-party login go through loginCallback, which stores the session id and user and starts the
 * session before the caller sees the result. isLogin and getUser read that stored state, and
 * logout clears it. Paged lists take a page object from the caller and ask it for the next page
 * number. The private helpers post, getUserPage, addField, addAvatar and updateProperty shape many
 * of the requests.
 */
package com.app.controller.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UserController;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 用户相关接口的实现,登录成功后保存会话(sid)和用户信息
 */
public class UserControllerImpl implements UserController {

    /**
     * This is created on the first getInstance call and then shared by every caller.
     */
    private static UserControllerImpl instance;

    public static UserControllerImpl getInstance() {
        if (instance == null) {
            instance = new UserControllerImpl();
        }
        return instance;
    }

    private UserControllerImpl() {
    }

    @Override
    public void fetchGeneralResult(final DataCallback<GeneralResultP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/devices/active");
        // The post carries no form fields, only the URL.
        HTTPCaller.Instance().post(GeneralResultP.class, url, null, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP obj) {
                // Only a non-null result without an error sets the activation flag. The caller's
                // callback runs in every case, including a null result, so it must handle null.
                if (obj != null && obj.isErrorNone()) {
                    RuntimeData.getInstance().setAct(true);
                }
                dataCallback.dataCallback(obj);
            }
        });
    }

    @Override
    public void fetchUrlList(DataCallback<ProtocolUrlListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/protocol_urls");
        HTTPCaller.Instance().get(ProtocolUrlListP.class, url, dataCallback);
    }

    /**
     * The caller's callback is wrapped by loginCallback, so a successful third-party sign-in
     * stores the session exactly like a mobile login.
     */
    @Override
    public void thirdLogin(ThirdLogin thirdLogin, DataCallback<User> dataCallback) {
        // the same request as binding: without a session the server signs the account in
        bindThird(thirdLogin, loginCallback(dataCallback));
    }

    /**
     * 登录成功时保存会话和用户并开始会话(推送、聊天消息),再把结果交给调用者
     */
    private DataCallback<User> loginCallback(final DataCallback<User> dataCallback) {
        return new DataCallback<User>() {
            @Override
            public void dataCallback(User user) {
                // On success the sid is stored first, then the user and the login flag, and
                // initSession runs last, after all stored state is in place. A failed or null
                // response leaves the previously stored sid and user untouched.
                if (user != null && user.isErrorNone()) {
                    RuntimeData.getInstance().setSid(user.getSid());
                    BaseRuntimeData.getInstance().setUser(user);
                    BaseRuntimeData.getInstance().setLoginStatus(true);
                    AppController.getInstance().getFunctionRouter().initSession();
                }
                // The caller always receives the raw response, whether it is a success, an error
                // or null.
                dataCallback.dataCallback(user);
            }
        };
    }

    @Override
    public boolean isLogin() {
        // Login state depends only on the stored sid. A null or empty sid means logged out, which
        // is exactly what logout produces by setting it to "".
        return !TextUtils.isEmpty(RuntimeData.getInstance().getSid());
    }

    @Override
    public User getUser() {
        // Returns null when no sid is stored, even if BaseRuntimeData still holds a user object
        // from an earlier session.
        return isLogin() ? BaseRuntimeData.getInstance().getUser() : null;
    }

    @Override
    public void load(boolean showError, final DataCallback<Boolean> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/profile");
        HTTPCaller.Instance().get(User.class, url, new DataCallback<User>() {
            @Override
            public void dataCallback(User user) {
                // The profile response is reduced to a boolean. It is true only for a non-null
                // user without an error, and that is also the only case that replaces the stored
                // user.
                boolean ok = user != null && user.isErrorNone();
                if (ok) {
                    BaseRuntimeData.getInstance().setUser(user);
                }
                dataCallback.dataCallback(ok);
            }
        });
    }

    @Override
    public void uploadCid(String cid, DataCallback<GeneralResultP> dataCallback) {
        post("/api/users/push_token", GeneralResultP.class, dataCallback, "cid", cid);
    }

    @Override
    public void logout(DataCallback<GeneralResultP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/logout");
        // The local sid and login flag are cleared unconditionally once the request is issued. The
        // app is therefore logged out locally whatever the server answers, and the callback only
        // reports the server's result.
        HTTPCaller.Instance().post(GeneralResultP.class, url, null, dataCallback);
        RuntimeData.getInstance().setSid("");
        BaseRuntimeData.getInstance().setLoginStatus(false);
    }

    /**
     * Posts the fields given as name, value, name, value ... to the path.
     */
    private <T> void post(String path, Class<T> clz, DataCallback<T> dataCallback, String... namesAndValues) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // The arguments are read in pairs: ("mobile", m, "code", c) becomes mobile=m and code=c.
        // An odd number of arguments makes namesAndValues[i + 1] throw
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            nvps.add(new NameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        // This uses the post overload without the cancel flag, unlike updateProperties and
        // updateProperty, which pass false.
        HTTPCaller.Instance().post(clz, RuntimeData.getInstance().getURL(path), nvps, dataCallback);
    }

    private void getUserPage(String path, String query, UserListP userListP, DataCallback<UserListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL(path);
        // The query must be empty or end with "&", because "page=" is appended directly after it.
        // With "follow_type=1&" the URL ends "?follow_type=1&page=N", and with "" it ends
        // "?page=N". N is whatever the list object returns from its users loaded so far.
        url = url + "?" + query + "page=" + userListP.nextPage(userListP.getUsers());
        HTTPCaller.Instance().get(UserListP.class, url, dataCallback);
    }

    @Override
    public void loadUsers(UserListP userListP, DataCallback<UserListP> dataCallback) {
        // The follow type is inserted as given and closed with "&" to fit getUserPage's query
        // rule.
        getUserPage("/api/friends", "follow_type=" + userListP.getFollowType() + "&", userListP, dataCallback);
    }

    @Override
    public void followUser(String userId, DataCallback<GeneralResultP> dataCallback) {
        post("/api/friends/follow", GeneralResultP.class, dataCallback, "user_id", userId);
    }

    @Override
    public void unfollowUser(String userId, DataCallback<GeneralResultP> dataCallback) {
        post("/api/friends/unfollow", GeneralResultP.class, dataCallback, "user_id", userId);
    }

    @Override
    public void blackUser(String userId, DataCallback<GeneralResultP> dataCallback) {
        post("/api/friends/black", GeneralResultP.class, dataCallback, "user_id", userId);
    }

    @Override
    public void unblackUser(String userId, DataCallback<GeneralResultP> dataCallback) {
        post("/api/friends/unblack", GeneralResultP.class, dataCallback, "user_id", userId);
    }

    @Override
    public void loadBlacks(UserListP userListP, DataCallback<UserListP> dataCallback) {
        getUserPage("/api/friends/blacks", "", userListP, dataCallback);
    }

    @Override
    public void loadRecommendUsers(UserListP userListP, DataCallback<UserListP> dataCallback) {
        getUserPage("/api/users/recommend", "", userListP, dataCallback);
    }

    @Override
    public void loadNewestUsers(UserListP userListP, DataCallback<UserListP> dataCallback) {
        getUserPage("/api/users/newest", "", userListP, dataCallback);
    }

    @Override
    public void searchUsers(String keyword, UserListP userListP, DataCallback<UserListP> dataCallback) {
        // The keyword is URL-encoded before it joins the query, so spaces or "&" typed by the user
        // stay inside the keyword value.
        getUserPage("/api/users/search", "keyword=" + Uri.encode(keyword) + "&", userListP, dataCallback);
    }

    @Override
    public void loadRadarUsers(DataCallback<UserListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/radar");
        // The radar list is fetched as one request, without a page number.
        HTTPCaller.Instance().get(UserListP.class, url, dataCallback);
    }

    @Override
    public void loadVisitors(UserListP userListP, DataCallback<UserListP> dataCallback) {
        getUserPage("/api/users/visitors", "", userListP, dataCallback);
    }

    @Override
    public void loadBanners(DataCallback<BannerListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/banners");
        // the two Home tabs ask at once: neither call cancels the other
        HTTPCaller.Instance().get(BannerListP.class, url, dataCallback, false);
    }

    @Override
    public void loadFeeds(String userId, DynamicListP dynamicListP, DataCallback<DynamicListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/feeds");
        // The user id is encoded. The page number comes from the feeds already held by the passed
        // list object.
        url = url + "?user_id=" + Uri.encode(userId) + "&page=" + dynamicListP.nextPage(dynamicListP.getFeeds());
        HTTPCaller.Instance().get(DynamicListP.class, url, dataCallback);
    }

    @Override
    public void loadVideos(String userId, DynamicListP dynamicListP, DataCallback<DynamicListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/videos");
        // Videos are paged from the same getFeeds list as loadFeeds, since both parse into
        // DynamicListP.
        url = url + "?user_id=" + Uri.encode(userId) + "&page=" + dynamicListP.nextPage(dynamicListP.getFeeds());
        HTTPCaller.Instance().get(DynamicListP.class, url, dataCallback);
    }

    @Override
    public void likeFeed(String feedId, DataCallback<Like> dataCallback) {
        post("/api/feeds/like", Like.class, dataCallback, "id", feedId);
    }

    @Override
    public void unlikeFeed(String feedId, DataCallback<Like> dataCallback) {
        post("/api/feeds/unlike", Like.class, dataCallback, "id", feedId);
    }

    @Override
    public void playFeed(String feedId, DataCallback<Play> dataCallback) {
        post("/api/feeds/play", Play.class, dataCallback, "id", feedId);
    }

    @Override
    public void loadUser(DataCallback<User> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/diamond_profit");
        // Despite the method name, this calls the diamond profit endpoint and parses the answer
        // into a User.
        HTTPCaller.Instance().get(User.class, url, dataCallback);
    }

    @Override
    public void loadDiamondHistory(com.app.model.protocol.DiamondHistoryListP page, DataCallback<com.app.model.protocol.DiamondHistoryListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/diamond_profit_histories");
        // Year and month are taken from the page object as given. The page number is derived from
        // the histories it already holds.
        url = url + "?year=" + page.getYear() + "&month=" + page.getMonth() + "&page=" + page.nextPage(page.getHistories());
        HTTPCaller.Instance().get(com.app.model.protocol.DiamondHistoryListP.class, url, dataCallback);
    }

    @Override
    public void withdraw(String alipayAccount, String realName, String amount, DataCallback<GeneralResultP> dataCallback) {
        // All three values are sent as form fields through the pairwise post helper, in this
        // order.
        post("/api/users/withdraw", GeneralResultP.class, dataCallback,
                "alipay_account", alipayAccount, "real_name", realName, "amount", amount);
    }

    @Override
    public void loadWithdrawHistories(com.app.model.protocol.WithdrawHistoryListP page, DataCallback<com.app.model.protocol.WithdrawHistoryListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/withdraw_histories");
        url = url + "?year=" + page.getYear() + "&month=" + page.getMonth() + "&page=" + page.nextPage(page.getHistories());
        HTTPCaller.Instance().get(com.app.model.protocol.WithdrawHistoryListP.class, url, dataCallback);
    }

    @Override
    public void loadProperties(DataCallback<com.app.model.protocol.bean.Property> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/properties");
        HTTPCaller.Instance().get(com.app.model.protocol.bean.Property.class, url, dataCallback);
    }

    @Override
    public void loadPrices(String key, DataCallback<com.app.model.protocol.UserOptionListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/price");
        // The key is encoded before it is appended as the only query parameter.
        HTTPCaller.Instance().get(com.app.model.protocol.UserOptionListP.class, url + "?key=" + Uri.encode(key), dataCallback);
    }

    @Override
    public void updateProperties(String dialogPrice, String chatPrice, int onlyVipChat, int receiveOnlineNotify, int chatAssistant, DataCallback<GeneralResultP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/update_properties");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // An empty string or -1 means "leave unchanged", and that field is left out. For example,
        // dialogPrice "", chatPrice "10", onlyVipChat 1 and -1 for the others sends only
        // chat_price_diamond=10 and only_vip_chat=1. A 0 is still sent. If every argument is
        // omitted, the post goes out with an empty field list.
        if (!TextUtils.isEmpty(dialogPrice)) {
            nvps.add(new NameValuePair("dialog_price_diamond_per_minute", dialogPrice));
        }
        if (!TextUtils.isEmpty(chatPrice)) {
            nvps.add(new NameValuePair("chat_price_diamond", chatPrice));
        }
        if (onlyVipChat != -1) {
            nvps.add(new NameValuePair("only_vip_chat", "" + onlyVipChat));
        }
        if (receiveOnlineNotify != -1) {
            nvps.add(new NameValuePair("receive_online_notify", "" + receiveOnlineNotify));
        }
        if (chatAssistant != -1) {
            nvps.add(new NameValuePair("chat_assistant", "" + chatAssistant));
        }
        // Not cancelable: switches changed one after the other each send their own request.
        HTTPCaller.Instance().post(GeneralResultP.class, url, nvps, dataCallback, false);
    }

    @Override
    public void login(String mobile, String password, String countryCode, DataCallback<User> dataCallback) {
        // Wrapping the callback with loginCallback is what stores the sid and user on success.
        // Plain post callers get no such side effect.
        post("/api/users/login", User.class, loginCallback(dataCallback),
                "mobile", mobile, "password", password, "country_code", countryCode);
    }

    @Override
    public void register(String mobile, String code, String password, DataCallback<User> dataCallback) {
        // A successful registration is treated as a login and stores the session the same way.
        post("/api/users/register", User.class, loginCallback(dataCallback),
                "mobile", mobile, "code", code, "password", password);
    }

    @Override
    public void sendAuthCode(String mobile, DataCallback<GeneralResultP> dataCallback) {
        post("/api/users/send_auth_code", GeneralResultP.class, dataCallback, "mobile", mobile);
    }

    @Override
    public void resetPassword(String mobile, String code, String password, DataCallback<GeneralResultP> dataCallback) {
        post("/api/users/reset_password", GeneralResultP.class, dataCallback,
                "mobile", mobile, "code", code, "password", password);
    }

    @Override
    public void bindMobile(String mobile, String code, DataCallback<User> dataCallback) {
        // The caller's callback is used directly, so the returned user is not written to the
        // stored user here.
        post("/api/users/bind_mobile", User.class, dataCallback, "mobile", mobile, "code", code);
    }

    @Override
    public void bindThird(ThirdLogin thirdLogin, DataCallback<User> dataCallback) {
        // same endpoint as thirdLogin: with a session the server binds the account to that user
        post("/api/users/third_auth", User.class, dataCallback, "third_type_name", thirdLogin.getThird_type_name(),
                "appid", thirdLogin.getAppid(), "access_token", thirdLogin.getAccess_token(), "openid", thirdLogin.getOpenid());
    }

    /**
     * Only a request with an empty userId, which is the own profile, replaces the stored user on
     * success. Profiles of other users pass straight to the caller. The id is encoded into the
     * query.
     */
    @Override
    public void getUserInfo(final String userId, final DataCallback<User> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/profile");
        url = url + "?user_id=" + Uri.encode(userId);
        HTTPCaller.Instance().get(User.class, url, new DataCallback<User>() {
            @Override
            public void dataCallback(User user) {
                if (TextUtils.isEmpty(userId) && user != null && user.isErrorNone()) {
                    BaseRuntimeData.getInstance().setUser(user);
                }
                dataCallback.dataCallback(user);
            }
        }, false); // screens load other users' profiles beside the own one: none cancels another
    }

    @Override
    public void updateUser(String sex, String nickname, String age, String avatar, String provinceId, String cityId, DataCallback<User> dataCallback) {
        // Both update methods send multipart data through postFile. Empty text fields are dropped
        // by addField, and the avatar is placed by addAvatar as either a URL field or a file part.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        addField(nvps, "sex", sex);
        addField(nvps, "nickname", nickname);
        addField(nvps, "age", age);
        addAvatar(nvps, avatar);
        addField(nvps, "province_id", provinceId);
        addField(nvps, "city_id", cityId);
        String url = RuntimeData.getInstance().getURL("/api/users/update");
        HTTPCaller.Instance().postFile(User.class, url, nvps, dataCallback);
    }

    @Override
    public void updateProfile(String age, String avatar, String provinceId, String cityId, String height, String marriage, String occupation, DataCallback<User> dataCallback) {
        // This posts to the same update endpoint as updateUser, with a different set of optional
        // fields. Any field left empty is not sent and so stays unchanged in this request.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        addField(nvps, "age", age);
        addAvatar(nvps, avatar);
        addField(nvps, "province_id", provinceId);
        addField(nvps, "city_id", cityId);
        addField(nvps, "height", height);
        addField(nvps, "marriage", marriage);
        addField(nvps, "occupation", occupation);
        String url = RuntimeData.getInstance().getURL("/api/users/update");
        HTTPCaller.Instance().postFile(User.class, url, nvps, dataCallback);
    }

    /**
     * multipart 表单不能带空值, 空字段不提交
     */
    private void addField(List<NameValuePair> nvps, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            nvps.add(new NameValuePair(name, value));
        }
    }

    /**
     * 网络地址原样提交, 本地图片作为文件上传
     */
    private void addAvatar(List<NameValuePair> nvps, String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            return;
        }
        if (avatar.startsWith("http")) {
            nvps.add(new NameValuePair("avatar_url", avatar));
        } else {
            nvps.add(new NameValuePair("upload_file", avatar, true));
        }
    }

    @Override
    public void getUserOptions(String type, DataCallback<UserOptionListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/options");
        // The option type is encoded into the only query parameter.
        url = url + "?type=" + Uri.encode(type);
        HTTPCaller.Instance().get(UserOptionListP.class, url, dataCallback);
    }

    /**
     * 修改一项个人属性; the next update does not cancel this one (switches may be tapped in a row)
     */
    private void updateProperty(String name, String value, DataCallback<User> dataCallback) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Unlike addField, the value is sent even when empty, so updateMonologue("") posts
        // monologue with an empty value. The response parses into a User, while updateProperties
        // parses the same endpoint into GeneralResultP.
        nvps.add(new NameValuePair(name, value));
        HTTPCaller.Instance().post(User.class, RuntimeData.getInstance().getURL("/api/users/update_properties"), nvps, dataCallback, false);
    }

    @Override
    public void updateNickname(String nickname, DataCallback<User> dataCallback) {
        updateProperty("nickname", nickname, dataCallback);
    }

    @Override
    public void updateMonologue(String monologue, DataCallback<User> dataCallback) {
        updateProperty("monologue", monologue, dataCallback);
    }

    @Override
    public void updateMobile(String mobile, DataCallback<User> dataCallback) {
        updateProperty("mobile", mobile, dataCallback);
    }

    @Override
    public void updateQq(String qq, DataCallback<User> dataCallback) {
        updateProperty("qq", qq, dataCallback);
    }

    @Override
    public void updateWeixin(String weixin, DataCallback<User> dataCallback) {
        updateProperty("weixin", weixin, dataCallback);
    }

    @Override
    public void updatePersonalTags(String personalTags, DataCallback<User> dataCallback) {
        updateProperty("personal_tags", personalTags, dataCallback);
    }

    @Override
    public void setHiddenGift(String hidden, DataCallback<User> dataCallback) {
        updateProperty("hidden_gift", hidden, dataCallback);
    }

    @Override
    public void setHiddenRank(String hidden, DataCallback<User> dataCallback) {
        updateProperty("hidden_rank", hidden, dataCallback);
    }

    @Override
    public void setHiddenDialogVideo(String hidden, DataCallback<User> dataCallback) {
        updateProperty("hidden_dialog_video", hidden, dataCallback);
    }

    @Override
    public void setHiddenContact(String hidden, DataCallback<User> dataCallback) {
        updateProperty("hidden_contact", hidden, dataCallback);
    }

    @Override
    public void updateOnlineStatus(int status, DataCallback<User> dataCallback) {
        // The status number is sent as text, so status 1 is posted as "1".
        updateProperty("online_status", String.valueOf(status), dataCallback);
    }

    @Override
    public void updateStatus(String status, DataCallback<GeneralResultP> dataCallback) {
        // This is a separate endpoint from online_status. It goes through the plain post helper,
        // so a repeated call uses the default cancel behaviour.
        post("/api/users/client_status", GeneralResultP.class, dataCallback, "status", status);
    }

    @Override
    public void loadCometUrl(DataCallback<CometUrl> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/icomets");
        HTTPCaller.Instance().get(CometUrl.class, url, dataCallback);
    }

    @Override
    public void loadIdCard(DataCallback<UploadIdCard> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/id_card");
        HTTPCaller.Instance().get(UploadIdCard.class, url, dataCallback);
    }

    @Override
    public void uploadIdCard(String holdPath, String facePath, DataCallback<UploadIdCard> dataCallback) {
        // The same path serves both loadIdCard's GET and this upload. Both images are attached as
        // file parts with no check for empty paths.
        String url = RuntimeData.getInstance().getURL("/api/users/id_card");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("hold_image", holdPath, true));
        nvps.add(new NameValuePair("face_image", facePath, true));
        HTTPCaller.Instance().postFile(UploadIdCard.class, url, nvps, dataCallback);
    }

    @Override
    public void uploadVideoAuth(String path, DataCallback<User> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/video_auth");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("upload_file", path, true));
        HTTPCaller.Instance().postFile(User.class, url, nvps, dataCallback);
    }

    @Override
    public void submitAnchorAuth(DataCallback<User> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/anchor_auth");
        // The authentication request is submitted with no form fields.
        HTTPCaller.Instance().post(User.class, url, null, dataCallback);
    }

    @Override
    public void loadAlbums(String userId, DataCallback<User> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/albums");
        // The user id is encoded. The album data parses into a User.
        url = url + "?user_id=" + Uri.encode(userId);
        HTTPCaller.Instance().get(User.class, url, dataCallback);
    }

    @Override
    public void createAlbums(List<String> paths, DataCallback<User> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/albums/create");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        for (int i = 0; i < paths.size(); i++) {
            // Parts are named upload_file0, upload_file1 and so on, in list order. An empty list
            // posts no parts, and a null list throws NullPointerException at paths.size().
            nvps.add(new NameValuePair("upload_file" + i, paths.get(i), true));
        }
        HTTPCaller.Instance().postFile(User.class, url, nvps, dataCallback);
    }

    @Override
    public void deleteAlbum(String imageUrl, DataCallback<User> dataCallback) {
        post("/api/albums/delete", User.class, dataCallback, "image_url", imageUrl);
    }

    @Override
    public void createFeed(String content, String contentType, List<String> paths, String city, DataCallback<Dynamic> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/feeds/create");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Empty text fields are omitted. The files follow as numbered parts, just as in
        // createAlbums, so paths must not be null.
        addField(nvps, "content", content);
        addField(nvps, "content_type", contentType);
        addField(nvps, "city", city);
        for (int i = 0; i < paths.size(); i++) {
            nvps.add(new NameValuePair("upload_file" + i, paths.get(i), true));
        }
        HTTPCaller.Instance().postFile(Dynamic.class, url, nvps, dataCallback);
    }

    @Override
    public void deleteFeed(String feedId, DataCallback<GeneralResultP> dataCallback) {
        post("/api/feeds/delete", GeneralResultP.class, dataCallback, "id", feedId);
    }

    @Override
    public void updateRemark(String userId, String type, String confirm, DataCallback<User> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/users/contact");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("user_id", userId));
        nvps.add(new NameValuePair("type", type));
        // The user id and type are always sent. The confirm field is added only when it is
        // non-empty.
        if (!TextUtils.isEmpty(confirm)) {
            nvps.add(new NameValuePair("confirm", confirm));
        }
        HTTPCaller.Instance().post(User.class, url, nvps, dataCallback);
    }
}
