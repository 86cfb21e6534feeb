/*
 * Represents one chat message in two forms. The first is a row of the local MCHAT table, which
 * MChatDao writes through the getters and reads back through the 24-argument constructor or the
 * setters. The second is an object built from a server Chat or from an uploaded image or
 * recording. The content-type constants drive the is* checks that classify a message, and
 * isSupport combines those checks. The transient fields live in memory only and never reach the
 * table.
 */
package com.app.model.dao.bean;

import android.text.TextUtils;

import com.app.model.protocol.bean.Audio;
import com.app.model.protocol.bean.Chat;
import com.app.model.protocol.bean.Gift;
import com.app.model.protocol.bean.Image;
import com.app.model.protocol.bean.User;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * A chat message as stored in the local database (table MCHAT). userId is the other party of the
 * conversation, whoever sent the message. id is the local row id; chatId is the server's id,
 * empty until the server accepted a message sent from here. createdAt is in seconds.
 * <p>
 * contentType: "text/normal", "image/normal", "audio/normal", "gift/..." (gift/normal,
 * gift/full), "dialog/tip" (a call record), "dialog/banner" (a call invitation), "notify/..."
 * (a notice with a title) and "tip" (a plain line, also used for types this version does not
 * know).
 * <p>
 * status: 1 sending, 2 sent or received, 3 failed.
 */
@Entity
public class MChat {
    /**
     * These are exact contentType values compared by the is* methods. Only TYPE_NOTIFY_PREFIX is
     * matched as a prefix, so any "notify/" subtype counts as a notice.
     */
    public static final String TYPE_TEXT = "text/normal";
    public static final String TYPE_IMAGE = "image/normal";
    public static final String TYPE_AUDIO = "audio/normal";
    public static final String TYPE_TIP = "tip";
    public static final String TYPE_GIFT = "gift/normal";
    public static final String TYPE_GIFT_FULL = "gift/full";
    public static final String TYPE_DIALOG_TIP = "dialog/tip";
    public static final String TYPE_DIALOG_BANNER = "dialog/banner";
    public static final String TYPE_NOTIFY_PREFIX = "notify/";

    /**
     * The id is null until the row is inserted. MChatDao.updateKeyAfterInsert then stores the row
     * id that autoincrement assigned.
     */
    @Id(autoincrement = true)
    private Long id;
    private String chatId;
    private String clientSeq;
    /**
     * The value is copied from the server Chat. Its column is NOT NULL, so a message built without
     * one is saved with 0.
     */
    private long seq;
    private String userId;
    /**
     * Only the server-Chat constructor sets this, to "u_" plus userId; for example, userId "42"
     * gives "u_42". The other short constructors leave it null.
     */
    private String groupId;
    private String senderId;
    private String receiverId;
    private String contentType;
    private String content;
    private String action;
    /**
     * Gift name, or the title of a notice.
     */
    private String name;
    /**
     * Number of gifts given.
     */
    private int number;
    private String redirectUrl;
    private String filePath;
    private String fileOssUrl;
    private String previewUrl;
    private String bigUrl;
    /**
     * "WxH" of an image.
     */
    private String size;
    /**
     * Seconds of an audio (milliseconds while a recording is handed to the sender).
     */
    private long duration;
    private int status;
    /**
     * Whether a received audio has been played.
     */
    private boolean play;
    /**
     * Only the full constructor sets this, so it stays 0 unless a setter or a stored row supplies
     * a value.
     */
    private int messageType;
    private long createdAt;

    /**
     * Transient fields are not columns, and MChatDao never binds or reads them. A row loaded from
     * the table therefore has user null, sendMessageId 0 and resend false, while refreshing an
     * existing object leaves these fields as they were.
     */
    @Transient
    private MUser user;
    /**
     * Local number of a message being sent from this screen.
     */
    @Transient
    private int sendMessageId;
    @Transient
    private boolean resend;

    /**
     * Leaves every field at its default: id null, numbers 0, strings null and play false.
     */
    public MChat() {
    }

    /**
     * The parameters take the columns in table order. MChatDao.readEntity passes cursor values by
     * position, so reordering either the parameters or the columns without the other silently
     * swaps values.
     */
    public MChat(Long id, String chatId, String clientSeq, long seq, String userId, String groupId,
                 String senderId, String receiverId, String contentType, String content, String action,
                 String name, int number, String redirectUrl, String filePath, String fileOssUrl,
                 String previewUrl, String bigUrl, String size, long duration, int status, boolean play,
                 int messageType, long createdAt) {
        this.id = id;
        this.chatId = chatId;
        this.clientSeq = clientSeq;
        this.seq = seq;
        this.userId = userId;
        this.groupId = groupId;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.contentType = contentType;
        this.content = content;
        this.action = action;
        this.name = name;
        this.number = number;
        this.redirectUrl = redirectUrl;
        this.filePath = filePath;
        this.fileOssUrl = fileOssUrl;
        this.previewUrl = previewUrl;
        this.bigUrl = bigUrl;
        this.size = size;
        this.duration = duration;
        this.status = status;
        this.play = play;
        this.messageType = messageType;
        this.createdAt = createdAt;
    }

    /**
     * An uploaded image to be sent.
     */
    public MChat(String contentType, String filePath, String size, String fileOssUrl) {
        // Only the four given fields are set. id stays null, and status and createdAt stay 0,
        // until the caller fills them.
        this.contentType = contentType;
        this.filePath = filePath;
        this.size = size;
        this.fileOssUrl = fileOssUrl;
    }

    /**
     * An uploaded recording to be sent; duration is in milliseconds.
     */
    public MChat(String contentType, long duration, String filePath, String fileOssUrl) {
        // Apart from the four given fields, everything stays at its default, as in the image form.
        this.contentType = contentType;
        this.duration = duration;
        this.filePath = filePath;
        this.fileOssUrl = fileOssUrl;
    }

    /**
     * A message received from the server. The other party is the receiver when the current user
     * sent it, else the sender.
     */
    public MChat(Chat chat, String currentUserId) {
        // Plain fields are copied first, and the image, audio and gift blocks below then overwrite
        // some of them. The later blocks win.
        this.chatId = chat.getId();
        this.clientSeq = chat.getClient_seq();
        this.seq = chat.getSeq();
        this.createdAt = chat.getCreated_at();
        this.contentType = chat.getContent_type();
        this.content = chat.getContent();
        this.action = chat.getAction();
        this.name = chat.getTitle();
        this.redirectUrl = chat.getRedirect_url();
        this.duration = chat.getDuration();
        User sender = chat.getSender();
        User receiver = chat.getReceiver();
        if (sender != null) {
            this.senderId = sender.getId();
        }
        if (receiver != null) {
            this.receiverId = receiver.getId();
        }
        // TextUtils.equals is null-safe and treats two nulls as equal. For example, with current
        // user "7", sender "7" picks the receiver as the other party, while sender "9" picks the
        // sender.
        User other = TextUtils.equals(senderId, currentUserId) ? receiver : sender;
        // When no other party is known, userId, groupId and user stay null.
        if (other != null) {
            this.userId = other.getId();
            this.groupId = "u_" + userId;
            this.user = new MUser(other);
        }
        Image image = chat.getImage();
        // An image replaces the top-level content and supplies both the preview and the big URL.
        if (image != null) {
            this.content = image.getContent();
            this.previewUrl = image.getPreview_url();
            this.bigUrl = image.getBig_url();
        }
        Audio audio = chat.getAudio();
        // An audio replaces content and puts its URL in filePath, the field a local recording uses
        // for its file.
        if (audio != null) {
            this.content = audio.getContent();
            this.filePath = audio.getAudio_url();
        }
        Gift gift = chat.getGift();
        // A gift replaces name, so when both are present the title copied from chat.getTitle()
        // above is overwritten. The gift's image URL goes to previewUrl.
        if (gift != null) {
            this.name = gift.getName();
            this.number = gift.getNum();
            this.previewUrl = gift.getImage_url();
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getClientSeq() {
        return clientSeq;
    }

    public void setClientSeq(String clientSeq) {
        this.clientSeq = clientSeq;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileOssUrl() {
        return fileOssUrl;
    }

    public void setFileOssUrl(String fileOssUrl) {
        this.fileOssUrl = fileOssUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getBigUrl() {
        return bigUrl;
    }

    public void setBigUrl(String bigUrl) {
        this.bigUrl = bigUrl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public MUser getUser() {
        return user;
    }

    public void setUser(MUser user) {
        this.user = user;
    }

    public int getSendMessageId() {
        return sendMessageId;
    }

    public void setSendMessageId(int sendMessageId) {
        this.sendMessageId = sendMessageId;
    }

    public boolean isResend() {
        return resend;
    }

    public void setResend(boolean resend) {
        this.resend = resend;
    }

    /**
     * Every is* check goes through TextUtils.equals, so a null contentType makes each of them
     * false without throwing.
     */
    public boolean isText() {
        return TextUtils.equals(TYPE_TEXT, contentType);
    }

    public boolean isImage() {
        return TextUtils.equals(TYPE_IMAGE, contentType);
    }

    public boolean isAudio() {
        return TextUtils.equals(TYPE_AUDIO, contentType);
    }

    public boolean isTip() {
        return TextUtils.equals(TYPE_TIP, contentType);
    }

    public boolean isGift() {
        // Both gift subtypes count. Any other "gift/..." value does not match here, so isSupport
        // rejects it.
        return TextUtils.equals(TYPE_GIFT, contentType) || TextUtils.equals(TYPE_GIFT_FULL, contentType);
    }

    public boolean isDialogTip() {
        return TextUtils.equals(TYPE_DIALOG_TIP, contentType);
    }

    public boolean isDialogBanner() {
        return TextUtils.equals(TYPE_DIALOG_BANNER, contentType);
    }

    public boolean isNotify() {
        // The null check is needed because startsWith would throw on null. For example,
        // "notify/system" matches, but "notify" without the slash does not.
        return contentType != null && contentType.startsWith(TYPE_NOTIFY_PREFIX);
    }

    /**
     * Whether this version can show the message.
     */
    public boolean isSupport() {
        // Returns false for a null contentType and for any value none of the checks recognise.
        return isText() || isImage() || isAudio() || isTip() || isGift() || isDialogTip()
                || isDialogBanner() || isNotify();
    }

    /**
     * A call record of a call nobody answered.
     */
    public boolean isTimeout() {
        // Checks action alone and ignores contentType, so a "timeout" action returns true whatever
        // the message type.
        return TextUtils.equals("timeout", action);
    }
}
