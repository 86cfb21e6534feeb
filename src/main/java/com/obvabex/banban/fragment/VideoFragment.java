package com.obvabex.banban.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.fragment.BaseFragment2;
import com.app.model.protocol.bean.Album;
import com.app.model.protocol.bean.Dynamic;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.TikTokActivity;
import com.obvabex.banban.iview.UserDynamicView;
import com.obvabex.banban.presenter.UserDynamicPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频: a grid of the video posts among a user's posts. A tap hands all of them to TikTokActivity
 * (temp data "videos") and opens it at the tapped one. Nothing loads until setUserId is called.
 */
public class VideoFragment extends BaseFragment2 implements UserDynamicView {

    private UserDynamicPresenter presenter;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private CountdownTimer imageLoader;
    private String userId;
    /**
     * The posts of the presenter that have a video, in the presenter's order.
     */
    private List<Dynamic> videos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_user_dynamic, null);
        setRootView(view);
        ((TextView) findView(R.id.tv_empty)).setText(R.string.no_video_of_user);
        imageLoader = new CountdownTimer(R.mipmap.icon_home_default);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter = new VideoAdapter());
        if (userId != null) {
            setUserId(userId);
        }
        return view;
    }

    /**
     * Loads the user's posts; the id must be set before the request. An id that comes before the
     * view is kept and loaded in onCreateView.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        if (adapter != null) {
            presenter.setUserId(userId);
            presenter.refresh();
        }
    }

    @Override
    public void updateEmptyState(boolean isEmpty) {
        videos.clear();
        for (Dynamic dynamic : presenter.getDynamics()) {
            if (!TextUtils.isEmpty(dynamic.getVideo_url())) {
                videos.add(dynamic);
            }
        }
        // INVISIBLE keeps the empty text's space.
        if (videos.isEmpty()) {
            findView(R.id.tv_empty).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.tv_empty).setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        // TikTokActivity takes the list out of the cache and the start index from "str".
        presenter.getAppController().putCachedData("videos", new ArrayList<>(videos));
        goTo(TikTokActivity.class, String.valueOf(position));
    }

    @Override
    public void previewAlbums(List<Album> list, int position) {
        // Video posts carry no images to preview.
    }

    @Override
    protected Presenter createPresenter() {
        if (presenter == null) {
            presenter = new UserDynamicPresenter(this, true);
        }
        return presenter;
    }

    /**
     * Cells of the video grid: cover and play count.
     */
    private class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_user_video, parent, false);
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, final int position) {
            Dynamic dynamic = videos.get(position);
            holder.cover.setImageResource(R.mipmap.icon_home_default);
            if (!TextUtils.isEmpty(dynamic.getVideo_image_url())) {
                imageLoader.displayImage(dynamic.getVideo_image_url(), holder.cover);
            }
            holder.playNumber.setText(dynamic.getPlay_num());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView playNumber;

        VideoViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_image);
            playNumber = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }
}
