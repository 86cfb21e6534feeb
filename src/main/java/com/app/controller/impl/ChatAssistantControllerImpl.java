/*
 * Each request gets its path resolved by RuntimeData.getURL and is sent through HTTPCaller. The
 * list is a GET, while create and delete are POSTs that pass false so a later request does not
 * cancel them.
 */
package com.app.controller.impl;

import android.text.TextUtils;

import com.app.controller.ChatAssistantController;
import com.app.controller.DataCallback;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.ChatAssistantListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.ChatAssistant;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless singleton for the /api/assistant_messages* requests.
 */
public class ChatAssistantControllerImpl implements ChatAssistantController {

    /**
     * Created on the first getInstance call, without synchronization.
     */
    private static ChatAssistantControllerImpl instance;

    private ChatAssistantControllerImpl() {
    }

    public static ChatAssistantControllerImpl getInstance() {
        if (instance == null) {
            instance = new ChatAssistantControllerImpl();
        }
        return instance;
    }

    @Override
    public void loadAssistants(DataCallback<ChatAssistantListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/assistant_messages");
        HTTPCaller.Instance().get(ChatAssistantListP.class, url, dataCallback);
    }

    @Override
    public void sendMessage(String contentType, String content, String fileUrl, int duration, DataCallback<ChatAssistant> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/assistant_messages/create");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // content_type is sent every time; the other fields are sent only when they carry a value.
        nvps.add(new NameValuePair("content_type", contentType));
        // Text goes in content and voice or image in file_oss_url, so the empty one of the two is
        // left out of the body.
        if (!TextUtils.isEmpty(content)) {
            nvps.add(new NameValuePair("content", content));
        }
        if (!TextUtils.isEmpty(fileUrl)) {
            nvps.add(new NameValuePair("file_oss_url", fileUrl));
        }
        // Zero or negative durations are left out; e.g. a text item with duration 0 posts only
        // content_type and content.
        if (duration > 0) {
            nvps.add(new NameValuePair("duration", "" + duration));
        }
        // false makes this post non-cancelable, so two items added in quick succession are both
        // sent.
        HTTPCaller.Instance().post(ChatAssistant.class, url, nvps, dataCallback, false);
    }

    @Override
    public void removeAssistant(String id, DataCallback<GeneralResultP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/assistant_messages/delete");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("id", id));
        // Also non-cancelable, so deleting several items in a row sends each delete.
        HTTPCaller.Instance().post(GeneralResultP.class, url, nvps, dataCallback, false);
    }
}
