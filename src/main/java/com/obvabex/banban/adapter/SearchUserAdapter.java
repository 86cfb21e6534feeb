/*
 * Lists search results from SearchUserPresenter, one item_search_user row per user.
 * bindSearchUserItem fills the avatar, nickname, age, city and follow state. Follow and row clicks
 * go back to the presenter with the row's position, which indexes the same list that getUser and
 * getItemCount read.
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
import com.obvabex.banban.presenter.SearchUserPresenter;
import com.obvabex.banban.uils.UiUtils;

public class SearchUserAdapter extends RecyclerView.Adapter {
    private Context context;
    private SearchUserPresenter searchData;
    private CountdownTimer imageLoader;

    /**
     * Instantiates a new SearchUserAdapter.
     *
     * @param context the context
     */
    public SearchUserAdapter(Context context, SearchUserPresenter searchData) {
        this.context = context;
        this.searchData = searchData;
        imageLoader = new CountdownTimer(-1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSearchUserItem((SearchUserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSearchUserViewHolder(parent, viewType);
    }

    public SearchUserViewHolder createSearchUserViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_user, null);
        return new SearchUserViewHolder(view);
    }

    public void bindSearchUserItem(SearchUserViewHolder holder, final int position) {
        User user = searchData.getUser(position);
        holder.nicknameText.setText(user.getNickname());
        // The default avatar for the user's sex is set before any load, so a row with no URL, or a
        // recycled row, does not keep an earlier picture.
        holder.avatarImage.setImageResource(UiUtils.getDefaultAvatar(user.getSex()));
        if (!TextUtils.isEmpty(user.getAvatar_url())) {
            imageLoader.displayImage(user.getAvatar_url(), holder.avatarImage, UiUtils.getDefaultAvatar(user.getSex()));
        }
        holder.ageText.setText(user.getAge());
        // ageText is selected only for users whose sex is 1.
        if(user.getSex() == 1){
            holder.ageText.setSelected(true);
        }else{
            holder.ageText.setSelected(false);
        }
        // Followed users show already_follow with a selected button and already_follow_color text;
        // others show follow, unselected, with white_normal text. Both branches set all three
        // properties, so a recycled row is fully reset.
        if (user.isFollowing()) {
            holder.followButton.setText(R.string.already_follow);
            holder.followButton.setSelected(true);
            holder.followButton.setTextColor(context.getResources().getColor(R.color.already_follow_color));
        } else {
            holder.followButton.setText(R.string.follow);
            holder.followButton.setSelected(false);
            holder.followButton.setTextColor(context.getResources().getColor(R.color.white_normal));
        }
        // Each bind installs new listeners capturing this position; the presenter looks the user
        // up by that index.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchData.onFollowClick(position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchData.onItemClick(position);
            }
        });
        // The last row's divider is INVISIBLE, hidden but keeping its space, while every other row
        // shows it.
        if(position == searchData.getUsers().size()-1){
            holder.lineView.setVisibility(View.INVISIBLE);
        }else{
            holder.lineView.setVisibility(View.VISIBLE);
        }
        holder.cityText.setText(user.getCity_name());
    }

    @Override
    public int getItemCount() {
        // Count comes from the same list getUser reads, so adapter positions and list indexes line
        // up.
        return searchData.getUsers().size();
    }

    /**
     * Every row uses the same lookups, since this adapter has a single layout and view type.
     */
    public class SearchUserViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarImage; //头像
        private TextView nicknameText; //昵称
        private TextView ageText; //年龄
        private TextView cityText; //城市
        private TextView followButton; //是否关注
        private View lineView; //分隔线

        public SearchUserViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            ageText = (TextView) itemView.findViewById(R.id.tv_age);
            cityText = (TextView) itemView.findViewById(R.id.tv_city);
            followButton = (TextView) itemView.findViewById(R.id.tv_follow_state);
            lineView = itemView.findViewById(R.id.view_line);

        }

    }
}
