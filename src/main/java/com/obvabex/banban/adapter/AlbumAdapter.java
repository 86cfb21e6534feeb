/*
 * Shows albums as image cells in a RecyclerView and reports taps to one optional listener. The
 * adapter binds straight from the list reference given to its constructor, so later changes to
 * that list are what it shows. Each bind sends the album's image URL to the loader with a default
 * resource and attaches a click handler.
 */
package com.obvabex.banban.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.presenter.CountdownTimer;
import com.app.model.protocol.bean.Album;
import com.obvabex.banban.R;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>{


    private Context context;
    private List<Album> albums;
    private CountdownTimer imageLoader;
    private OnAlbumClickListener listener;


    public AlbumAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
        // One loader instance per adapter, reused for every row it binds.
        imageLoader = new CountdownTimer(-1);
    }


    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_album, null);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, final int position) {
        Album album = albums.get(position);
        // A null or empty URL shows the placeholder.
        imageLoader.displayImage(album.getImage_url(), holder.image, R.mipmap.icon_home_default);

        // The position is fixed when the row is bound, and a tap reports that index together with
        // the complete album list rather than the single album.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, taps do nothing.
                if(listener != null) {
                    listener.onAlbumClick(albums, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }


    public void setOnAlbumClickListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }


    public interface OnAlbumClickListener{
        void onAlbumClick(List<Album> albums, int index);
    }

}
