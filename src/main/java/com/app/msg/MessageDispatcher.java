package com.app.msg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 公共的消息分发器
 */
public abstract class MessageDispatcher<T> {

    /**
     * Created on the first addListener; until then publish and dispatch do nothing. A HashSet
     * ignores duplicates and gives no delivery order.
     */
    private Set<MessageListener<T>> listeners = null;

    /**
     * 公布消息
     */
    public void publish(T message) {
        dispatch(message);
    }

    /**
     * 注册消息监听器
     */
    public void addListener(MessageListener<T> listener) {
        if (listeners == null) {
            listeners = new HashSet<MessageListener<T>>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除消息监听器
     */
    public void removeListener(MessageListener<T> listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 转发消息
     */
    public void dispatch(final T message) {
        if (listeners != null) {
            // Listeners run synchronously on the publishing thread, over a copy of the set, so a
            // callback may add or remove listeners.
            for (MessageListener<T> listener : new ArrayList<MessageListener<T>>(listeners)) {
                listener.message(message);
            }
        }
    }

    /**
     * 启动接收消息
     */
    public void start() {
    }

    /**
     * 连接
     */
    public void connect(String address, Class<T> messageClass) {
    }

    /**
     * 断开连接
     */
    public void stop() {
    }
}
