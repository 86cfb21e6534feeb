package com.app.model.protocol;

import com.app.model.protocol.bean.CommentOption;
import com.app.model.protocol.bean.User;

import java.util.List;

/**
 * Data of the evaluation page shown after a call: the other party, what the call cost, how long
 * it lasted (seconds) and the options to pick from.
 */
public class CommentOptionListP extends BaseProtocol {
    private User user;
    private String amount_diamond;
    private long duration;
    private List<CommentOption> comment_options;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getAmount_diamond() {
        return amount_diamond;
    }

    public void setAmount_diamond(String amount_diamond) {
        this.amount_diamond = amount_diamond;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public List<CommentOption> getComment_options() {
        return comment_options;
    }

    public void setComment_options(List<CommentOption> comment_options) {
        this.comment_options = comment_options;
    }
}
