/*
 * Pages one user's posts through the user controller, or only the videos when it is built with
 * videos true. dynamicList is both the request cursor and the first-page marker. refresh nulls its
 * feeds, and the shared callback then clears dynamics before appending and replaces the cursor
 * with the answer. loadMore sends the last answer back as the cursor unless it is marked as the
 * last page. setUserId has to be called before refresh.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.DynamicListP;
import com.app.model.protocol.bean.Album;
import com.app.model.protocol.bean.Dynamic;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.iview.UserDynamicView;

import java.util.ArrayList;
import java.util.List;

/**
 * One user's posts, paged. `dynamicList` is the last page received (cursor for loadMore),
 * `dynamics` holds all pages.
 */
public class UserDynamicPresenter extends BasePresenter {

    private UserDynamicView view;
    private UserController userController;
    private String userId;
    private List<Dynamic> dynamics;
    private DynamicListP dynamicList;
    /**
     * Only the video posts (/api/users/videos).
     */
    private boolean videos;

    public UserDynamicPresenter(UserDynamicView view) {
        this.view = view;
        dynamics = new ArrayList<>();
        dynamicList = new DynamicListP();
        userController = MainController.getUserController();
    }

    public UserDynamicPresenter(UserDynamicView view, boolean videos) {
        this(view);
        this.videos = videos;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void refresh() {
        // Nulling the feeds makes the callback treat the next answer as a first page and drop the
        // earlier pages.
        dynamicList.setFeeds(null);
        load();
    }

    private void load() {
        if (videos) {
            userController.loadVideos(userId, dynamicList, callback);
        } else {
            userController.loadFeeds(userId, dynamicList, callback);
        }
    }

    public void loadMore() {
        // On the last page no request is sent; the view is only told that loading has finished.
        if (dynamicList.isLastPaged()) {
            view.requestDataFinish();
        } else {
            load();
        }
    }

    private DataCallback<DynamicListP> callback = new DataCallback<DynamicListP>() {
        @Override
        public void dataCallback(DynamicListP result) {
            if (!checkSuccess(result)) return;
            // Checked before dynamicList is replaced: null feeds here means the request came from
            // refresh.
            if (dynamicList.getFeeds() == null) {
                dynamics.clear();
            }
            // The whole answer becomes the cursor that the next loadMore sends.
            dynamicList = result;
            if (result.getFeeds() != null) {
                dynamics.addAll(result.getFeeds());
            }
            // Only the empty state is reported, both after a refresh and after a later page. An
            // answer with null feeds adds nothing.
            view.updateEmptyState(dynamics.isEmpty());
        }
    };

    public void onItemClick(int position) {
        view.onItemClick(position);
    }

    /**
     * A tapped image of a post: the post's images, from the tapped one.
     */
    public void previewAlbums(List<Album> list, int position) {
        view.previewAlbums(list, position);
    }

    /**
     * What the full-screen player is opened with: the post itself.
     */
    public Dynamic getPlayForm(int position) {
        // The position indexes all pages received so far; a position out of range throws.
        return dynamics.get(position);
    }

    public List<Dynamic> getDynamics() {
        return dynamics;
    }

    public Dynamic getItem(int position) {
        return dynamics.get(position);
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
