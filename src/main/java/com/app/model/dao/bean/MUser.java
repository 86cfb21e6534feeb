/*
 * Holds one user row: a text id that is the primary key, plus nickname, avatar address and sex,
 * built empty, from the four values, or copied from a protocol User.
 */
package com.app.model.dao.bean;

import com.app.model.protocol.bean.User;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A chat partner as stored in the local database (table MUSER), keyed by the user id.
 */
@Entity
public class MUser {
    @Id
    private String id;
    private String nickname;
    private String avatar_url;
    private int sex;

    public MUser() {
    }

    /**
     * Argument order matches the column order that MUserDao.readEntity passes.
     */
    public MUser(String id, String nickname, String avatar_url, int sex) {
        this.id = id;
        this.nickname = nickname;
        this.avatar_url = avatar_url;
        this.sex = sex;
    }

    /**
     * user must not be null; its four fields are copied as they are.
     */
    public MUser(User user) {
        this.id = user.getId();
        this.nickname = user.getNickname();
        this.avatar_url = user.getAvatar_url();
        this.sex = user.getSex();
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

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
