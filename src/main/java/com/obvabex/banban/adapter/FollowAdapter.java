/*
 * Each row gets its user through getUser, asks isVip when the avatar bitmap arrives, and reports
 * taps through selectUser. The protected constructor leaves presenter null, so a subclass built
 * with it must override each method that reads presenter, getItemCount included.
 */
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
import com.obvabex.banban.presenter.UserListPresenter;
import com.obvabex.banban.uils.BitmapUtils;
import com.obvabex.banban.uils.DateUtils;
import com.obvabex.banban.uils.UiUtils;

/**
 * Grid of the mutual follows from UserListPresenter, with the day they followed. Users without VIP
 * only see blurred avatars. FollowMyAdapter shows the followers through the protected methods below.
 */
public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.FollowViewHolder> {

    private Context context;
    private UserListPresenter presenter;
    private CountdownTimer imageLoader;

    public FollowAdapter(Context context, UserListPresenter presenter) {
        this(context);
        this.presenter = presenter;
    }

    protected FollowAdapter(Context context) {
        this.context = context;
        // Used only through loadBitmap, so the bitmap can be processed before it is shown.
        imageLoader = new CountdownTimer(-1);
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_who_look_my, parent, false);
        return new FollowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FollowViewHolder holder, final int position) {
        User user = getUser(position);
        // The default avatar stays when the load gives no bitmap.
        holder.avatar.setImageResource(UiUtils.getDefaultAvatar(user.getSex()));
        // The bitmap comes back through a callback instead of going straight into the view, so it
        // can be blurred first.
        imageLoader.loadBitmap(user.getAvatar_url(), new DataCallback<Bitmap>() {
            @Override
            public void dataCallback(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                // VIP users see the bitmap as loaded; everyone else gets the blurred copy from
                // BitmapUtils.
                if (isVip()) {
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
                // Taps go through the overridable selectUser, so a subclass can route them
                // elsewhere.
                selectUser(position);
            }
        });
    }

    protected User getUser(int position) {
        return presenter.getUser(position);
    }

    /**
     * Whether the current user is VIP, asked when an avatar arrives.
     */
    protected boolean isVip() {
        return presenter.getUser().isVip();
    }

    protected void selectUser(int position) {
        presenter.onFollowerClick(position);
    }

    @Override
    public int getItemCount() {
        // There is one cell per user in the presenter's list.
        return presenter.getUsers().size();
    }

    public class FollowViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView time;

        public FollowViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
