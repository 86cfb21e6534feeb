package com.obvabex.banban.presenter;

import android.os.Handler;
import android.os.Message;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.IMessageContent;
import com.app.model.protocol.bean.Like;
import com.app.model.protocol.bean.Play;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.msg.MessageListener;
import com.app.msg.WebSocketManager;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.TikTokView;

/**
 * Full-screen video posts: like/unlike, play count, follow the poster, voice call; pauses the
 * video when a call comes in. The posts themselves are held by the screen.
 */
public class TikTokPresenter extends BasePresenter {

    private TikTokView view;
    private UserController userController;
    private int incomingCallWhat = 1;
    /**
     * Bound to the thread that builds the presenter, so pauseVideo runs there and not on the
     * socket listener's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == incomingCallWhat) {
                view.pauseVideo();
            }
        }
    };

    public TikTokPresenter(TikTokView view) {
        this.view = view;
        userController = MainController.getUserController();
        WebSocketManager.getInstance().addListener(messageCallback);
    }

    private MessageListener<IMessageContent> messageCallback = new MessageListener<IMessageContent>() {
        @Override
        public void message(IMessageContent content) {
            if (content != null && content.isDialog() && content.getDialog().isCall()) {
                handler.obtainMessage(incomingCallWhat).sendToTarget();
            }
        }
    };

    public void like(String feedId) {
        userController.likeFeed(feedId, new DataCallback<Like>() {
            @Override
            public void dataCallback(Like result) {
                if (!checkResponse(result, true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                view.onLikeSuccess(result);
            }
        });
    }

    public void unlike(String feedId) {
        userController.unlikeFeed(feedId, new DataCallback<Like>() {
            @Override
            public void dataCallback(Like result) {
                if (!checkResponse(result, true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                view.onUnlikeSuccess(result);
            }
        });
    }

    /**
     * Counted in the background: a failure is not shown.
     */
    public void addPlayCount(String feedId) {
        userController.playFeed(feedId, new DataCallback<Play>() {
            @Override
            public void dataCallback(Play result) {
                if (!checkResponse(result, false) || result.getError() != 0) return;
                view.onPlayCounted(result);
            }
        });
    }

    public void followUser(String userId) {
        userController.followUser(userId, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (!checkResponse(result, true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                view.markAllFollowed();
            }
        });
    }

    /**
     * 语音通话: 呼叫成功后打开通话界面
     */
    public void startVoiceCall(String userId) {
        MainController.getDialogController().getVoiceDialog(userId, new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog result) {
                if (!checkResponse(result, true)) return;
                if (result.getError() != 0) {
                    view.showToast(result.getError_reason());
                    return;
                }
                MainController.getInstance().openVoiceDialog(result);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebSocketManager.getInstance().removeListener(messageCallback);
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
