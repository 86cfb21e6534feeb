/*
 * Shows recommended users from RecommendPresenter, with an optional header view in front. Once
 * setHeaderView adds a header, counts and indexes shift by one: getItemCount adds one, and
 * getItemViewType gives position 0 the header type. toDataPosition maps adapter positions back to
 * user indexes. The current user's sex picks the row layout and which views are looked up and
 * filled, so onCreateViewHolder, RecommendViewHolder and onBindViewHolder all branch on it.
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
import com.obvabex.banban.presenter.RecommendPresenter;
import com.obvabex.banban.uils.UiUtils;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set to 1; other rows use RecyclerView.Adapter's default type 0, so the two never clash.
     */
    private final int headerViewType;
    /**
     * Null until setHeaderView is called; while null, adapter positions map one-to-one to users.
     */
    private View headerView;
    private Context context;
    private RecommendPresenter recommendData;
    private CountdownTimer imageLoader;

    public RecommendAdapter(Context context, RecommendPresenter recommendData) {
        headerViewType = 1;
        headerView = null;
        this.context = context;
        this.recommendData = recommendData;
        imageLoader = new CountdownTimer(-1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==headerViewType){
            // Wraps the stored header View as it is, with no inflation.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }else{
            int layoutId;
            // Sex 0 gets item_girl_recommend and any other value item_recommend_one_column.
            if(recommendData.getCurrentUser().getSex() == 0){
                layoutId = R.layout.item_girl_recommend;
            }else{
                layoutId = R.layout.item_recommend_one_column;
            }
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            return new RecommendViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The header row has nothing to bind.
        if(getItemViewType(position)==headerViewType){
            return;
        }
        RecommendViewHolder viewHolder = (RecommendViewHolder)holder;
        // Header offset removed first: with a header, adapter position 3 reads user 2.
        User user = recommendData.getUser(toDataPosition(position));
        viewHolder.nicknameText.setText(user.getNickname());
        // When the current user's sex is 1, avatars fall back to icon_home_default; otherwise to
        // the default for the listed user's sex. The placeholder is set before loading so a
        // recycled row does not show an old picture.
        if(recommendData.getCurrentUser().getSex() == 1){
            viewHolder.avatarImage.setImageResource(R.mipmap.icon_home_default);
            if (!TextUtils.isEmpty(user.getAvatar_url())) {
                imageLoader.displayImage(user.getAvatar_url(), viewHolder.avatarImage, R.mipmap.icon_home_default);
            }
        }else{
            viewHolder.avatarImage.setImageResource(UiUtils.getDefaultAvatar(user.getSex()));
            if (!TextUtils.isEmpty(user.getAvatar_url())) {
                imageLoader.displayImage(user.getAvatar_url(), viewHolder.avatarImage, UiUtils.getDefaultAvatar(user.getSex()));
            }
        }
        viewHolder.ageText.setText(user.getAge());
        if(user.getSex() == 1){
            viewHolder.ageText.setSelected(true);
        }else{
            viewHolder.ageText.setSelected(false);
        }
        viewHolder.stateText.setText(user.getOnline_status_text());
        UiUtils.setStatusIndicator(viewHolder.stateText,user.getOnline_status());

        viewHolder.ageText.setText(user.getAge() +"");
        // Selected for every user whose sex is not 1, the opposite of ageText, which is selected
        // only for sex 1.
        viewHolder.levelText.setSelected(user.getSex() != 1);
        viewHolder.levelText.setText(user.getLevel() + "");
        UiUtils.setLevelBackground(viewHolder.levelText, user.getLevel());
        if(recommendData.getCurrentUser().getSex() == 1){
            // The per-minute diamond price fills the diamonds_minute string resource as its format
            // argument.
            viewHolder.diamondsText.setText(context.getString(R.string.diamonds_minute, user.getDialog_price_diamond_per_minute()));
            viewHolder.monologueText.setText(user.getMonologue());
            if(recommendData.isCallHidden()){
                viewHolder.diamondsText.setVisibility(View.GONE);
            }
        }else{
            viewHolder.cityText.setText(user.getCity_name());
            if(user.isVip()){
                viewHolder.vipImage.setVisibility(View.VISIBLE);
            }else{
                viewHolder.vipImage.setVisibility(View.INVISIBLE);
            }
            // The divider is judged by data index, so the last user loses it whether or not a
            // header comes first.
            if(toDataPosition(position) == recommendData.getUsers().size()-1){
                viewHolder.lineView.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.lineView.setVisibility(View.VISIBLE);
            }
            // Listeners map the bound position through toDataPosition at click time, so the
            // presenter receives a user index rather than an adapter position.
            viewHolder.privateMessageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recommendData.onPrivateMessageClick(toDataPosition(position));
                }
            });
            if(recommendData.isCallHidden()){
                viewHolder.callImage.setVisibility(View.INVISIBLE);
            }
            viewHolder.callImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recommendData.onCallClick(toDataPosition(position));
                }
            });
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendData.onItemClick(toDataPosition(position));
            }
        });
    }
    /**
     * With a header, subtracts one, so adapter position 1 is user 0; without one, the position
     * passes through unchanged.
     */
    public int toDataPosition(int position){
        if(headerView!=null){
            return position-1;
        }
        return position;
    }

    @Override
    public int getItemCount() {
        // Five users plus a header give six items.
        if(headerView!=null){
            return recommendData.getUsers().size()+1;
        }else{
            return recommendData.getUsers().size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 with a header set gets headerViewType.
        if(headerView!=null && position==0){
            return headerViewType ;
        }
        return super.getItemViewType(position);
    }

    /**
     * The fields looked up depend on the current user's sex at creation time. Fields for the other
     * branch stay null, and onBindViewHolder reads them under the same sex test.
     */
    public class RecommendViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarImage; //头像
        private ImageView privateMessageImage; //私信
        private ImageView callImage; //呼叫
        private TextView ageText; //年龄
        private TextView stateText; //在线状态
        private TextView levelText; //等级
        private TextView nicknameText; //昵称
        private TextView cityText; //城市
        private TextView diamondsText; //每分钟钻石
        private TextView monologueText; //独白
        private TextView followText; //粉丝
        private ImageView vipImage; //vip标识
        private View lineView; //分隔线

        public RecommendViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
            stateText = (TextView) itemView.findViewById(R.id.tv_state);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            ageText = (TextView) itemView.findViewById(R.id.tv_age);
            levelText = (TextView) itemView.findViewById(R.id.tv_level);
            if(recommendData.getCurrentUser().getSex() == 1){
                followText = (TextView) itemView.findViewById(R.id.tv_follow_number);
                diamondsText = (TextView) itemView.findViewById(R.id.tv_diamonds_minute);
                monologueText = (TextView) itemView.findViewById(R.id.tv_monologue);
            }else{
                cityText = (TextView) itemView.findViewById(R.id.tv_city);
                lineView = itemView.findViewById(R.id.view_line);
                privateMessageImage = (ImageView) itemView.findViewById(R.id.iv_private_message);
                callImage = (ImageView) itemView.findViewById(R.id.iv_call);
                vipImage = (ImageView) itemView.findViewById(R.id.iv_vip);
            }

        }

    }

    /**
     * Stores the header and notifies an insert at 0, so existing rows shift down one and
     * toDataPosition starts subtracting.
     */
    public void setHeaderView(View headView){
        headerView = headView;
        notifyItemInserted(0);
    }

    /**
     * Tests only the index, returning true for 0 whether or not headerView is set.
     */
    public boolean isHeaderPosition(int position){
        return position==0;
    }


}
