/*
 * Manages the user's chat assistant entries: loading them, deleting one, adding an image entry,
 * and switching the assistant setting on the profile. The entries live in `assistants`, which the
 * view reads by position through getAssistant and getAssistants. Each server call goes through a
 * DataCallback that stops on a failed response check or on a non-zero error, which it shows as a
 * toast. Only then does it change the list and the empty state. Adding an image is a chain:
 * uploadImage uploads the file on a new thread, then sendImage posts the URL and appends the
 * returned entry.
 */
package com.obvabex.banban.presenter;

import android.text.TextUtils;

import com.app.controller.ChatAssistantController;
import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.ChatAssistantListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.ChatAssistant;
import com.app.util.Logger;
import com.app.iview.BaseView;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.ChatAssistantView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天助手
 */
public class ChatAssistantPresenter extends BasePresenter {

    private ChatAssistantView view;
    private ChatAssistantController controller;
    private List<ChatAssistant> assistants;

    public ChatAssistantPresenter(ChatAssistantView view) {
        this.view = view;
        assistants = new ArrayList<>();
        controller = MainController.getChatAssistantController();
    }

    /**
     * Replaces `assistants` with the server's list (also after an add screen returns, so new
     * entries carry the server's id).
     */
    public void getChatAssistant(){
        controller.loadAssistants(new DataCallback<ChatAssistantListP>() {
            @Override
            public void dataCallback(ChatAssistantListP result) {
                if (!checkResponse(result,true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                assistants.clear();
                if (result.getAssistant_messages() != null){
                    assistants.addAll(result.getAssistant_messages());
                }
                view.showEmpty(assistants.isEmpty());
            }
        });
    }

    /**
     * The entry found at `position` now is the one removed when the response arrives, even if
     * the list changed meanwhile.
     */
    public void deleteAssistant(final int position){
        // getAssistant returns null for an index at or past the end, so such a position sends no
        // request.
        final ChatAssistant assistant = getAssistant(position);
        if (assistant == null) return;
        controller.removeAssistant(assistant.getId(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (!checkResponse(result,true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                assistants.remove(assistant);
                view.showEmpty(assistants.isEmpty());
            }
        });
    }

    public void uploadImage(final LocalMedia media){
        // This progress is ended by requestDataFinish, either in the failed-upload branch below or
        // in sendImage's callback.
        view.showProgress(R.string.loading,false,true);
        new Thread(new Runnable(){
            @Override
            public void run() {
                // uploadFile runs on the new thread, not the caller's, and an empty or null URL is
                // treated as a failed upload.
                String imageUrl = MainController.getDataController().uploadFile(media.getPath());
                if (TextUtils.isEmpty(imageUrl)){
                    Logger.log("robin","阿里云上传失败");
                    view.requestDataFinish();
                }else {
                    // The image size is appended as a query string, height before width: a
                    // 1080-wide, 1920-high image gives "url?1920X1080".
                    imageUrl += "?" + media.getHeight() + "X" + media.getWidth();
                    sendImage(imageUrl);
                }
            }
        }).start();
    }

    public void sendImage(final String image){
        // The "image/normal" type is sent with an empty second argument and the image URL as the
        // third.
        controller.sendMessage("image/normal", "", image, 0, new DataCallback<ChatAssistant>() {
            @Override
            public void dataCallback(ChatAssistant result) {
                view.requestDataFinish();
                if (!checkResponse(result,true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                // The local row is the entry the server returned, with its id.
                assistants.add(result);
                view.showEmpty(assistants.isEmpty());
            }
        });
    }

    public void updateChatAssistant(int chatAssistant){
        // Only `chatAssistant` is meaningful here. The other arguments are passed as empty strings and -1.
        MainController.getUserController().updateProperties("", "", -1, -1, chatAssistant, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (!checkResponse(result,true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                // On success the server's error_reason text is shown as the confirmation toast.
                view.showToast(result.getError_reason());
            }
        });
    }

    public void playAudio(int position){
        view.playAudio(position);
    }

    public void showAddContentDialog(int position){
        view.showAddContentDialog(position);
    }

    public List<ChatAssistant> getAssistants() {
        return assistants;
    }

    public ChatAssistant getAssistant(int position) {
        // Returns null for any index at or past the size, e.g. position 3 when there are 3
        // entries.
        if (position >= assistants.size()) return null;
        return assistants.get(position);
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
