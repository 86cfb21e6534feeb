/*
 * Holds one video post with its author, media URLs, like state and counts; as a BaseProtocol it
 * can also arrive as a whole reply with the common result fields. It has only getters and setters
 * with no checks, and setLike changes the flag without touching like_num, so code that toggles a
 * like has to set the count separately, for example from the like_num of a Like reply.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

import java.util.List;

/**
 * A video post of a user. like tells whether the current user likes it; like_num and play_num
 * are the counts as shown.
 */
public class Dynamic extends BaseProtocol {
    private String id;
    private String content;
    private String video_url;
    private String video_image_url;
    private boolean like;
    /**
     * like_num and play_num are strings, so adding one to a count means parsing it first.
     */
    private String like_num;
    private String play_num;
    private User user;
    /**
     * images reuses Album, so each photo also carries file_auth and the client-side selected flag;
     * the list is null when unset.
     */
    private List<Album> images;
    private String city;
    /**
     * created_at is a long and stays 0 when never set.
     */
    private long created_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_image_url() {
        return video_image_url;
    }

    public void setVideo_image_url(String video_image_url) {
        this.video_image_url = video_image_url;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public String getLike_num() {
        return like_num;
    }

    public void setLike_num(String like_num) {
        this.like_num = like_num;
    }

    public String getPlay_num() {
        return play_num;
    }

    public void setPlay_num(String play_num) {
        this.play_num = play_num;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<Album> getImages() {
        return images;
    }

    public void setImages(List<Album> images) {
        this.images = images;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }
}
