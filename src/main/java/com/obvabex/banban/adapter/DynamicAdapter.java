/*
 * Each row gets its post through getDynamic, and image taps, video taps and delete go through
 * previewImages, playVideo and bindDelete. A subclass can therefore supply its own data and
 * actions by overriding these. The protected constructor leaves presenter null, so a subclass
 * built with it must override every method that reads presenter, getItemCount included. When a
 * post has both a video and images, the video wins.
 */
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
import com.obvabex.banban.presenter.DynamicPresenter;
import com.obvabex.banban.uils.DateUtils;

import java.util.List;

/**
 * The current user's own posts from DynamicPresenter: text, then either an image grid or a video
 * cover, then time, city and a delete button. Image taps preview the post's images, the cover
 * plays the video and delete asks first. UserDynamicAdapter shows another user's posts through the
 * protected methods below.
 */
public class DynamicAdapter extends RecyclerView.Adapter<DynamicAdapter.DynamicViewHolder> {

    private Context context;
    private DynamicPresenter presenter;
    private CountdownTimer imageLoader;

    public DynamicAdapter(Context context, DynamicPresenter presenter) {
        // Chained so that both constructors set the context and the loader in the same way.
        this(context);
        this.presenter = presenter;
    }

    /**
     * Leaves presenter null; only subclasses that override the presenter-reading methods may use
     * it.
     */
    protected DynamicAdapter(Context context) {
        this.context = context;
        imageLoader = new CountdownTimer(-1);
    }

    @Override
    public DynamicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic, parent, false);
        return new DynamicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DynamicViewHolder holder, final int position) {
        Dynamic dynamic = getDynamic(position);
        // An empty text hides the content view, so a post with only media takes no space for text.
        if (TextUtils.isEmpty(dynamic.getContent())) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(dynamic.getContent());
        }

        // A video url takes priority: a post with both a video and images shows only the cover.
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
            // A new inner adapter is built on each bind from the post's image list; the 3-column
            // layout manager was set once in the holder.
            AlbumAdapter imageAdapter = new AlbumAdapter(context, dynamic.getImages());
            imageAdapter.setOnAlbumClickListener(new AlbumAdapter.OnAlbumClickListener() {
                @Override
                public void onAlbumClick(List<Album> albums, int index) {
                    // A tap on an inner image passes the whole image list and its index, so the
                    // preview can start at the image that was tapped.
                    previewImages(albums, index);
                }
            });
            holder.imageList.setAdapter(imageAdapter);
        } else {
            // A post with text only hides both media areas.
            holder.videoLayout.setVisibility(View.GONE);
            holder.imageList.setVisibility(View.GONE);
        }

        // created_at is in seconds.
        holder.timeText.setText(DateUtils.formatDate(dynamic.getCreated_at(), "yyyy-MM-dd HH:mm"));
        // The city is shown as given, with no check for an empty value.
        holder.cityText.setText(dynamic.getCity());
        // Delete goes through the overridable bindDelete, so a subclass can hide or change the
        // button.
        bindDelete(holder.deleteText, position);

        // The listener is attached on every bind, but a GONE video area receives no taps, so only
        // video posts reach playVideo.
        holder.videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(position);
            }
        });
    }

    protected Dynamic getDynamic(int position) {
        return presenter.getItem(position);
    }

    protected void previewImages(List<Album> albums, int index) {
        presenter.previewImages(albums, index);
    }

    protected void playVideo(int position) {
        presenter.playVideo(position);
    }

    /**
     * Shows the delete button, which asks before deleting the post.
     */
    protected void bindDelete(TextView deleteText, final int position) {
        // Made visible on every bind, since holders are reused and a subclass may hide the button.
        deleteText.setVisibility(View.VISIBLE);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showDeleteDialog(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is one row per post in the presenter's list.
        return presenter.getDynamicList().size();
    }

    public class DynamicViewHolder extends RecyclerView.ViewHolder {
        private TextView contentText;
        private RecyclerView imageList;
        private View videoLayout;
        private ImageView videoCover;
        private TextView timeText;
        private TextView cityText;
        private TextView deleteText;

        public DynamicViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            imageList = (RecyclerView) itemView.findViewById(R.id.rv_image);
            // Set once per holder, so every inner image grid has 3 columns.
            imageList.setLayoutManager(new GridLayoutManager(context, 3));
            videoLayout = itemView.findViewById(R.id.fl_video);
            videoCover = (ImageView) itemView.findViewById(R.id.iv_video_cover);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            cityText = (TextView) itemView.findViewById(R.id.tv_city);
            deleteText = (TextView) itemView.findViewById(R.id.tv_delete);
        }
    }
}
