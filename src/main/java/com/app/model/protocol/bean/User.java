/*
 * Profile model for one user, filled through setters and read through getters. Most members are
 * plain accessors; a few derive values: getPersonalTagList splits the comma-joined tag string,
 * getMonologue never returns null, getRealAlbumNumber counts albums by their file_auth flag, and
 * getLevel picks fortune or charm level by sex. A second constructor builds a partial user from a
 * stored MUser.
 */
package com.app.model.protocol.bean;

import android.text.TextUtils;

import com.app.model.dao.bean.MUser;
import com.app.model.protocol.BaseProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class User extends BaseProtocol {
    /**
     * id and uid are separate strings; the MUser constructor fills id only, leaving uid null.
     */
    private String id;
    private String uid;
    private String nickname;
    private String mobile;
    /**
     * sex is an int and feeds getLevel: only the value 1 selects fortune_level.
     */
    private int sex;
    /**
     * age is a string, like height, diamond, distance and cny_amount, so numeric use needs parsing
     * first; diamond_amount and the counters are ints.
     */
    private String age;
    private String province_id;
    private String province_name;
    private String city_id;
    /**
     * Defaults to the empty string, so getCity_name returns "" rather than null until a setter
     * stores something else.
     */
    private String city_name = "";
    private String avatar_url;
    /**
     * Numeric status code; online_status_text holds the separate display text, and nothing here
     * keeps the two in step.
     */
    private int online_status;
    private String online_status_text;
    /**
     * only_vip_chat is an int flag, not a boolean, and its getter returns it unchanged.
     */
    private int only_vip_chat;
    private List<String> personal_tag_options; // 个人标签选项列表
    /**
     * Stored as one comma-joined string; getPersonalTagList splits it.
     */
    private String personal_tags; // 个人标签
    private String monologue; // 心情独白
    private boolean hidden_gift; // 礼物墙隐藏设置
    private boolean hidden_rank; // 榜单隐藏设置
    private boolean hidden_contact; // 联系方式隐藏
    private boolean hidden_dialog_video; // 视频播放控制
    private String height;
    private String marriage; // 婚姻情况
    private String occupation; // 职业
    private boolean vip;
    /**
     * Stored as a long, 0 until set; isVip reads the separate vip flag and does not consult this
     * value.
     */
    private long vip_expire_at;
    private String diamond; // 余额
    private int charm;
    private int fortune;
    private int follower_num; // 被关注数
    private int follow_num;
    private int friend_num; // 好友数目
    /**
     * Starts true, so a user built with either constructor reports following until set otherwise.
     */
    private boolean following = true; // 是否关注
    private String cover_url;
    private String cover_video_url;
    private String cover_video_image_url;
    private String next_step;
    private String distance;
    /**
     * Album list as received; album_num and max_album_num are separate counts, while
     * getRealAlbumNumber counts entries from this list.
     */
    private List<Album> albums;
    private int anchor_auth;
    /**
     * Monthly figures are ints as sent; nothing here derives one from the other.
     */
    private int current_month_diamond;
    private int current_month_withdraw_diamond;
    private int album_num;
    private int max_album_num;
    private String weixin_nickname; // 微信昵称
    private String weixin;
    private String qq;
    /**
     * idcard_auth and video_auth are int codes, each paired with a text field that is set
     * separately.
     */
    private int idcard_auth; // 身份认证
    private String idcard_auth_text; // 身份认证文本
    private String authed_mobile; // 实名认证过的手机号
    /**
     * charm_level and fortune_level are both read by getLevel.
     */
    private int charm_level; // 魅力等级
    private int rank_value;// 排名值
    private int fortune_level; // 财富等级
    private int visitor_num;// 访客数
    private int video_auth;
    private int chat_price_diamond; // 小额话单
    private int dialog_price_diamond_per_minute; // 语音话单
    private String video_url;
    private String video_auth_text;
    private boolean is_profile_complete;
    private String view_contact_description;
    private boolean can_view_contact;
    private int user_type; // 用户类型
    private List<Gift> user_gifts; // 送过的礼物
    /**
     * Starts at 1, not 0, for both constructors.
     */
    private int form = 1;
    private boolean blacking; // 我拉黑的人
    private boolean blacked; // 黑我的人
    /**
     * balances holds UserItem entries; diamond_amount and cny_amount are separate fields, not
     * totals computed from this list.
     */
    private List<UserItem> balances;
    private int diamond_amount;
    private String cny_amount;
    /**
     * read_at, visit_at and follow_at are longs that stay 0 until set.
     */
    private long read_at;
    private long visit_at;
    private long follow_at;

    /**
     * Leaves every field at its default, e.g. city_name empty, following true, form 1.
     */
    public User() {
    }

    /**
     * Copies only id, nickname, avatar_url and sex from muser; everything else keeps its default,
     * as with the empty constructor. muser must be non-null, or this throws NullPointerException.
     */
    public User(MUser muser) {
        this.id = muser.getId();
        this.nickname = muser.getNickname();
        this.avatar_url = muser.getAvatar_url();
        this.sex = muser.getSex();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getSex() {
        // Returns the raw int; getLevel is the only method here that interprets it.
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    /**
     * A null argument is stored as is, replacing the empty default.
     */
    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public int getOnline_status() {
        return online_status;
    }

    public void setOnline_status(int online_status) {
        this.online_status = online_status;
    }

    /**
     * User and VoiceDialog each keep their own per-minute dialog price; nothing here copies one to
     * the other.
     */
    public int getDialog_price_diamond_per_minute() {
        return dialog_price_diamond_per_minute;
    }

    public void setDialog_price_diamond_per_minute(int dialog_price_diamond_per_minute) {
        this.dialog_price_diamond_per_minute = dialog_price_diamond_per_minute;
    }

    public String getOnline_status_text() {
        return online_status_text;
    }

    public void setOnline_status_text(String online_status_text) {
        this.online_status_text = online_status_text;
    }

    public String getPersonal_tags() {
        return personal_tags;
    }

    public void setPersonal_tags(String personal_tags) {
        this.personal_tags = personal_tags;
    }

    /**
     * Returns null, not an empty list, when personal_tags is null or empty. Otherwise splits on
     * commas without trimming, and String.split drops trailing empties: "a, b,,c," gives ["a", "
     * b", "", "c"].
     */
    public List<String> getPersonalTagList() {
        if (TextUtils.isEmpty(personal_tags))
            return null;
        String[] array = personal_tags.split(",");
        // Arrays.asList gives a fixed-size view over the array, so the copy on the next line is
        // what lets callers add or remove tags.
        List<String> list= Arrays.asList(array);
        return new ArrayList<>(list);
    }

    /**
     * Maps both null and "" to "", so callers can use the result without a null check.
     */
    public String getMonologue() {
        if (TextUtils.isEmpty(monologue))
            return "";
        return monologue;
    }

    public void setMonologue(String monologue) {
        this.monologue = monologue;
    }

    /**
     * The four hidden_ flags are independent booleans, false until set.
     */
    public boolean isHidden_contact() {
        return hidden_contact;
    }

    public void setHidden_contact(boolean hidden_contact) {
        this.hidden_contact = hidden_contact;
    }

    public boolean isHidden_gift() {
        return hidden_gift;
    }

    public void setHidden_gift(boolean hidden_gift) {
        this.hidden_gift = hidden_gift;
    }

    public boolean isHidden_rank() {
        return hidden_rank;
    }

    public void setHidden_rank(boolean hidden_rank) {
        this.hidden_rank = hidden_rank;
    }

    public boolean isHidden_dialog_video() {
        return hidden_dialog_video;
    }

    public void setHidden_dialog_video(boolean hidden_dialog_video) {
        this.hidden_dialog_video = hidden_dialog_video;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    /**
     * Returns the stored list itself, not a copy, so changes by the caller affect this user.
     */
    public List<String> getPersonal_tag_options() {
        return personal_tag_options;
    }

    public void setPersonal_tag_options(List<String> personal_tag_options) {
        this.personal_tag_options = personal_tag_options;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public long getVip_expire_at() {
        return vip_expire_at;
    }

    public void setVip_expire_at(long vip_expire_at) {
        this.vip_expire_at = vip_expire_at;
    }

    /**
     * Balance as a string; no parsing or formatting is done here.
     */
    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public int getCharm() {
        return charm;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public int getFortune() {
        return fortune;
    }

    public void setFortune(int fortune) {
        this.fortune = fortune;
    }

    public int getFollower_num() {
        return follower_num;
    }

    public void setFollower_num(int follower_num) {
        this.follower_num = follower_num;
    }

    /**
     * Flag as delivered; view_contact_description and hidden_contact are separate fields and are
     * not combined here.
     */
    public boolean isCan_view_contact() {
        return can_view_contact;
    }

    public void setCan_view_contact(boolean can_view_contact) {
        this.can_view_contact = can_view_contact;
    }

    /**
     * Returns the stored count, which may differ from both the albums list size and
     * getRealAlbumNumber.
     */
    public int getAlbum_num() {
        return album_num;
    }

    public void setAlbum_num(int album_num) {
        this.album_num = album_num;
    }

    public int getMax_album_num() {
        return max_album_num;
    }

    public void setMax_album_num(int max_album_num) {
        this.max_album_num = max_album_num;
    }

    public int getRank_value() {
        return rank_value;
    }

    public void setRank_value(int rank_value) {
        this.rank_value = rank_value;
    }

    public int getVisitor_num() {
        return visitor_num;
    }

    public void setVisitor_num(int visitor_num) {
        this.visitor_num = visitor_num;
    }

    public int getFollow_num() {
        return follow_num;
    }

    public void setFollow_num(int follow_num) {
        this.follow_num = follow_num;
    }

    public int getFriend_num() {
        return friend_num;
    }

    public void setFriend_num(int friend_num) {
        this.friend_num = friend_num;
    }

    public long getRead_at() {
        return read_at;
    }

    public void setRead_at(long read_at) {
        this.read_at = read_at;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    /**
     * Counts only albums whose getFile_auth() equals 1; a null or empty list gives 0. E.g. three
     * albums with file_auth 1, 0, 1 give 2.
     */
    public int getRealAlbumNumber() {
        // Goes through the getter, so a subclass overriding getAlbums changes what is counted.
        List<Album> albums = getAlbums();
        int number = 0;
        if (null != albums && albums.size() > 0)
            for (Album album : albums) {
                if (album.getFile_auth() == 1)
                    number++;
            }
        return number;
    }

    public String getWeixin_nickname() {
        return weixin_nickname;
    }

    public void setWeixin_nickname(String weixin_nickname) {
        this.weixin_nickname = weixin_nickname;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getAuthed_mobile() {
        return authed_mobile;
    }

    public void setAuthed_mobile(String authed_mobile) {
        this.authed_mobile = authed_mobile;
    }

    /**
     * blacking and blacked are independent flags; both may be true at once.
     */
    public boolean isBlacking() {
        return blacking;
    }

    public void setBlacking(boolean blacking) {
        this.blacking = blacking;
    }

    public boolean isBlacked() {
        return blacked;
    }

    public void setBlacked(boolean blacked) {
        this.blacked = blacked;
    }

    public int getIdcard_auth() {
        return idcard_auth;
    }

    public void setIdcard_auth(int idcard_auth) {
        this.idcard_auth = idcard_auth;
    }

    public String getIdcard_auth_text() {
        return idcard_auth_text;
    }

    public void setIdcard_auth_text(String idcard_auth_text) {
        this.idcard_auth_text = idcard_auth_text;
    }

    public int getCharm_level() {
        return charm_level;
    }

    public void setCharm_level(int charm_level) {
        this.charm_level = charm_level;
    }

    public int getFortune_level() {
        return fortune_level;
    }

    public void setFortune_level(int fortune_level) {
        this.fortune_level = fortune_level;
    }

    public String getView_contact_description() {
        return view_contact_description;
    }

    public void setView_contact_description(String view_contact_description) {
        this.view_contact_description = view_contact_description;
    }

    public boolean isIs_profile_complete() {
        return is_profile_complete;
    }

    public void setIs_profile_complete(boolean is_profile_complete) {
        this.is_profile_complete = is_profile_complete;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public int getVideo_auth() {
        return video_auth;
    }

    public void setVideo_auth(int video_auth) {
        this.video_auth = video_auth;
    }

    public int getChat_price_diamond() {
        return chat_price_diamond;
    }

    public void setChat_price_diamond(int chat_price_diamond) {
        this.chat_price_diamond = chat_price_diamond;
    }

    public String getVideo_auth_text() {
        return video_auth_text;
    }

    public void setVideo_auth_text(String video_auth_text) {
        this.video_auth_text = video_auth_text;
    }

    public int getAnchor_auth() {
        return anchor_auth;
    }

    public void setAnchor_auth(int anchor_auth) {
        this.anchor_auth = anchor_auth;
    }

    public int getCurrent_month_diamond() {
        return current_month_diamond;
    }

    public void setCurrent_month_diamond(int current_month_diamond) {
        this.current_month_diamond = current_month_diamond;
    }

    public int getCurrent_month_withdraw_diamond() {
        return current_month_withdraw_diamond;
    }

    public void setCurrent_month_withdraw_diamond(int current_month_withdraw_diamond) {
        this.current_month_withdraw_diamond = current_month_withdraw_diamond;
    }

    /**
     * Returns fortune_level when sex is 1 and charm_level for every other value, including the
     * default 0; e.g. sex 2 with charm_level 5 and fortune_level 3 gives 5.
     */
    public int getLevel() {
        if (sex == 1)
            return fortune_level;
        else
            return charm_level;
    }

    public int getForm() {
        return form;
    }

    public void setForm(int form) {
        this.form = form;
    }

    /**
     * user_gifts is null until set; no empty default is supplied.
     */
    public List<Gift> getUser_gifts() {
        return user_gifts;
    }

    public void setUser_gifts(List<Gift> user_gifts) {
        this.user_gifts = user_gifts;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getNext_step() {
        return next_step;
    }

    public void setNext_step(String next_step) {
        this.next_step = next_step;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getCover_video_image_url() {
        return cover_video_image_url;
    }

    public void setCover_video_image_url(String cover_video_image_url) {
        this.cover_video_image_url = cover_video_image_url;
    }

    public String getCover_video_url() {
        return cover_video_url;
    }

    public void setCover_video_url(String cover_video_url) {
        this.cover_video_url = cover_video_url;
    }

    /**
     * Returns the stored list or null, never an empty default.
     */
    public List<UserItem> getBalances() {
        return balances;
    }

    public void setBalances(List<UserItem> balances) {
        this.balances = balances;
    }

    public int getDiamond_amount() {
        return diamond_amount;
    }

    public void setDiamond_amount(int diamond_amount) {
        this.diamond_amount = diamond_amount;
    }

    public String getCny_amount() {
        return cny_amount;
    }

    public void setCny_amount(String cny_amount) {
        this.cny_amount = cny_amount;
    }

    public long getVisit_at() {
        return visit_at;
    }

    public void setVisit_at(long visit_at) {
        this.visit_at = visit_at;
    }

    public int getOnly_vip_chat() {
        return only_vip_chat;
    }

    public void setOnly_vip_chat(int only_vip_chat) {
        this.only_vip_chat = only_vip_chat;
    }

    public long getFollow_at() {
        return follow_at;
    }

    public void setFollow_at(long follow_at) {
        this.follow_at = follow_at;
    }

    /**
     * Null for users built from MUser; see id.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
