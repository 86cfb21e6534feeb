package com.app.model.dao.bean;

import android.text.TextUtils;

import com.app.model.dao.UserDaoManager;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * A conversation in the chat list (table MCHAT_USER), one per other user. count is its number of
 * unread messages; tip tells whether they add to the total unread badge. The last* fields
 * describe the latest message (lastUid is its sender, lastTime in seconds).
 */
@Entity
public class MChatUser {
    @Id(autoincrement = true)
    private Long id;
    private String userId;
    private int count;
    private boolean tip;
    private String lastContent;
    private String lastContentType;
    private long lastSeq;
    private long lastTime;
    private String lastUid;
    private String lastAction;

    @Transient
    private MUser user;

    public MChatUser() {
    }

    public MChatUser(Long id, String userId, int count, boolean tip, String lastContent,
                     String lastContentType, long lastSeq, long lastTime, String lastUid, String lastAction) {
        this.id = id;
        this.userId = userId;
        this.count = count;
        this.tip = tip;
        this.lastContent = lastContent;
        this.lastContentType = lastContentType;
        this.lastSeq = lastSeq;
        this.lastTime = lastTime;
        this.lastUid = lastUid;
        this.lastAction = lastAction;
    }

    /**
     * The conversation a message opens, with that message as its latest and nothing unread.
     */
    public MChatUser(MChat chat) {
        this.userId = chat.getUserId();
        this.tip = true;
        this.lastContent = chat.getContent();
        this.lastContentType = chat.getContentType();
        this.lastSeq = chat.getSeq();
        this.lastTime = chat.getCreatedAt();
        this.lastUid = chat.getSenderId();
        this.lastAction = chat.getAction();
        this.user = chat.getUser();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The unread count as shown on the badge: "99+" above 99.
     */
    public String getShowCount() {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    public boolean isTip() {
        return tip;
    }

    public void setTip(boolean tip) {
        this.tip = tip;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public String getLastContentType() {
        return lastContentType;
    }

    public void setLastContentType(String lastContentType) {
        this.lastContentType = lastContentType;
    }

    public long getLastSeq() {
        return lastSeq;
    }

    public void setLastSeq(long lastSeq) {
        this.lastSeq = lastSeq;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getLastUid() {
        return lastUid;
    }

    public void setLastUid(String lastUid) {
        this.lastUid = lastUid;
    }

    public String getLastAction() {
        return lastAction;
    }

    public void setLastAction(String lastAction) {
        this.lastAction = lastAction;
    }

    /**
     * The other user read from the user table on every call, so a changed nickname or avatar
     * shows at once. Until the user is stored, the user known from the message is returned, or
     * one holding only the id.
     */
    public MUser getUserNoCache() {
        MUser dbUser = UserDaoManager.getInstance().getUserById(userId);
        if (dbUser != null) {
            user = dbUser;
        } else if (user == null) {
            user = new MUser(userId, null, null, 0);
        }
        return user;
    }

    public boolean isTextType() {
        return TextUtils.equals(MChat.TYPE_TEXT, lastContentType);
    }

    public boolean isTipType() {
        return TextUtils.equals(MChat.TYPE_TIP, lastContentType);
    }

    public boolean isImage() {
        return TextUtils.equals(MChat.TYPE_IMAGE, lastContentType);
    }

    public boolean isGift() {
        return TextUtils.equals(MChat.TYPE_GIFT, lastContentType);
    }

    public boolean isGiftFull() {
        return TextUtils.equals(MChat.TYPE_GIFT_FULL, lastContentType);
    }

    public boolean isDialogTip() {
        return TextUtils.equals(MChat.TYPE_DIALOG_TIP, lastContentType);
    }

    public boolean isTimeout() {
        return TextUtils.equals("timeout", lastAction);
    }
}
