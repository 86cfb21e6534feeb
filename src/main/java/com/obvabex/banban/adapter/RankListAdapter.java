/*
 * Shows a ranked list of users from RankingPresenter, one item_rank_list row per user, where the
 * row index is the rank. bindRankItem fills the avatar, nickname and ranking value. It then shows
 * a medal image for the top three or a number for the rest, and hides the divider under the last
 * row.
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
import com.obvabex.banban.presenter.RankingPresenter;
import com.obvabex.banban.uils.UiUtils;

public class RankListAdapter extends RecyclerView.Adapter {
    private Context context;
    private RankingPresenter rankData;
    private CountdownTimer imageLoader;

    /**
     * Instantiates a new RankListAdapter.
     *
     * @param context the context
     */
    public RankListAdapter(Context context, RankingPresenter rankData) {
        this.context = context;
        this.rankData = rankData;
        imageLoader = new CountdownTimer(-1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRankItem((RankViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRankViewHolder(parent, viewType);
    }

    public RankViewHolder createRankViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rank_list, null);
        return new RankViewHolder(view);
    }

    public void bindRankItem(RankViewHolder holder, int position) {
        User user = rankData.getUser(position);

        //加载头像
        holder.avatarImage.setImageResource(UiUtils.getDefaultAvatar(user.getSex()));
        if (!TextUtils.isEmpty(user.getAvatar_url())) {
            imageLoader.displayImage(user.getAvatar_url(), holder.avatarImage, UiUtils.getDefaultAvatar(user.getSex()));
        }

        //加载昵称
        holder.nicknameText.setText(user.getNickname());

        //加载序号
        holder.numberText.setText(position + 1 + "");
        holder.charmText.setText(user.getRank_value()+"");
        // The value's selected state follows the ranking type: false for "charm", true for any
        // other type.
        if (rankData.getRankType().equals("charm")) {
            holder.charmText.setSelected(false);
        }else{
            holder.charmText.setSelected(true);
        }

        //前三名需要显示图片
        if (position < 3) {
            // Positions 0 to 2 show the medal and hide the number. From position 3 on the number
            // shows instead, and the else branch also hides a medal left on a recycled row.
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.numberText.setVisibility(View.INVISIBLE);
            if (position == 0) {
                holder.rankImage.setImageResource(R.mipmap.icon_list_number_one);
            } else if (position == 1) {
                holder.rankImage.setImageResource(R.mipmap.icon_list_number_two);
            } else if (position == 2) {
                holder.rankImage.setImageResource(R.mipmap.icon_list_number_three);
            }
        } else {
            holder.rankImage.setVisibility(View.INVISIBLE);
            holder.numberText.setVisibility(View.VISIBLE);
        }
        //决定分隔线是否显示
        if (position == getItemCount() - 1) {
            holder.lineView.setVisibility(View.GONE);
        }else{
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return rankData.getUsers().size();
    }

    public class RankViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarImage; //头像
        private TextView nicknameText; //昵称
        private TextView numberText; //排名数字
        private TextView charmText; //魅力值数字
        private ImageView rankImage; //排名图片
        private View lineView;

        public RankViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
            rankImage = (ImageView) itemView.findViewById(R.id.iv_rank_image);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            numberText = (TextView) itemView.findViewById(R.id.tv_number);
            charmText = (TextView) itemView.findViewById(R.id.tv_charm_value);
            lineView = itemView.findViewById(R.id.view_line);
        }

    }
}
