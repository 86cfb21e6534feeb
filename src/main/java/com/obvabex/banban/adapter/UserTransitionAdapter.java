package com.obvabex.banban.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.model.protocol.bean.User;
import com.app.presenter.CountdownTimer;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.TransitionListPresenter;

/**
 * Full-screen pages of the users of TransitionListPresenter. Each page shows the user's video cover
 * (or cover photo) and has an empty container (R.id.container) that the screen moves its one
 * player into.
 */
public class UserTransitionAdapter extends RecyclerView.Adapter<UserTransitionAdapter.UserViewHolder> {

    private TransitionListPresenter presenter;
    private Context context;
    private CountdownTimer imageLoader;

    public UserTransitionAdapter(TransitionListPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        imageLoader = new CountdownTimer(R.mipmap.bg_user_detail);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tiktok, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        User user = presenter.getUser(position);
        holder.cover.setImageResource(R.mipmap.bg_user_detail);
        // The same cover the screen shows while the page's video loads.
        if (!TextUtils.isEmpty(user.getCover_video_image_url())) {
            imageLoader.displayImage(user.getCover_video_image_url(), holder.cover);
        } else if (!TextUtils.isEmpty(user.getCover_url())) {
            imageLoader.displayImage(user.getCover_url(), holder.cover);
        }
    }

    @Override
    public int getItemCount() {
        return presenter.getUsers().size();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;

        public UserViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
        }
    }
}
