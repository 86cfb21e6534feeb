/*
 * Single callback with no arguments and no result; implementers act in netCallback.
 */
package com.app.widget;

/**
 * 网络恢复可用后的回调
 */
public interface NetCallback {

    void netCallback();
}
