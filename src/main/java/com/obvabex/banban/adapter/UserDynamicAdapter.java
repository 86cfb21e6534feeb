package com.obvabex.banban.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.protocol.bean.Album;
import com.app.model.protocol.bean.Dynamic;
import com.app.presenter.CountdownTimer;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.UserDynamicPresenter;
import com.obvabex.banban.uils.DateUtils;

import java.util.List;

/**
 * Another user's posts from UserDynamicPresenter: text, then either an image grid or a video cover,
 * then time and city. Image taps preview the post's images and the cover plays the video.
 */
public class UserDynamicAdapter extends RecyclerView.Adapter<UserDynamicAdapter.DynamicViewHolder> {

    private Context context;
    private UserDynamicPresenter presenter;
    private CountdownTimer imageLoader;

    public UserDynamicAdapter(Context context, UserDynamicPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        imageLoader = new CountdownTimer(-1);
    }

    @Override
    public DynamicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic, parent, false);
        return new DynamicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DynamicViewHolder holder, final int position) {
        Dynamic dynamic = presenter.getItem(position);
        if (TextUtils.isEmpty(dynamic.getContent())) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(dynamic.getContent());
        }

        if (!TextUtils.isEmpty(dynamic.getVideo_url())) {
            // 视频
            holder.imageList.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.videoCover.setImageResource(R.mipmap.icon_home_default);
            if (!TextUtils.isEmpty(dynamic.getVideo_image_url())) {
                imageLoader.displayImage(dynamic.getVideo_image_url(), holder.videoCover, R.mipmap.icon_home_default);
            }
        } else if (dynamic.getImages() != null && dynamic.getImages().size() > 0) {
            // 图片
            holder.videoLayout.setVisibility(View.GONE);
            holder.imageList.setVisibility(View.VISIBLE);
            AlbumAdapter imageAdapter = new AlbumAdapter(context, dynamic.getImages());
            imageAdapter.setOnAlbumClickListener(new AlbumAdapter.OnAlbumClickListener() {
                @Override
                public void onAlbumClick(List<Album> albums, int index) {
                    presenter.previewAlbums(albums, index);
                }
            });
            holder.imageList.setAdapter(imageAdapter);
        } else {
            holder.videoLayout.setVisibility(View.GONE);
            holder.imageList.setVisibility(View.GONE);
        }

        // created_at is in seconds.
        holder.timeText.setText(DateUtils.formatDate(dynamic.getCreated_at(), "yyyy-MM-dd HH:mm"));
        holder.cityText.setText(dynamic.getCity());

        holder.videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return presenter.getDynamics().size();
    }

    public class DynamicViewHolder extends RecyclerView.ViewHolder {
        private TextView contentText;
        private RecyclerView imageList;
        private View videoLayout;
        private ImageView videoCover;
        private TextView timeText;
        private TextView cityText;

        public DynamicViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            imageList = (RecyclerView) itemView.findViewById(R.id.rv_image);
            imageList.setLayoutManager(new GridLayoutManager(context, 3));
            videoLayout = itemView.findViewById(R.id.fl_video);
            videoCover = (ImageView) itemView.findViewById(R.id.iv_video_cover);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            cityText = (TextView) itemView.findViewById(R.id.tv_city);
        }
    }
}
