/*
 * Contract for the auto-reply assistant messages: list them, add one, and delete one by id, with
 * each result delivered through a DataCallback.
 */
package com.app.controller;

import com.app.model.protocol.ChatAssistantListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.ChatAssistant;

/**
 * 聊天助手(自动回复)消息的接口
 */
public interface ChatAssistantController {

    void loadAssistants(DataCallback<ChatAssistantListP> dataCallback);

    /**
     * 新增一条, 文字放 content, 语音和图片放 fileUrl
     */
    void sendMessage(String contentType, String content, String fileUrl, int duration, DataCallback<ChatAssistant> dataCallback);

    void removeAssistant(String id, DataCallback<GeneralResultP> dataCallback);
}
