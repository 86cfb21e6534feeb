/*
 * Pages through the current user's own posts, keeping the accumulated list and the last page
 * reply, which is passed to loadFeeds with each request. refresh starts over with an empty page
 * object, and loadMore stops once the last reply was the final page. Each reply either replaces or
 * extends the list, depending on its page number. The row handlers only forward taps to the view,
 * which also removes a deleted row itself once deleteFeed succeeds.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.DynamicListP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Album;
import com.app.model.protocol.bean.Dynamic;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.DynamicView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的动态: the current user's posts, page by page, and deleting one.
 */
public class DynamicPresenter extends BasePresenter {

    private DynamicView view;
    private UserController userController;
    private List<Dynamic> dynamicList = new ArrayList<>();
    /**
     * Last page answered; a fresh one (no feeds) asks for page 1.
     */
    private DynamicListP dynamicPage = new DynamicListP();

    public DynamicPresenter(DynamicView view) {
        this.view = view;
        userController = MainController.getUserController();
    }

    public void refresh() {
        dynamicPage = new DynamicListP();
        loadFeeds();
    }

    public void loadMore() {
        // No request is made past the last page; the view is told the request is over and gets a
        // toast instead.
        if (dynamicPage.isLastPaged()) {
            view.requestDataFinish();
            view.showToast(R.string.last_page);
            return;
        }
        loadFeeds();
    }

    private void loadFeeds() {
        userController.loadFeeds(userController.getUser().getId(), dynamicPage, new DataCallback<DynamicListP>() {
            @Override
            public void dataCallback(DynamicListP result) {
                if (checkSuccess(result)) {
                    // Page 1, or a missing page number read as 0, replaces the list; later pages
                    // append, so pages 1 and then 2 with 10 feeds each leave 20.
                    if (result.getCurrent_page() <= 1) {
                        dynamicList.clear();
                    }
                    if (result.getFeeds() != null) {
                        dynamicList.addAll(result.getFeeds());
                    }
                    // Keeping the reply is what lets the next loadFeeds and isLastPaged see where
                    // paging stopped.
                    dynamicPage = result;
                    view.showEmptyView(dynamicList.isEmpty());
                }
            }
        });
    }

    /**
     * dynamicList is not changed here; the view's removeDynamic does the removal after success.
     */
    public void deleteDynamic(String id) {
        userController.deleteFeed(id, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                if (checkSuccess(result)) {
                    view.removeDynamic();
                }
            }
        });
    }

    /**
     * For the list rows: preview a post's images from position.
     */
    public void previewImages(List<Album> images, int position) {
        view.previewImages(images, position);
    }

    /**
     * For the list rows: ask before deleting the post at position.
     */
    public void showDeleteDialog(int position) {
        view.showDeleteDialog(position);
    }

    /**
     * For the list rows: play the video of the post at position.
     */
    public void playVideo(int position) {
        view.playVideo(position);
    }

    public List<Dynamic> getDynamicList() {
        return dynamicList;
    }

    public Dynamic getItem(int position) {
        return dynamicList.get(position);
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
