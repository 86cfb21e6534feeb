/*
 * Shows the signed-in user's own posts in a pull-to-refresh list and lets them add, preview, play
 * and delete posts. DynamicPresenter holds the list and does the loading; this activity shares it
 * with DynamicAdapter, forwards both gestures to it, and redraws when the presenter calls back
 * through the DynamicView methods. Deletion takes two steps: the row position is kept in
 * selectedPosition while the confirm dialog is open, then read again on confirm and on removal.
 */
package com.obvabex.banban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.Album;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.DynamicAdapter;
import com.obvabex.banban.iview.DynamicView;
import com.obvabex.banban.dialog.ConfirmDialog;
import com.obvabex.banban.presenter.DynamicPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：我的动态
 *
 */
public class MyDynamicActivity extends SimpleCoreActivity implements DynamicView {
    private DynamicPresenter presenter;
    /**
     * Row chosen in showDeleteDialog, read later by the confirm listener and by removeDynamic, so
     * both act on the row of the most recent dialog.
     */
    private int selectedPosition;
    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DynamicAdapter adapter;

    @Override
    protected Presenter getPresenter() {
        if (null == presenter) {
            presenter = new DynamicPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_dynamic);
        super.onCreateContent(savedInstanceState);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.prl);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new DynamicAdapter(getActivity(), presenter));
        presenter.refresh();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.my_dynamic);
        setLeftPic(R.mipmap.icon_title_back, topBarClickListener);
        setRightPic(R.mipmap.icon_add_dynamic, topBarClickListener);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * Both listeners are field initialisers, so they already exist when addViewAction registers
     * them.
     */
    private View.OnClickListener topBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;

                // Code 16 must match the check in onActivityResult, which refreshes the list when
                // the publish screen returns RESULT_OK.
                case R.id.view_top_right:
                    //发布动态
                    goToForResult(AddDynamicActivity.class, 16);
                    break;
            }
        }
    };

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.refresh();
        }

        @Override
        public void onLoading() {
            presenter.loadMore();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or different result leaves the list unchanged.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            //发布动态
            presenter.refresh();
        }
    }

    @Override
    public void showEmptyView(boolean showEmpty) {
        // INVISIBLE rather than GONE keeps the empty label's space in the layout; the whole
        // adapter is redrawn in either case.
        if (showEmpty) {
            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_empty).setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void previewImages(List<Album> images, int position) {
        // Each album becomes a LocalMedia marked as a JPEG image, with its image URL as the path;
        // position indexes this list, so position 2 opens the third image.
        List<LocalMedia> selectList = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            LocalMedia media = new LocalMedia();
            media.setMimeType(PictureMimeType.ofImage());
            media.setPictureType("image/jpeg");
            media.setPath(images.get(i).getImage_url());
            selectList.add(media);
        }
        com.luck.picture.lib.PictureSelector.create(this).externalPicturePreview(position, selectList);
    }

    @Override
    public void showDeleteDialog(int position) {
        // Stored before the dialog opens so that onConfirm can look up the post id.
        this.selectedPosition = position;
        ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.confirm_delete_this_dynamic));
        dialog.setConfirmListener(deleteConfirmListener);
        dialog.show();
    }

    @Override
    public void removeDynamic() {
        // Removes the entry at the stored position directly from the presenter's list, then
        // redraws the whole list.
        presenter.getDynamicList().remove(selectedPosition);
        adapter.notifyDataSetChanged();
    }

    private ConfirmDialog.ConfirmListener deleteConfirmListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            // Sends only the post id; the local row is removed separately in removeDynamic.
            presenter.deleteDynamic(presenter.getItem(selectedPosition).getId());
        }
    };

    @Override
    public void requestDataFinish() {
        // One listener serves both pull-to-refresh and load-more, and this callback does not say
        // which one ran, so both indicators are stopped.
        super.requestDataFinish();
        refreshLayout.loadMoreComplete();
        refreshLayout.refreshComplete();
    }

    @Override
    public void playVideo(int position) {
        // Passes the whole item at this position to the full-screen player.
        goTo(FullScreenPlayActivity.class, presenter.getItem(position));
    }
}
