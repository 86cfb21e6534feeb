/*
 * Keeps the list of voice dialogs that a GrabChatView shows and refreshes it from two sources. One
 * is the request that loadDialogs sends through the DialogController. The other is WebSocket
 * messages marked as flash, whose dialogs pass through a Handler before they replace the list.
 * After either update the view is told to refresh and reads rows back through getDialog or
 * getDialogs. The constructor registers the message listener and only onDestroy removes it, so
 * onDestroy must be called when the view goes away.
 */
package com.obvabex.banban.presenter;

import android.os.Handler;
import android.os.Message;

import com.app.controller.DataCallback;
import com.app.controller.DialogController;
import com.app.controller.MainController;
import com.app.iview.BaseView;
import com.app.model.protocol.VoiceDialogListP;
import com.app.model.protocol.bean.IMessageContent;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.msg.MessageListener;
import com.app.msg.WebSocketManager;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.GrabChatView;

import java.util.ArrayList;
import java.util.List;

public class VoiceDialogPresenter2 extends BasePresenter {
    private DialogController controller;
    private GrabChatView view;
    private List<VoiceDialog> dialogs;

    public VoiceDialogPresenter2(GrabChatView view) {
        this.view = view;
        controller = MainController.getDialogController();
        dialogs = new ArrayList<>();
        // Field initializers run before the constructor body, so messageListener and handler
        // already exist when the listener is registered here.
        WebSocketManager.getInstance().addListener(messageListener);
    }

    private int messageWhat = 1;
    /**
     * Created without a Looper argument, this handler is bound to the looper of the thread that
     * builds the presenter, and pushed dialogs are applied to the list there.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == messageWhat){
                List<VoiceDialog> dialogList = (List<VoiceDialog>) msg.obj;
                // A flash message replaces the whole list: a null or empty dialog list leaves it
                // empty, and the view still refreshes.
                dialogs.clear();
                if(dialogList!=null&&dialogList.size()>0){
                    dialogs.addAll(dialogList);
                }
                view.refreshData();
            }
        }
    };

    private MessageListener<IMessageContent> messageListener = new MessageListener<IMessageContent>() {
        @Override
        public void message(IMessageContent iMessageContent) {
            onFlashMessage(iMessageContent);
        }

        public void onFlashMessage(IMessageContent iMessageContent) {
            if (iMessageContent == null) return;
            // Messages not marked as flash are ignored. Flash ones are sent to the handler rather
            // than applied here, so pushed updates change dialogs only on the handler's thread.
            if (iMessageContent.isFlash()) {
                Message msg = handler.obtainMessage();
                msg.what = messageWhat;
                msg.obj = iMessageContent.getDialogs();
                msg.sendToTarget();
            }
        }
    };

    /**
     * 加载数据
     */
    public void loadDialogs() {
        controller.getVoiceDialogs(new DataCallback<VoiceDialogListP>() {
            @Override
            public void dataCallback(VoiceDialogListP voiceDialogListP) {
                onDialogList(voiceDialogListP);
            }

            public void onDialogList(VoiceDialogListP voiceDialogListP) {
                // Called before the response check so the view leaves its loading state on
                // failures too.
                view.requestDataFinish();
                // Only a successful response replaces the list; a failed or error response keeps
                // the rows the view shows. On a non-zero error the view only gets a toast.
                if (!checkResponse(voiceDialogListP, true)) return;
                if (voiceDialogListP.getError() == 0) {
                    dialogs.clear();
                    if (voiceDialogListP.getDialogs() != null) {
                        dialogs.addAll(voiceDialogListP.getDialogs());
                    }
                    view.refreshData();
                } else {
                    view.showToast(voiceDialogListP.getError_reason());
                }
            }
        });
    }

    /**
     * 设置当前的点击位置
     */
    public void setCurrentIndex(int position) {
        // Stores no index; the position is only forwarded to the view.
        view.onItemClick(position);
    }

    /**
     * 接受和拒绝对话
     */
    public void respondToDialog(String dialogId, final String action) {
        controller.replyDialog(dialogId, action, new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog voiceDialog) {
                onDialogResponse(voiceDialog);
            }

            public void onDialogResponse(VoiceDialog voiceDialog) {
                if (!checkResponse(voiceDialog, true)) return;
                // action must not be null. A reject dismisses the dialog whatever the reply's
                // error. An accept opens the call only on error 0, and otherwise shows the reason
                // and dismisses. Any other action does nothing.
                if (action.equals("reject")) {
                    view.dismissDialog();
                } else if (action.equals("accept")) {
                    if (voiceDialog == null) return;
                    if (voiceDialog.getError() == 0) {
                        view.onVoiceCall(voiceDialog);
                    } else {
                        view.showToast(voiceDialog.getError_reason());
                        view.dismissDialog();
                    }
                }
            }
        });
    }

    /**
     * 根据索引获取对象
     */
    public VoiceDialog getDialog(int index) {
        // Returns null only when the list is empty; otherwise index must lie within the list.
        return dialogs.size() > 0 ? dialogs.get(index) : null;
    }

    public List<VoiceDialog> getDialogs() {
        // Returns the live list, so callers see each later clear and refill.
        return dialogs;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the listener registration made in the constructor.
        WebSocketManager.getInstance().removeListener(messageListener);
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
