/*
 * Keeps the caller's Dynamic list by reference and shows one cover per post. The caller must
 * notify after changing that list. The holder holds only the cover view, so binding touches
 * nothing else on the page.
 */
package com.obvabex.banban.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.model.protocol.bean.Dynamic;
import com.app.presenter.CountdownTimer;
import com.obvabex.banban.R;

import java.util.List;

/**
 * Full-screen pages of video posts. Each page shows the post's cover and has an empty container
 * (R.id.container) that the screen moves its one player into.
 */
public class TikTokAdapter extends RecyclerView.Adapter<TikTokAdapter.VideoViewHolder> {

    private List<Dynamic> dynamics;
    private Context context;
    private CountdownTimer imageLoader;

    public TikTokAdapter(List<Dynamic> dynamics, Context context) {
        this.dynamics = dynamics;
        this.context = context;
        imageLoader = new CountdownTimer(R.mipmap.icon_home_default);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tiktok, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        Dynamic dynamic = dynamics.get(position);
        // The default image is set before any load, so a recycled page never keeps the previous
        // post's cover while loading or when this post has no cover URL.
        holder.cover.setImageResource(R.mipmap.icon_home_default);
        if (!TextUtils.isEmpty(dynamic.getVideo_image_url())) {
            imageLoader.displayImage(dynamic.getVideo_image_url(), holder.cover);
        }
    }

    @Override
    public int getItemCount() {
        // dynamics must not be null, and the page count follows the caller's list directly.
        return dynamics.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;

        public VideoViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
        }
    }
}
