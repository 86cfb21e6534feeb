/*
 * Holds the WeChat OAuth token reply. Check errcode first, because access_token and openid are
 * only usable when it is 0.
 */
package com.app.model.protocol.bean;

/**
 * WeChat OAuth access-token reply. errcode 0 means success, otherwise errmsg says why.
 */
public class WeiXinToken {
    /**
     * An int that was never set reads 0, so a reply that leaves out errcode looks like success.
     */
    private int errcode;
    private String errmsg;
    private String access_token;
    private String openid;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
