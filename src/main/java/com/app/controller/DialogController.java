package com.app.controller;

import com.app.model.protocol.CommentOptionListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.VoiceDialogListP;
import com.app.model.protocol.bean.Close;
import com.app.model.protocol.bean.Flash;
import com.app.model.protocol.bean.VoiceDialog;

/**
 * 语音对话(通话)相关接口
 */
public interface DialogController {

    /**
     * 呼叫用户
     */
    void getVoiceDialog(String userId, DataCallback<VoiceDialog> dataCallback);

    /**
     * 按类型呼叫用户(type 原样发给服务器)
     */
    void getVoiceDialogByType(String userId, String type, DataCallback<VoiceDialog> dataCallback);

    /**
     * 回拨(未接来电)
     */
    void dial(String userId, DataCallback<VoiceDialog> dataCallback);

    /**
     * 响应对话, action 为 accept 或 reject
     */
    void replyDialog(String id, String action, DataCallback<VoiceDialog> dataCallback);

    /**
     * 关闭(挂断)
     */
    void closeDialog(String id, DataCallback<Close> dataCallback);

    /**
     * 关闭(挂断), closeType 如 timeout
     */
    void closeDialog(String id, String closeType, DataCallback<Close> dataCallback);

    /**
     * 对话详情
     */
    void getDialog(String id, DataCallback<VoiceDialog> dataCallback);

    /**
     * 呼叫队列
     */
    void getVoiceDialogs(DataCallback<VoiceDialogListP> dataCallback);

    /**
     * 呼叫队列的人数
     */
    void loadFlash(DataCallback<Flash> dataCallback);

    /**
     * 闪聊: 加入呼叫队列
     */
    void loadVoiceDialog(DataCallback<VoiceDialog> dataCallback);

    /**
     * 呼叫队列呼叫: 同时邀请多人
     */
    void flashCall(DataCallback<VoiceDialog> dataCallback);

    /**
     * 通话中定时上报
     */
    void reportCallStatus(String id, DataCallback<GeneralResultP> dataCallback);

    /**
     * 上报加入对话(eventId 为声网的用户id)
     */
    void reportEvent(String id, String eventId, DataCallback<GeneralResultP> dataCallback);

    /**
     * 对话评价选项
     */
    void loadCommentOptions(String id, DataCallback<CommentOptionListP> dataCallback);

    /**
     * 评价, optionIds 如 "3,7,"
     */
    void comment(String id, String content, String optionIds, int score, DataCallback<GeneralResultP> dataCallback);
}
