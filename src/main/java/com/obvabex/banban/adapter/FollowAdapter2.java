package com.obvabex.banban.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.model.protocol.bean.User;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.FollowPresenter;
import com.obvabex.banban.presenter.UserListPresenter2;
import com.obvabex.banban.uils.UiUtils;

import java.util.List;

/**
 * The users the current user follows, from FollowPresenter, in FollowListAdapter's rows: the
 * UserListPresenter2 handed up passes each call on to FollowPresenter, so the row opens the chat and
 * the avatar the profile. Unlike FollowListAdapter, rows take the list's layout params and show the
 * sex's default avatar until the photo loads.
 */
public class FollowAdapter2 extends FollowListAdapter {

    private Context context;
    private FollowPresenter presenter;

    public FollowAdapter2(Context context, final FollowPresenter presenter) {
        super(context, new UserListPresenter2(null) {
            @Override
            public User getUser(int position) {
                return presenter.getItem(position);
            }

            @Override
            public List<User> getUsers() {
                return presenter.getUsers();
            }

            @Override
            public void toggleFollow(int position) {
                presenter.toggleFollow(position);
            }

            @Override
            public void removeItem(int position) {
                presenter.openChat(position);
            }

            @Override
            public void updateItem(int position) {
                presenter.openUserDetail(position);
            }
        });
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public FollowListHolder createHolder(ViewGroup parent, int viewType) {
        return new FollowListHolder(LayoutInflater.from(context).inflate(R.layout.item_follow_list, parent, false));
    }

    @Override
    public void bindItem(FollowListHolder holder, int position) {
        ImageView avatar = (ImageView) holder.itemView.findViewById(R.id.iv_avatar);
        avatar.setImageResource(UiUtils.getDefaultAvatar(presenter.getItem(position).getSex()));
        super.bindItem(holder, position);
    }
}
