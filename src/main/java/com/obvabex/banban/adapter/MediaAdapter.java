/*
 * Shows the picked media and passes every action back to AddDynamicPresenter by position.
 * getItemCount decides whether a trailing add cell exists, and onBindViewHolder spots it by a
 * position equal to the media count, so both checks must agree. The presenter's isVideo flag picks
 * the thumbnail loader (video frame or image) and decides whether the add cell appears.
 */
package com.obvabex.banban.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.presenter.CountdownTimer;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.AddDynamicPresenter;

/**
 * Media picked for a new post, from AddDynamicPresenter: image thumbnails or the first frame of
 * the video, each with a remove button. While more images may be added (no video, fewer than
 * getMaxCount()), an add cell follows; its index equals the media count.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

    private Context context;
    private AddDynamicPresenter presenter;
    private CountdownTimer imageLoader;

    public MediaAdapter(Context context, AddDynamicPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        imageLoader = new CountdownTimer(R.mipmap.icon_home_default);
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_media, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, final int position) {
        // For example, with 3 images and a maximum of 9 the count is 4, so position 3 is the add
        // cell and its delete button is hidden.
        if (position == presenter.getMediaList().size()) {
            // 添加
            holder.image.setImageResource(R.mipmap.icon_add_dynamic);
            holder.deleteView.setVisibility(View.GONE);
        } else {
            LocalMedia media = presenter.getMedia(position);
            // A video post shows a frame taken from the file, because the path is not decoded as
            // an image.
            if (presenter.isVideo()) {
                imageLoader.loadVideoFrame(media.getPath(), holder.image);
            } else {
                imageLoader.displayImage(media.getPath(), holder.image);
            }
            holder.deleteView.setVisibility(View.VISIBLE);
        }
        // The add cell and the media cells share this click handler, so for the add cell
        // onMediaItemClick receives a position equal to the media count.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onMediaItemClick(position);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.deleteMedia(position);
            }
        });
    }

    /**
     * When the media is a video, no add cell is offered. With images, the add cell drops away at
     * the limit: 9 of 9 images gives 9 rows, while 8 of 9 gives 9 rows including the add cell.
     */
    @Override
    public int getItemCount() {
        int count = presenter.getMediaList().size();
        if (!presenter.isVideo() && count < presenter.getMaxCount()) {
            return count + 1;
        }
        return count;
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView deleteView;

        public MediaViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }
}
