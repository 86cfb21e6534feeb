/*
 * Holds the media the user picked and the located city while a post is composed, then sends the
 * text, media paths and city in one createFeed call. The constructor starts location at once, and
 * release may run before it answers, in which case the placeholder Location's city is sent.
 * mediaType is set by the screen and decides whether the paths go out as video or images.
 * deleteMedia resets it once the list empties. The grid reads and edits the same mediaList through
 * getMediaList, getMedia and deleteMedia.
 */
package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.bean.Dynamic;
import com.app.model.protocol.bean.Location;
import com.app.presenter.BasePresenter;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.AddDynamicView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布动态: text with up to 9 images or one video, and the city located when the screen opened.
 */
public class AddDynamicPresenter extends BasePresenter {

    /**
     * Media types set by the screen: 1 a picked video, 6 images (picked or taken).
     */
    private static final int MEDIA_VIDEO = 1;
    private static final int MEDIA_IMAGE = 6;
    /**
     * Only returned by getMaxCount for the screen; nothing in this class caps mediaList.
     */
    private static final int MAX_COUNT = 9;

    private AddDynamicView view;
    private UserController userController;
    private List<LocalMedia> mediaList = new ArrayList<>();
    /**
     * 0 means nothing is picked; any value other than MEDIA_VIDEO is sent as images.
     */
    private int mediaType;
    /**
     * Has no city until the location answers.
     */
    private Location location = new Location(0, 0, "");

    public AddDynamicPresenter(AddDynamicView view) {
        this.view = view;
        userController = MainController.getUserController();
        getAppController().startLocation(new DataCallback<Location>() {
            @Override
            public void dataCallback(Location obj) {
                // A null answer keeps the placeholder, so release still has a Location to read.
                if (obj != null) {
                    location = obj;
                }
            }
        });
    }

    public void release(String content) {
        List<String> paths = new ArrayList<>();
        for (LocalMedia media : mediaList) {
            paths.add(media.getPath());
        }
        String contentType = "";
        // With no media the content type stays empty; otherwise mediaType chooses between video
        // and images.
        if (!mediaList.isEmpty()) {
            contentType = isVideo() ? "video/normal" : "image/normal";
        }
        view.showProgress(R.string.loading, false, true);
        userController.createFeed(content, contentType, paths, location.getCity(), new DataCallback<Dynamic>() {
            @Override
            public void dataCallback(Dynamic dynamic) {
                if (checkSuccess(dynamic)) {
                    view.finishWithResult();
                }
            }
        });
    }

    /**
     * For the media grid: a tap on the item at position (position == size is the add cell).
     */
    public void onMediaItemClick(int position) {
        view.onMediaItemClick(position);
    }

    /**
     * For the media grid: drops the item at position.
     */
    public void deleteMedia(int position) {
        // When the last item goes, mediaType returns to 0, so isVideo and hasSelectedImage both
        // turn false.
        mediaList.remove(position);
        if (mediaList.isEmpty()) {
            mediaType = 0;
        }
        view.refreshMediaList(mediaList.isEmpty());
        view.onMediaCountChanged(mediaList.size());
    }

    public Location getLocation() {
        return location;
    }

    public List<LocalMedia> getMediaList() {
        return mediaList;
    }

    public LocalMedia getMedia(int position) {
        return mediaList.get(position);
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isVideo() {
        return mediaType == MEDIA_VIDEO;
    }

    public boolean hasSelectedImage() {
        // True only for images with at least one left; for example, mediaType 6 with an empty list
        // gives false.
        return mediaType == MEDIA_IMAGE && !mediaList.isEmpty();
    }

    public int getMaxCount() {
        return MAX_COUNT;
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
