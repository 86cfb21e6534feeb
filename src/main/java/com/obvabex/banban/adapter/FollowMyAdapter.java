package com.obvabex.banban.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.controller.DataCallback;
import com.app.model.protocol.bean.User;
import com.app.presenter.CountdownTimer;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.WhoFollowMyPresenter;
import com.obvabex.banban.uils.BitmapUtils;
import com.obvabex.banban.uils.DateUtils;
import com.obvabex.banban.uils.UiUtils;

/**
 * Grid of the users who follow the current user, with the day they followed. Users without VIP
 * only see blurred avatars.
 */
public class FollowMyAdapter extends RecyclerView.Adapter<FollowMyAdapter.FollowMyViewHolder> {

    private Context context;
    private WhoFollowMyPresenter presenter;
    private CountdownTimer imageLoader;

    public FollowMyAdapter(Context context, WhoFollowMyPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        imageLoader = new CountdownTimer(-1);
    }

    @Override
    public FollowMyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_who_look_my, parent, false);
        return new FollowMyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FollowMyViewHolder holder, final int position) {
        User user = presenter.getItem(position);
        // The default avatar stays when the load gives no bitmap.
        holder.avatar.setImageResource(UiUtils.getDefaultAvatar(user.getSex()));
        imageLoader.loadBitmap(user.getAvatar_url(), new DataCallback<Bitmap>() {
            @Override
            public void dataCallback(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                if (presenter.getCurrentUser().isVip()) {
                    holder.avatar.setImageBitmap(bitmap);
                } else {
                    holder.avatar.setImageBitmap(BitmapUtils.blurBitmap(context, bitmap, 25));
                }
            }
        });
        // follow_at is in seconds.
        holder.time.setText(DateUtils.formatDate(user.getFollow_at(), "MM-dd"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.selectUser(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return presenter.getUsers().size();
    }

    public class FollowMyViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView time;

        public FollowMyViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
