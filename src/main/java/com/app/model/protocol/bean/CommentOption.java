package com.app.model.protocol.bean;

/**
 * An option of the call evaluation. select is set on the client when the user picks it.
 */
public class CommentOption {
    private String id;
    private String content;
    private boolean select;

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

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
