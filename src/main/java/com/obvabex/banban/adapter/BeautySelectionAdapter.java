/*
 * Shows users from a shared data source as avatar and nickname cells. Both the count and each row
 * are read from the data source at bind time, so the adapter keeps no list of its own. Each avatar
 * starts as the default image for the user's sex. The remote image is requested only when an
 * avatar URL is present.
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

import com.app.presenter.CountdownTimer;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.BeautyDataSource;
import com.obvabex.banban.uils.UiUtils;

public class BeautySelectionAdapter extends RecyclerView.Adapter<BeautySelectionAdapter.BeautySelectionViewHolder>{


    private Context context;
    private BeautyDataSource dataSource;
    private CountdownTimer imageLoader;


    public BeautySelectionAdapter(Context context, BeautyDataSource dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        imageLoader = new CountdownTimer(-1);
    }


    @Override
    public BeautySelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_beauty_selection, null);
        return new BeautySelectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BeautySelectionViewHolder holder, int position) {
        User user = dataSource.getUser(position);

        // Set before any load, so a reused cell drops the previous user's picture at once, even
        // when this user has no URL.
        holder.avatar.setImageResource(UiUtils.getDefaultAvatar(user.getSex()));
        // The same sex-based default is also handed to displayImage.
        if(!TextUtils.isEmpty(user.getAvatar_url())) {
            imageLoader.displayImage(user.getAvatar_url(), holder.avatar, UiUtils.getDefaultAvatar(user.getSex()));
        }

        holder.nicknameText.setText(user.getNickname());
    }

    @Override
    public int getItemCount() {
        // The count comes from getUsers().size() while rows come from getUser(position), so both
        // must describe the same list.
        return dataSource.getUsers().size();
    }


    public class BeautySelectionViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nicknameText;

        public BeautySelectionViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
        }
    }

}
