package com.obvabex.banban.presenter;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UserController;
import com.app.iview.BaseView;
import com.app.model.protocol.bean.Album;
import com.app.model.protocol.bean.User;
import com.app.presenter.BasePresenter;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.MyAlbumView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的相册. Albums picked on the phone are marked selected until save uploads them; the list the
 * server answers replaces the local one and the current user's albums.
 */
public class MyAlbumPresenter extends BasePresenter {

    private MyAlbumView view;
    private UserController userController;
    private List<Album> albums = new ArrayList<>();
    private int maxCount;

    public MyAlbumPresenter(MyAlbumView view) {
        this.view = view;
        userController = MainController.getUserController();
        maxCount = userController.getUser().getMax_album_num();
    }

    public void refresh() {
        userController.loadAlbums("", albumCallback);
    }

    public void save() {
        List<String> paths = new ArrayList<>();
        for (Album album : getChangedAlbums()) {
            paths.add(album.getImage_url());
        }
        view.showProgress(R.string.loading, false, true);
        userController.createAlbums(paths, albumCallback);
    }

    public void deleteAlbum(int index) {
        Album album = albums.get(index);
        // A picked photo that was never saved is only dropped from the list.
        if (album.isSelected()) {
            albums.remove(index);
            view.requestDataFinish();
            view.updateSaveButton(albums.isEmpty());
            return;
        }
        userController.deleteAlbum(album.getImage_url(), albumCallback);
    }

    private DataCallback<User> albumCallback = new DataCallback<User>() {
        @Override
        public void dataCallback(User user) {
            if (checkSuccess(user)) {
                albums.clear();
                if (user.getAlbums() != null) {
                    albums.addAll(user.getAlbums());
                }
                maxCount = user.getMax_album_num();
                userController.getUser().setAlbums(user.getAlbums());
                view.updateSaveButton(albums.isEmpty());
            }
        }
    };

    /**
     * Photos picked but not saved yet.
     */
    public List<Album> getChangedAlbums() {
        List<Album> changed = new ArrayList<>();
        for (Album album : albums) {
            if (album.isSelected()) {
                changed.add(album);
            }
        }
        return changed;
    }

    /**
     * For the album grid: a tap on the cell at index (index == size is the add cell).
     */
    public void showAlbumMenu(int index) {
        view.showAlbumMenu(index);
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public Album getAlbum(int index) {
        return albums.get(index);
    }

    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public BaseView getView() {
        return view;
    }
}
