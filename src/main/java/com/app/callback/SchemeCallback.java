package com.app.callback;

import com.alibaba.a.e;

/**
 * Scheme Callback
 */
public interface SchemeCallback {

    void onResult(String action, e resultData);
}
