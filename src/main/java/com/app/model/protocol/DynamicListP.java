package com.app.model.protocol;

import com.app.model.protocol.bean.Dynamic;

import java.util.List;

/**
 * One page of a user's posts (feeds).
 */
public class DynamicListP extends BaseListProtocol {
    private List<Dynamic> feeds;

    public List<Dynamic> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<Dynamic> feeds) {
        this.feeds = feeds;
    }
}
