/*
 * Loads another user's profile and album list through the user controller, and keeps the loaded
 * User so the follow and blacklist toggles can read its current flags. It also starts a voice call
 * through the dialog controller. loadUser has to run first: it stores userId, which switchFollow,
 * switchBlack and startVoiceCall send. It also stores user, and without it the toggles return at
 * once. Each callback drops answers that fail checkSuccess before it changes any state or the
 * view.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Album;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.UserDetailView;

import java.util.ArrayList;
import java.util.List;

/**
 * Another user's profile: the user, the photo albums, follow and blacklist switches and the
 * voice call.
 */
public class UserDetailPresenter2 extends BasePresenter {

    private UserDetailView view;
    private UserController userController;
    /**
     * Set by loadUser before the request is sent, so it holds the id even if that request fails.
     */
    private String userId;
    /**
     * Set only by a successful loadUser answer. The toggles flip its flags in place once the
     * server agrees, so the next toggle reads the new state.
     */
    private User user;
    /**
     * One list for the object's whole life. loadAlbums clears and refills it, so an adapter that
     * holds the reference from getAlbums sees the new albums when showAlbums is called.
     */
    private List<Album> albums;

    public UserDetailPresenter2(UserDetailView view) {
        this.view = view;
        albums = new ArrayList<>();
        userController = MainController.getUserController();
    }

    public void loadUser(String userId) {
        this.userId = userId;
        userController.getUserInfo(userId, new DataCallback<User>() {
            @Override
            public void dataCallback(User result) {
                if (!checkSuccess(result)) return;
                user = result;
                view.showUser(result);
            }
        });
    }

    public void loadAlbums(String userId) {
        userController.loadAlbums(userId, new DataCallback<User>() {
            @Override
            public void dataCallback(User result) {
                if (!checkSuccess(result)) return;
                // Cleared only after a successful answer, so a failed reload keeps the old albums.
                // A null album list in the answer leaves the list empty.
                albums.clear();
                if (result.getAlbums() != null) {
                    albums.addAll(result.getAlbums());
                }
                view.showAlbums();
            }
        });
    }

    /**
     * Follows or unfollows the shown user; nothing happens before the user has loaded.
     */
    public void switchFollow() {
        if (user == null) {
            return;
        }
        // The target state is worked out before the request and captured, so the callback sets it
        // rather than negating the flag again. For example, isFollowing false gives follow true,
        // followUser is called, and on success the flag becomes true.
        final boolean follow = !user.isFollowing();
        DataCallback<GeneralResultP> callback = new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (!checkSuccess(result)) return;
                user.setFollowing(follow);
                view.updateFollowState(user);
            }
        };
        if (follow) {
            userController.followUser(userId, callback);
        } else {
            userController.unfollowUser(userId, callback);
        }
    }

    /**
     * 拉黑 / 移出黑名单 (the menu entry reads the new state next time)
     */
    public void switchBlack() {
        if (user == null) {
            return;
        }
        final boolean black = !user.isBlacking();
        DataCallback<GeneralResultP> callback = new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (!checkSuccess(result)) return;
                // Only the flag changes and the view is not called, so the new state shows
                // wherever the flag is read next.
                user.setBlacking(black);
            }
        };
        if (black) {
            userController.blackUser(userId, callback);
        } else {
            userController.unblackUser(userId, callback);
        }
    }

    /**
     * 语音通话: 呼叫成功后打开通话界面
     */
    public void startVoiceCall() {
        MainController.getDialogController().getVoiceDialog(userId, new DataCallback<VoiceDialog>() {
            @Override
            public void dataCallback(VoiceDialog result) {
                if (!checkSuccess(result)) return;
                view.showVoiceDialog(result);
                // The view gets the answer first, then MainController opens the call screen with
                // the same VoiceDialog.
                MainController.getInstance().openVoiceDialog(result);
            }
        });
    }

    /**
     * 审核版本隐藏通话入口和价格
     */
    public boolean shouldHideVoiceCall() {
        // Reads the runtime flag on every call rather than caching it.
        return BaseRuntimeData.getInstance().isAuthVersion();
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The shown user, null until loaded.
     */
    public User getUser() {
        return user;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
