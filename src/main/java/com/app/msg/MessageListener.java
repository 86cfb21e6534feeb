package com.app.msg;

/**
 * 公共的消息监听器接口
 */
public interface MessageListener<T> {
    /**
     * 消息回调
     */
    void message(T msg);
}
