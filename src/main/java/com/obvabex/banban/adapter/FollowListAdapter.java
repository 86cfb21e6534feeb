/*
 * Lists users from UserListPresenter2 with avatar, nickname, age, monologue and a follow button.
 * The follow state is shown by the button's text, selected state and text color. Three click
 * targets forward the row position to the presenter: the follow button calls toggleFollow, the
 * avatar calls onAvatarClick and the rest of the row calls onChatItemClick. The divider is hidden
 * on the last row.
 */
package com.obvabex.banban.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.presenter.CountdownTimer;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.UserListPresenter2;
import com.obvabex.banban.uils.UiUtils;

public class FollowListAdapter extends RecyclerView.Adapter {

    private Context context;
    private CountdownTimer imageLoader;
    private UserListPresenter2 callback;

    public FollowListAdapter(Context context, UserListPresenter2 callback) {
        this.context = context;
        this.callback = callback;
        imageLoader = new CountdownTimer(-1);
    }

    @Override
    public int getItemCount() {
        // The count is read from the presenter's list on each call, so the presenter must keep
        // getUsers() non-null and in step with getUser(position).
        return callback.getUsers().size();
    }

    @Override
    public FollowListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    public FollowListHolder createHolder(ViewGroup viewGroup, int i){
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_follow_list, null);
        return new FollowListHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((FollowListHolder) holder,i);
    }

    public void bindItem(FollowListHolder holder,final int position) {
        User user = callback.getUser(position);
        holder.nickname.setText(user.getNickname());
        // An empty avatar URL shows the sex-based default avatar.
        imageLoader.displayImage(user.getAvatar_url(), holder.avatar, UiUtils.getDefaultAvatar(user.getSex()));
        holder.age.setText(user.getAge());
        // Sex value 1 marks the age view selected and any other value clears it; both branches are
        // set so recycled rows don't keep the previous user's state.
        if (user.getSex() == 1) {
            holder.age.setSelected(true);
        } else {
            holder.age.setSelected(false);
        }

        // Following shows the already-follow text, selected state and other_color; not following
        // shows the follow text, unselected state and white_normal text.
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

        // Only the last row hides its divider, using INVISIBLE so the row keeps the same height as
        // the others.
        if (position == callback.getUsers().size() - 1) {
            holder.line.setVisibility(View.INVISIBLE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        // The avatar has its own listener, so a tap on the avatar goes to onAvatarClick and not to
        // the row's onChatItemClick.
        holder.followState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.toggleFollow(position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onChatItemClick(position);
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onAvatarClick(position);
            }
        });
    }

    public class FollowListHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView nickname;
        private TextView age;
        private TextView monologue;
        private TextView followState;
        private View line;

        public FollowListHolder(View itemView) {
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
