/*
 * Keeps the logged-in user, a config object and an auth flag in one shared instance, and mirrors
 * the user's fields into PrefsHelper so they outlast the process. setUser writes the fields to
 * preferences under fixed string keys, and initUserInfo reads the same keys back into the cached
 * User, so a key renamed in one method must be renamed in the other. setLoginStatus(true) opens
 * the per-user database keyed by the stored user id. setLoginStatus(false) logs out through
 * DaoManager and blanks that id. getUser and getConfigData never return null, because each creates
 * an empty object on first use.
 */
package com.app.model;

import android.text.TextUtils;

import com.app.model.dao.DaoManager;
import com.app.model.dao.bean.SysConfigB;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.UserItem;
import com.app.util.LogTags;
import com.app.util.Logger;
import com.app.util.PrefsHelper;

import java.util.List;

public class BaseRuntimeData extends RuntimeData {

    /**
     * User
     */
    private User user = null;

    /**
     * Held only in memory and never written to preferences, so it is false in each new process
     * until setAuthVersion runs.
     */
    private boolean isAuthVersion;

    /**
     * 配置信息
     */
    private SysConfigB configData = null;

    /**
     * Share Preferences
     */
    private PrefsHelper sp = PrefsHelper.getInstance();

    private static BaseRuntimeData _instance = null;

    /**
     * Created on the first call and reused afterwards; nothing is loaded from preferences until
     * initUserInfo is called.
     */
    public static BaseRuntimeData getInstance() {
        if (_instance == null) {
            _instance = new BaseRuntimeData();
        }
        return _instance;
    }

    /**
     * 设置用户信息
     *
     * @param user 用户信息
     */
    public void setUser(User user) {
        // user must be non-null because its getters run right away. This same object becomes the
        // cached user, so later edits made through getUser change it too.
        this.user = user;

        String userId = this.user.getId();
        String userName = this.user.getNickname();
        String userImg = this.user.getAvatar_url();
        String age = this.user.getAge();
        String city = this.user.getCity_name();
        String height = this.user.getHeight();
        String marriage = this.user.getMarriage();
        String occupation = this.user.getOccupation();
        String personalTags = this.user.getPersonal_tags();
        boolean vip = this.user.isVip();
        long vipExpireAt = user.getVip_expire_at();
        int userType = user.getUser_type();
        int anchorAuth = user.getAnchor_auth();
        int videoAuth = user.getVideo_auth();
        String authedMobile = user.getAuthed_mobile();
        int maxAlbumNum = user.getMax_album_num();
        Logger.log(LogTags.TAG, "USER_ID:"+ this.user.getId());
        // These keys must match the ones initUserInfo reads. Monologue is written only by
        // setMonologue, and the mobile number is never written.
        sp.put(CoreConst.USER_ID, userId);
        sp.put("nickname", userName);
        sp.put("avatar_url", userImg);
        sp.put("age", age);
        sp.put("city", city);
        sp.put("height", height);
        sp.put("marriage", marriage);
        sp.put("occupation", occupation);
        sp.put("personal_tags", personalTags);
        sp.put("vip", vip);
        sp.put("vip_expire_at", vipExpireAt);
        sp.put("max_album_num", maxAlbumNum);
        sp.put("user_type", userType);
        sp.put("anchor_auth", anchorAuth);
        sp.put("authed_mobile", authedMobile);
        sp.put("video_auth", videoAuth);

        List<UserItem> balances = user.getBalances();
        // Each balance flagged as diamond overwrites the stored amount, so if two such entries
        // exist, the later one wins. A null or empty list leaves the previously stored diamonds
        // unchanged.
        if (balances != null && balances.size() > 0) {
            for (UserItem item : balances) {
                if(item.isDiamond()){
                    this.user.setDiamond(item.getAmount());
                    sp.put("diamonds", item.getAmount());
                }
            }
        }

        int sex = user.getSex();
        sp.put("", sex);
    }

    public String getLoginUserName() {
        return sp.getString("login_user_name");
    }

    public String getLoginAccountType() {
        // Returns "mobile" when no account type has been stored.
        return sp.getString("login_account_type", "mobile");
    }

    public void setPersonalTags(String personalTags) {
        sp.put("personal_tags", personalTags);
        // Goes through getUser, so it also works before setUser; in that case it updates the empty
        // placeholder User.
        getUser().setPersonal_tags(personalTags);
    }

    @Override
    public void setLoginStatus(boolean isLogin) {
        Logger.log(CoreConst.ANSEN, "BaseRuntimeData 登录状态:" + isLogin);
        if (isLogin) {
            openDB();
        } else {
            // Blanking the stored id makes any later openDB call skip the open until setUser
            // stores a new id.
            DaoManager.getInstance().logout();
            sp.put(CoreConst.USER_ID, "");
        }
    }

    public void openDB() {
        String userId = sp.getString(CoreConst.USER_ID);
        Logger.log(CoreConst.ANSEN, "BaseRuntimeData openDB");
        // The database opens only when an id is stored, so on a fresh login setUser must run
        // before setLoginStatus(true).
        if(!TextUtils.isEmpty(userId)) DaoManager.getInstance().open(RuntimeData.getInstance().getContext(), userId);
    }

    /**
     * 初始化用户信息
     *
     */
    public void initUserInfo() {
        // Fills whatever getUser returns, creating a User if none is cached. Keys that were never
        // written yield whatever PrefsHelper returns for a missing key.
        User user = getUser();
        user.setId(sp.getString(CoreConst.USER_ID));
        user.setNickname(sp.getString("nickname"));
        user.setAvatar_url(sp.getString("avatar_url"));
        user.setMonologue(sp.getString("monologue"));
        user.setHeight(sp.getString("height"));
        user.setMarriage(sp.getString("marriage"));
        user.setOccupation(sp.getString("occupation"));
        user.setPersonal_tags(sp.getString("personal_tags"));
        user.setAge(sp.getString("age"));
        user.setCity_name(sp.getString("city"));
        user.setVip(sp.getBoolean("vip"));
        user.setVip_expire_at(sp.getLong("vip_expire_at"));
        user.setMax_album_num(sp.getInt("max_album_num"));
        user.setDiamond(sp.getString("diamonds"));
        user.setSex(sp.getInt(""));
        user.setUser_type(sp.getInt("user_type"));
        user.setAnchor_auth(sp.getInt("anchor_auth"));
        user.setAuthed_mobile(sp.getString("authed_mobile"));
        user.setVideo_auth(sp.getInt("video_auth"));
    }

    public void setNickname(String nickname) {
        sp.put("nickname", nickname);
        // Updates both the stored value and the cached user, so the current session and the next
        // restart agree.
        user.setNickname(nickname);
    }

    public void setMonologue(String monologue) {
        sp.put("monologue", monologue);
        user.setMonologue(monologue);
    }

    public void setPhoneNumber(String phoneNumber) {
        // Only the in-memory user changes. The number is not saved, so initUserInfo cannot restore
        // it.
        user.setMobile(phoneNumber);
    }

    public SysConfigB getConfigData() {
        // Returns a blank SysConfigB on first use instead of null, and keeps that instance for
        // later calls.
        if (configData == null) {
            if (configData == null) {
                configData = new SysConfigB();
            }
        }
        return configData;
    }

    public User getUser() {
        // Creates an empty User on first use, so callers such as setPersonalTags and initUserInfo
        // always get an object.
        if (user == null) {
            user = new User();
        }
        return user;
    }

    public boolean isAuthVersion() {
        return isAuthVersion;
    }
    public void setAuthVersion(boolean isAuthVersion) {
        this.isAuthVersion = isAuthVersion;
    }



}
