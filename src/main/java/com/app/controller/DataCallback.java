/*
 * Base callback with empty defaults; the three-argument form passes obj on to the one-argument
 * form, so a subclass overrides only what it needs.
 */
package com.app.controller;

/**
 * 数据回调
 */
public class DataCallback<T> {

    /**
     * 请求返回(失败时obj为null)
     */
    public void dataCallback(T obj) {
    }

    /**
     * 带http状态码和原始数据的返回,默认转到dataCallback(obj)
     */
    public void dataCallback(int status, T obj, byte[] body) {
        // Status and body are dropped here, so overriding only dataCallback(T) still receives
        // every result.
        dataCallback(obj);
    }

    /**
     * 为true时在线程池回调,否则在主线程回调
     */
    public boolean isAsync() {
        return false;
    }
}
