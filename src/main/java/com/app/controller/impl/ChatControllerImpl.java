/*
 * Singleton that builds requests for chat, dialog-history and chat-balance endpoints. Each method
 * resolves its path with RuntimeData.getURL. It then either builds form pairs for a POST or
 * appends a page query for a GET. The request goes to HTTPCaller with the caller's callback, typed
 * to the expected response class. Optional fields are sent only when non-empty.
 */
package com.app.controller.impl;

import android.text.TextUtils;

import com.app.controller.ChatController;
import com.app.controller.DataCallback;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.CallRecordListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Batch;
import com.app.model.protocol.bean.Chat;
import com.app.model.protocol.bean.UserItem;

import java.util.ArrayList;
import java.util.List;

public class ChatControllerImpl implements ChatController {

    private static ChatControllerImpl instance;

    private ChatControllerImpl() {
    }

    /**
     * Lazily created on the first call and reused afterwards.
     */
    public static ChatControllerImpl getInstance() {
        if(instance == null) {
            instance = new ChatControllerImpl();
        }
        return instance;
    }

    @Override
    public void reportChats(String ids, DataCallback<GeneralResultP> dataCallback) {
        String url= RuntimeData.getInstance().getURL("/api/chats/report");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("ids",ids));
        HTTPCaller.Instance().post(GeneralResultP.class, url, nvps, dataCallback);
    }
    @Override
    public void createChat(String userId,String content_type,String content,String file_oss_url,String duration,String size,String client_seq,DataCallback<Chat> dataCallback) {
        String url= RuntimeData.getInstance().getURL("/api/chats/create");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("user_id",userId));
        nvps.add(new NameValuePair("content_type",content_type));
        if(!TextUtils.isEmpty(content)) {
            nvps.add(new NameValuePair("content",content));
        }
        if(!TextUtils.isEmpty(file_oss_url)) {
            nvps.add(new NameValuePair("file_oss_url", file_oss_url));
        }
        if(!TextUtils.isEmpty(duration)) {
            nvps.add(new NameValuePair("duration", duration));
        }
        if(!TextUtils.isEmpty(client_seq)) {
            nvps.add(new NameValuePair("client_seq", client_seq));
        }
        if(!TextUtils.isEmpty(size)){
            nvps.add(new NameValuePair("size", size));
        }
        HTTPCaller.Instance().post(Chat.class, url, nvps, dataCallback,false);
    }

    @Override
    public void fetchDialogHistories(CallRecordListP callRecordListP, DataCallback<CallRecordListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/histories");
        // Starts at page 1. When the previous result has a dialog list and a non-zero current
        // page, it asks for the next page, capped at total_page. For example, page 2 of 5 gives 3,
        // and page 5 of 5 gives 5 again, so the last page is refetched.
        int nextPage = 1;
        if(callRecordListP !=null && callRecordListP.getDialogs()!= null && callRecordListP.getCurrent_page() != 0){
            nextPage = callRecordListP.getCurrent_page() +1;
            if(nextPage >= callRecordListP.getTotal_page()){
                nextPage = callRecordListP.getTotal_page();
            }
        }
        url = url + "?page="+nextPage;
        HTTPCaller.Instance().get(CallRecordListP.class, url,dataCallback);
    }

    @Override
    public void fetchRejectedDialogs(CallRecordListP callRecordListP, DataCallback<CallRecordListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/rejected");
        // Uses the same paging rule as fetchDialogHistories, against the rejected-dialogs
        // endpoint.
        int nextPage = 1;
        if(callRecordListP !=null && callRecordListP.getDialogs()!= null && callRecordListP.getCurrent_page() != 0){
            nextPage = callRecordListP.getCurrent_page() +1;
            if(nextPage >= callRecordListP.getTotal_page()){
                nextPage = callRecordListP.getTotal_page();
            }
        }
        url = url + "?page="+nextPage;
        HTTPCaller.Instance().get(CallRecordListP.class, url,dataCallback);
    }

    @Override
    public void ringUsers(String userIds,DataCallback<GeneralResultP> dataCallback) {
        String url= RuntimeData.getInstance().getURL("/api/chats/ring");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // All target users go in a single user_ids value.
        nvps.add(new NameValuePair("user_ids",userIds));
        HTTPCaller.Instance().post(GeneralResultP.class, url, nvps, dataCallback);
    }

    @Override
    public void sendBatchChats(String contentType, String content, String fileOssUrl, String duration, String size, DataCallback<Batch> dataCallback){
        String url= RuntimeData.getInstance().getURL("/api/chats/batch");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("content_type",contentType));
        if(!TextUtils.isEmpty(content)) {
            nvps.add(new NameValuePair("content",content));
        }
        if(!TextUtils.isEmpty(fileOssUrl)) {
            nvps.add(new NameValuePair("file_oss_url", fileOssUrl));
        }
        if(!TextUtils.isEmpty(duration)) {
            nvps.add(new NameValuePair("duration", duration));
        }
        if(!TextUtils.isEmpty(size)) {
            nvps.add(new NameValuePair("size", size));
        }
        HTTPCaller.Instance().postFile(Batch.class, url, nvps, dataCallback);
    }

    @Override
    public void fetchChatBalance(DataCallback<UserItem> dataCallback) {
        // A plain GET with no parameters, parsed as UserItem.
        String url = RuntimeData.getInstance().getURL("/api/users/chat_balance");
        HTTPCaller.Instance().get(UserItem.class, url, dataCallback);
    }
}
