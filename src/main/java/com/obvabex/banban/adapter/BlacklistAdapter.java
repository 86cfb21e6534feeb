/*
 * Lists blocked users from a data source. Each row shows an avatar, nickname, age, city and an
 * unblock button. Every bind reads the data source afresh. The button hands its row position to
 * the source's relieveUser, and any change to the list and any refresh are left to the source. The
 * age label's selected state follows the user's sex, and the last row hides its divider.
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
import com.obvabex.banban.presenter.BlacklistDataSource;
import com.obvabex.banban.uils.UiUtils;

public class BlacklistAdapter extends RecyclerView.Adapter<BlacklistAdapter.BlacklistViewHolder>{


    private Context context;
    private BlacklistDataSource dataSource;
    private CountdownTimer imageLoader;


    public BlacklistAdapter(Context context, BlacklistDataSource dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        imageLoader = new CountdownTimer(-1);
    }


    @Override
    public BlacklistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_blacklist, null);
        return new BlacklistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BlacklistViewHolder holder, final int position) {
        User user = dataSource.getUser(position);

        holder.nicknameText.setText(user.getNickname());
        // The sex-based default avatar shows while the URL loads, and stays when it is empty.
        imageLoader.displayImage(user.getAvatar_url(), holder.avatar, UiUtils.getDefaultAvatar(user.getSex()));

        holder.ageText.setText(user.getAge());

        // A sex value of 1 selects the age label and any other value clears it. Both branches are
        // needed because holders are reused between users.
        if (user.getSex() == 1) {
            holder.ageText.setSelected(true);
        } else {
            holder.ageText.setSelected(false);
        }

        // With 3 users, only position 2 hides its divider. INVISIBLE, unlike GONE, keeps the
        // divider's space in the layout.
        if (position == dataSource.getUsers().size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.cityText.setText(user.getCity_name());


        // The button is put into its selected state on every bind, whatever the user.
        holder.relieveButton.setSelected(true);
        // Passes the position fixed at bind time to the data source, which carries out the
        // unblock.
        holder.relieveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSource.relieveUser(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return dataSource.getUsers().size();
    }


    public class BlacklistViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nicknameText;
        private TextView ageText;
        private TextView cityText;
        private TextView relieveButton;
        private View divider;

        public BlacklistViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            ageText = (TextView) itemView.findViewById(R.id.tv_age);
            cityText = (TextView) itemView.findViewById(R.id.tv_city);
            relieveButton = (TextView) itemView.findViewById(R.id.tv_relieve);
            divider = itemView.findViewById(R.id.view_line);
        }
    }

}
