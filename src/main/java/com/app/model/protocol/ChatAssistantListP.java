/*
 * Wraps the assistant's messages with BaseProtocol's result fields; assistant_messages is null
 * until set and is returned as set, not copied.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.ChatAssistant;

import java.util.List;

/**
 * The messages the chat assistant sends for the user.
 */
public class ChatAssistantListP extends BaseProtocol {
    /**
     * Each entry's content_type picks text, image or audio through ChatAssistant's isText, isImage
     * and isAudio.
     */
    private List<ChatAssistant> assistant_messages;

    public List<ChatAssistant> getAssistant_messages() {
        return assistant_messages;
    }

    public void setAssistant_messages(List<ChatAssistant> assistant_messages) {
        this.assistant_messages = assistant_messages;
    }
}
