/*
 * Binds the presenter's albums into grid cells. The count and the items are read from
 * MyAlbumPresenter on every call, so the presenter owns the data. Every tap on an album cell or
 * the add cell is routed to showAlbumMenu by position.
 */
package com.obvabex.banban.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.protocol.bean.Album;
import com.app.presenter.CountdownTimer;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.MyAlbumPresenter;

/**
 * The user's own album grid from MyAlbumPresenter. While fewer than getMaxCount() albums exist, one
 * add cell follows the last album. Every cell reports its index to the presenter; the add cell's
 * index equals the album count.
 */
public class AlbumAdapter2 extends RecyclerView.Adapter<AlbumAdapter2.AlbumViewHolder> {

    private Context context;
    private MyAlbumPresenter presenter;
    /**
     * Used only through displayImage, with a placeholder image.
     */
    private CountdownTimer imageLoader;

    public AlbumAdapter2(Context context, MyAlbumPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        imageLoader = new CountdownTimer(-1);
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_album_grid, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, final int position) {
        // For example, with a maximum of 8 and 3 albums, there are 4 items and position 3 is the
        // add cell; with 8 albums there is no position 8.
        if (position == presenter.getAlbums().size()) {
            // 添加照片
            holder.image.setImageResource(R.mipmap.icon_add_dynamic);
            holder.stateText.setVisibility(View.GONE);
        } else {
            Album album = presenter.getAlbum(position);
            // The placeholder is set first, so a reused cell without a URL does not keep another
            // album's picture.
            holder.image.setImageResource(R.mipmap.icon_home_default);
            // A picked photo shows its local file; saved ones their URL.
            if (!TextUtils.isEmpty(album.getImage_url())) {
                imageLoader.displayImage(album.getImage_url(), holder.image, R.mipmap.icon_home_default);
            }
            // file_auth 0 is a saved photo under review.
            if (!album.isSelected() && album.getFile_auth() == 0) {
                // The state label shows only for an album that is not selected and has file_auth
                // 0; picked photos never show it.
                holder.stateText.setVisibility(View.VISIBLE);
            } else {
                holder.stateText.setVisibility(View.GONE);
            }
        }
        // The listener keeps the position it was bound with, so the adapter must be notified
        // whenever the album list changes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showAlbumMenu(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = presenter.getAlbums().size();
        // The add cell is counted only while there are fewer albums than the maximum.
        if (count < presenter.getMaxCount()) {
            return count + 1;
        }
        return count;
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView stateText;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            stateText = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }
}
