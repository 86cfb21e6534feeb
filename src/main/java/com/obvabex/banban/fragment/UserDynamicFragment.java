/*
 * Lists one user's posts through UserDynamicPresenter, and opens a post full-screen or previews
 * its album images. Loading is driven only by setUserId: the presenter receives the id and
 * refreshes once the adapter exists, and an id set before the view is built is replayed from
 * onCreateView. The presenter reports results through updateEmptyState and requestDataFinish.
 */
package com.obvabex.banban.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.fragment.BaseFragment2;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.Album;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.yan.pullrefreshlayout.PullRefreshLayout;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.FullScreenPlayActivity;
import com.obvabex.banban.adapter.UserDynamicAdapter;
import com.obvabex.banban.iview.UserDynamicView;
import com.obvabex.banban.presenter.UserDynamicPresenter;

import java.util.ArrayList;
import java.util.List;

public class UserDynamicFragment extends BaseFragment2 implements UserDynamicView {

    private UserDynamicPresenter presenter;
    private RecyclerView recyclerView;
    private UserDynamicAdapter adapter;
    /**
     * Last id passed to setUserId, kept so it can be replayed when the view is created later.
     */
    private String userId;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_user_dynamic, null);
        setRootView(view);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter = new UserDynamicAdapter(getActivity(),presenter));
        // Replays an id that arrived before the view existed, which triggers the first load now
        // that the adapter is in place.
        if (userId != null) {
            setUserId(userId);
        }
        return view;
    }

    /**
     * This is the only place that loads data. The id must be set before refresh so the request
     * targets that user. An id that comes before the view is kept and loaded in onCreateView.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        // A non-null adapter is the test for whether the view has been built.
        if (adapter != null) {
            presenter.setUserId(userId);
            presenter.refresh();
        }
    }

    @Override
    public void updateEmptyState(boolean isEmpty) {
        if (isEmpty){
            // INVISIBLE keeps the empty text's space in the layout, and the adapter then redraws
            // in full.
            findView(R.id.tv_empty).setVisibility(View.VISIBLE);
        }else{
            findView(R.id.tv_empty).setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onItemClick(int position) {
        // The presenter builds the play form for the tapped position.
        goTo(FullScreenPlayActivity.class,presenter.getPlayForm(position));
    }

    @Override
    public void previewAlbums(List<Album> list, int position) {
        List<LocalMedia> localMedias = new ArrayList<>();
        // Each album becomes an image LocalMedia with a JPEG picture type and its URL as the path.
        // For example, tapping the second of four images opens a four-image preview at index 1.
        for (int i = 0; i < list.size(); i++){
            LocalMedia media = new LocalMedia();
            media.setMimeType(com.luck.picture.lib.config.PictureMimeType.ofImage());
            media.setPictureType("image/jpeg");
            media.setPath(list.get(i).getImage_url());
            localMedias.add(media);
        }
        // The preview is started from this fragment rather than from its activity.
        PictureSelector.create(this).externalPicturePreview(position, localMedias);
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
    }

    @Override
    protected Presenter createPresenter() {
        // Created once and reused, so setUserId and the adapter work with the same presenter.
        if (presenter == null) {
            presenter = new UserDynamicPresenter(this);
        }
        return presenter;
    }
}
