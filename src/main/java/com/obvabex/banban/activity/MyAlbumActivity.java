/*
 * Edits the user's photo album in a four-column grid of the presenter's albums, driven by
 * AlbumAdapter2. A tap whose index equals the album count opens the gallery picker, and a tap on a
 * photo offers a menu to preview or delete it. Picked images are added to the presenter's list
 * marked as selected. The save button is active while getChangedAlbums returns any entries.
 * selectedIndex carries the tapped position from showAlbumMenu to the preview, delete and replace
 * steps that read it later.
 */
package com.obvabex.banban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.Album;
import com.app.util.Logger;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.AlbumAdapter2;
import com.obvabex.banban.iview.MyAlbumView;
import com.obvabex.banban.model.ActionItem;
import com.obvabex.banban.dialog.CategoryDialog;
import com.obvabex.banban.dialog.ConfirmDialog;
import com.obvabex.banban.presenter.MyAlbumPresenter;

import java.util.ArrayList;
import java.util.List;

public class MyAlbumActivity extends SimpleCoreActivity implements MyAlbumView {
    private MyAlbumPresenter presenter;
    private AlbumAdapter2 albumAdapter;
    private RecyclerView recyclerView;
    /**
     * Must stay unchanged between the menu opening and the later confirm or result, since each of
     * those reads it then.
     */
    private int selectedIndex; //选中的相册

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_album);
        super.onCreateContent(savedInstanceState);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        albumAdapter = new AlbumAdapter2(this, presenter);
        recyclerView.setAdapter(albumAdapter);

        showProgress();
        presenter.refresh();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.my_album);
        // One listener serves both the back icon and the save button, switching on the view id.
        setLeftPic(R.mipmap.icon_title_back, onSaveClickListener);
        findViewById(R.id.tv_save).setOnClickListener(onSaveClickListener);
    }

    @Override
    public void showAlbumMenu(int index) {
        selectedIndex = index;
        // An index equal to the album count is one past the last photo: with 4 albums, index 4
        // opens the picker and indexes 0 to 3 open the menu.
        if (index == presenter.getAlbums().size()) {
            pickImages();
        } else {
            List<ActionItem> items = new ArrayList<>();
            items.add(new ActionItem(getString(R.string.find_big_image)));
            items.add(new ActionItem(getString(R.string.delete_image)));
            items.add(new ActionItem(getString(R.string.cancel)));
            // In actionListener, position 0 previews, 1 asks to delete, and 2 (cancel) does
            // nothing.
            CategoryDialog dialog = new CategoryDialog(this, items);
            dialog.setOnCategorySelectListener(actionListener);
            dialog.show();
        }
    }

    private void showDeleteDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.confirm_delete_this_image));
        dialog.setConfirmListener(deleteConfirmListener);
        dialog.show();
    }

    private void findBigImage() {
        Album album = presenter.getAlbum(selectedIndex);
        Logger.debug("devtag", "getSmall_url:" + album.getImage_url());
        List<LocalMedia> selectList = new ArrayList<>();
        LocalMedia localMedia = new LocalMedia();
        // The picture type is fixed to image/jpeg and the path is the album's image URL;
        // externalPicturePreview opens this one-item list at position 0.
        localMedia.setPictureType("image/jpeg");
        localMedia.setPath(album.getImage_url());
        selectList.add(localMedia);
        PictureSelector.create(this).externalPicturePreview(0, selectList);
    }

    private void pickImages() {
        // The picker allows only the free slots, for example up to 6 images (at least 1) with a
        // maximum of 9 and 3 albums. Request code 188 is matched in onActivityResult to add the
        // picks.
        int count = presenter.getMaxCount() - presenter.getAlbums().size();
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(count)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .isCamera(true)
                .imageFormat(".png")
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .enableCrop(false)
                .compress(false)
                .hideBottomControls(true)
                .isGif(true)
                .minimumCompressSize(100)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(true)
                .showCropFrame(true)
                .showCropGrid(false)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 188 adds each picked image as a new selected album whose type comes from its
        // picture type. Code 8 overwrites the album at selectedIndex, setting file_auth to -1 and
        // replacing its path. In both loops updateSaveButton runs after each item and redraws the
        // grid.
        if (requestCode == 188) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : selectList) {
                Album album = new Album();
                album.setImage_url(media.getPath());
                album.setSelected(true);
                album.setImageType(PictureMimeType.isPictureType(media.getPictureType()));
                presenter.getAlbums().add(album);
                updateSaveButton(presenter.getAlbums().isEmpty());
            }
        } else if (requestCode == 8) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : selectList) {
                Album album = presenter.getAlbum(selectedIndex);
                album.setSelected(true);
                album.setFile_auth(-1);
                album.setImage_url(media.getPath());
                album.setImageType(PictureMimeType.isPictureType(media.getPictureType()));
                updateSaveButton(presenter.getAlbums().isEmpty());
            }
        }
        // The base handler runs after the album changes, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void updateSaveButton(boolean enable) {
        // The save button's selected state follows getChangedAlbums: selected when it returns one
        // or more albums, not selected when it returns null or an empty list.
        List<Album> photos = presenter.getChangedAlbums();
        if (photos != null && photos.size() > 0) {
            findViewById(R.id.tv_save).setSelected(true);
        } else {
            findViewById(R.id.tv_save).setSelected(false);
        }
        albumAdapter.notifyDataSetChanged();
    }

    private CategoryDialog.OnCategorySelectListener actionListener = new CategoryDialog.OnCategorySelectListener() {
        @Override
        public void onCategorySelected(int position, ActionItem item) {
            if (position == 0) {
                findBigImage();
            } else if (position == 1) {
                showDeleteDialog();
            }
        }
    };

    private View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.tv_save:
                    // Save is ignored on a fast double click, or when nothing has changed.
                    if (DoubleUtils.isFastDoubleClick()) {
                        return;
                    }
                    List<Album> photos = presenter.getChangedAlbums();
                    if (photos == null || photos.size() <= 0) {
                        return;
                    }
                    presenter.save();
                    break;
            }
        }
    };

    private ConfirmDialog.ConfirmListener deleteConfirmListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            // Progress is shown before deleteAlbum runs, and the index used is the one stored when
            // the menu opened.
            showProgress();
            presenter.deleteAlbum(selectedIndex);
        }
    };

    @Override
    protected Presenter getPresenter() {
        // onCreateContent passes presenter to the adapter and calls refresh on it, so it must
        // exist first.
        if (presenter == null) {
            presenter = new MyAlbumPresenter(this);
        }
        return presenter;
    }
}
