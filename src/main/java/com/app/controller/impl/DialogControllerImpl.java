/*
 * Builds each dialog request from a path resolved by RuntimeData.getURL. Reads are GETs with the
 * id appended as a query string. Actions are POSTs of name/value pairs whose replies are parsed
 * into VoiceDialog, Close or GeneralResultP. The short overloads delegate with an empty string,
 * which drops the optional field. closeDialog and reportEvent pass false so a later request cannot
 * cancel them; the other posts use the four-argument form.
 */
package com.app.controller.impl;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.DialogController;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.CommentOptionListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.VoiceDialogListP;
import com.app.model.protocol.bean.Close;
import com.app.model.protocol.bean.Flash;
import com.app.model.protocol.bean.VoiceDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless singleton for the /api/dialogs/* requests.
 */
public class DialogControllerImpl implements DialogController {

    /**
     * Created on the first getInstance call, without synchronization.
     */
    private static DialogControllerImpl instance;

    private DialogControllerImpl() {
    }

    public static DialogControllerImpl getInstance() {
        if (instance == null) {
            instance = new DialogControllerImpl();
        }
        return instance;
    }

    @Override
    public void getVoiceDialog(String userId, DataCallback<VoiceDialog> dataCallback) {
        // An empty type leaves the type field out, so this posts user_id alone.
        getVoiceDialogByType(userId, "", dataCallback);
    }

    @Override
    public void getVoiceDialogByType(String userId, String type, DataCallback<VoiceDialog> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/call");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("user_id", userId));
        // Only a non-empty type is added; e.g. type "x" posts user_id and type=x, while null or ""
        // posts user_id only.
        if (!TextUtils.isEmpty(type)) {
            nvps.add(new NameValuePair("type", type));
        }
        // Four-argument post, without the non-cancel flag that closeDialog passes.
        HTTPCaller.Instance().post(VoiceDialog.class, url, nvps, dataCallback);
    }

    @Override
    public void dial(String userId, DataCallback<VoiceDialog> dataCallback) {
        // Same user_id-only body as a call, sent to the callback path instead.
        String url = RuntimeData.getInstance().getURL("/api/dialogs/callback");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("user_id", userId));
        HTTPCaller.Instance().post(VoiceDialog.class, url, nvps, dataCallback);
    }

    @Override
    public void replyDialog(String id, String action, DataCallback<VoiceDialog> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/response");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("id", id));
        nvps.add(new NameValuePair("action", action));
        // The reply to accept or reject is the updated VoiceDialog.
        HTTPCaller.Instance().post(VoiceDialog.class, url, nvps, dataCallback);
    }

    @Override
    public void closeDialog(String id, DataCallback<Close> dataCallback) {
        // Delegates with an empty closeType, so no close_type field is sent.
        closeDialog(id, "", dataCallback);
    }

    @Override
    public void closeDialog(String id, String closeType, DataCallback<Close> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/close");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("id", id));
        // e.g. closeType "timeout" posts id and close_type=timeout; null or "" posts the id alone.
        if (!TextUtils.isEmpty(closeType)) {
            nvps.add(new NameValuePair("close_type", closeType));
        }
        // Not cancelable: a second close (e.g. hang up, then the dialog's release) must not drop
        // the first one.
        HTTPCaller.Instance().post(Close.class, url, nvps, dataCallback, false);
    }

    @Override
    public void getDialog(String id, DataCallback<VoiceDialog> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/detail");
        // The id is appended as is, with no encoding; e.g. id 12 requests the detail path with
        // ?id=12.
        HTTPCaller.Instance().get(VoiceDialog.class, url + "?id=" + id, dataCallback);
    }

    @Override
    public void getVoiceDialogs(DataCallback<VoiceDialogListP> dataCallback) {
        // Same path as loadFlash; only the type the reply is parsed into differs, a list here and
        // a Flash there.
        String url = RuntimeData.getInstance().getURL("/api/dialogs/flashes");
        HTTPCaller.Instance().get(VoiceDialogListP.class, url, dataCallback);
    }

    @Override
    public void loadFlash(DataCallback<Flash> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/flashes");
        HTTPCaller.Instance().get(Flash.class, url, dataCallback);
    }

    @Override
    public void loadVoiceDialog(DataCallback<VoiceDialog> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/flash");
        // Posts with no parameters (null list); only the path tells the server what to do.
        HTTPCaller.Instance().post(VoiceDialog.class, url, null, dataCallback);
    }

    @Override
    public void flashCall(DataCallback<VoiceDialog> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/flash_call");
        // Also posts no parameters; it differs from loadVoiceDialog only in the path.
        HTTPCaller.Instance().post(VoiceDialog.class, url, null, dataCallback);
    }

    @Override
    public void reportCallStatus(String id, DataCallback<GeneralResultP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/report");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("id", id));
        // Posts only the dialog id, with the four-argument post.
        HTTPCaller.Instance().post(GeneralResultP.class, url, nvps, dataCallback);
    }

    @Override
    public void reportEvent(String id, String eventId, DataCallback<GeneralResultP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/join");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("id", id));
        nvps.add(new NameValuePair("event_id", eventId));
        // Both the own and the peer's join are reported, one right after the other.
        HTTPCaller.Instance().post(GeneralResultP.class, url, nvps, dataCallback, false);
    }

    @Override
    public void loadCommentOptions(String id, DataCallback<CommentOptionListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/comment_options");
        // Same unencoded id query string as getDialog.
        HTTPCaller.Instance().get(CommentOptionListP.class, url + "?id=" + id, dataCallback);
    }

    @Override
    public void comment(String id, String content, String optionIds, int score, DataCallback<GeneralResultP> dataCallback) {
        String url = RuntimeData.getInstance().getURL("/api/dialogs/comment");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("id", id));
        nvps.add(new NameValuePair("content", content));
        // Sent exactly as given, e.g. "3,7," keeps its trailing comma; nothing here trims or
        // checks it.
        nvps.add(new NameValuePair("comment_option_ids", optionIds));
        // The int is sent as text, e.g. 5 becomes "5".
        nvps.add(new NameValuePair("score", "" + score));
        HTTPCaller.Instance().post(GeneralResultP.class, url, nvps, dataCallback);
    }
}
