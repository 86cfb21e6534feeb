/*
 * Contract for chat requests: reporting chats, creating a single or batch message, paged call
 * records for past and rejected dialogs, ringing users, and the chat balance. Each method answers
 * through a DataCallback.
 */
package com.app.controller;

import com.app.model.protocol.CallRecordListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Batch;
import com.app.model.protocol.bean.Chat;
import com.app.model.protocol.bean.UserItem;

/**
 * 聊天相关接口
 */
public interface ChatController {

    void reportChats(String ids, DataCallback<GeneralResultP> dataCallback);

    /**
     * duration and size are strings here, unlike the int duration in
     * ChatAssistantController.sendMessage.
     */
    void createChat(String userId, String content_type, String content, String file_oss_url, String duration, String size, String client_seq, DataCallback<Chat> dataCallback);

    void fetchDialogHistories(CallRecordListP callRecordListP, DataCallback<CallRecordListP> dataCallback);

    void fetchRejectedDialogs(CallRecordListP callRecordListP, DataCallback<CallRecordListP> dataCallback);

    void ringUsers(String userIds, DataCallback<GeneralResultP> dataCallback);

    void sendBatchChats(String contentType, String content, String fileOssUrl, String duration, String size, DataCallback<Batch> dataCallback);

    void fetchChatBalance(DataCallback<UserItem> dataCallback);
}
