/*
 * Callback that receives the outcome of a scheme action: an action string plus a JSON object
 * holding the result data.
 */
package com.app.callback;

import com.alibaba.fastjson.JSONObject;

/**
 * Scheme Callback
 */
public interface SchemeCallback {

    void onResult(String action, JSONObject resultData);
}
