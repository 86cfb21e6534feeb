/*
 * Binds each followed user from FollowPresenter into a list row. The adapter holds no list of its
 * own, so the row count and the last-row check read presenter.getUsers(), while row data comes
 * from presenter.getItem. Each bind resets every view it touches, such as the avatar placeholder,
 * follow label, colour and divider, because recycled holders keep the last row's state. Taps on
 * the follow label, the row and the avatar hand the bound position back to the presenter, which
 * acts on its own list.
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

import com.app.model.protocol.bean.User;
import com.app.presenter.CountdownTimer;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.FollowPresenter;
import com.obvabex.banban.uils.UiUtils;

/**
 * The users the current user follows, from FollowPresenter, each with a follow toggle. The row
 * opens the chat and the avatar the profile.
 */
public class FollowAdapter2 extends RecyclerView.Adapter<FollowAdapter2.FollowViewHolder> {

    private Context context;
    private FollowPresenter presenter;
    /**
     * One loader is shared by every row's bind to put remote avatars into image views.
     */
    private CountdownTimer imageLoader;

    public FollowAdapter2(Context context, FollowPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        imageLoader = new CountdownTimer(-1);
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_follow_list, parent, false);
        return new FollowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FollowViewHolder holder, final int position) {
        User user = presenter.getItem(position);
        holder.nickname.setText(user.getNickname());
        // The sex-based default is set first so a recycled row never shows the previous user's
        // photo while the URL loads, or when this user has no avatar URL. The same default is also
        // passed to displayImage as its fallback.
        holder.avatar.setImageResource(UiUtils.getDefaultAvatar(user.getSex()));
        if (!TextUtils.isEmpty(user.getAvatar_url())) {
            imageLoader.displayImage(user.getAvatar_url(), holder.avatar, UiUtils.getDefaultAvatar(user.getSex()));
        }
        holder.age.setText(user.getAge());
        // The age badge is selected for sex 1.
        holder.age.setSelected(user.getSex() == 1);

        // Both branches set text, selected state and colour together. Without that, a recycled row
        // that showed a followed user would keep the selected look when it binds an unfollowed
        // one.
        if (user.isFollowing()) {
            holder.followState.setText(R.string.already_follow);
            holder.followState.setSelected(true);
            holder.followState.setTextColor(context.getResources().getColor(R.color.other_color));
        } else {
            holder.followState.setText(R.string.follow);
            holder.followState.setSelected(false);
            holder.followState.setTextColor(context.getResources().getColor(R.color.white_normal));
        }
        holder.monologue.setText(user.getMonologue());

        // The last row hides its divider; INVISIBLE keeps the row height.
        if (position == presenter.getUsers().size() - 1) {
            holder.line.setVisibility(View.INVISIBLE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        // Each bind replaces all three listeners, so a recycled holder never acts on the position
        // it showed before. Each listener sends the position captured at bind time.
        holder.followState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.toggleFollow(position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openChat(position);
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openUserDetail(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // This counts the same presenter list that getItem reads, so the two must stay in step: a
        // change to that list needs a notify before the next bind.
        return presenter.getUsers().size();
    }

    /**
     * Each child view is looked up once when the row is inflated, so binds only set values.
     */
    public class FollowViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nickname;
        private TextView age;
        private TextView monologue;
        private TextView followState;
        private View line;

        public FollowViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            age = (TextView) itemView.findViewById(R.id.tv_age);
            monologue = (TextView) itemView.findViewById(R.id.tv_monologue);
            followState = (TextView) itemView.findViewById(R.id.tv_follow_state);
            line = itemView.findViewById(R.id.view_line);
        }
    }
}
