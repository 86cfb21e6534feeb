package com.app.model;

import com.alibaba.fastjson.JSONObject;

/**
 * Result handed to a SchemeCallback: a JSON object of named values, with "status" for the
 * outcome of a share.
 */
public class WeexCallbackDataB extends JSONObject {

    public void setStatus(int status) {
        put("status", status);
    }
}
