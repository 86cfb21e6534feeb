/*
 * Lists received gifts from ReceivedGiftPresenter, one item_received_gift row per gift.
 * bindGiftItem shows the sender's nickname and avatar, the gift image, a name-and-count line, the
 * price and the time. It also hides the divider under the last gift.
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

import com.app.model.protocol.bean.Gift;
import com.app.presenter.CountdownTimer;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.ReceivedGiftPresenter;
import com.obvabex.banban.uils.DateUtils;
import com.obvabex.banban.uils.UiUtils;

public class ReceivedGiftAdapter extends RecyclerView.Adapter{
    private Context context;
    private ReceivedGiftPresenter giftData;
    private CountdownTimer imageLoader;
    /**
     * Instantiates a new ReceivedGiftAdapter.
     *
     * @param context the context
     */
    public ReceivedGiftAdapter(Context context, ReceivedGiftPresenter giftData) {
        this.context = context;
        this.giftData = giftData;
        imageLoader = new CountdownTimer(-1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGiftItem((ReceivedGiftViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGiftViewHolder(parent, viewType);
    }

    public ReceivedGiftViewHolder createGiftViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.item_received_gift, null);
        return new ReceivedGiftViewHolder(view);
    }
    public void bindGiftItem(ReceivedGiftViewHolder holder, int position) {
        Gift gift = giftData.getGift(position);

        holder.nicknameText.setText(gift.getSender().getNickname());
        // 加载头像
        holder.avatarImage.setImageResource(UiUtils.getDefaultAvatar(gift.getSender().getSex()));
        if (!TextUtils.isEmpty(gift.getSender().getAvatar_url())) {
            imageLoader.displayImage(gift.getSender().getAvatar_url(), holder.avatarImage, UiUtils.getDefaultAvatar(gift.getSender().getSex()));
        }

        //加载礼物图片
        imageLoader.displayImage(gift.getImage_url(), holder.giftImage);
        //加载名称、单价、时间
        holder.nameText.setText(context.getString(R.string.gift_colon)+gift.getName() + " x " + gift.getNum());
        holder.priceText.setText(context.getString(R.string.price_colon)+gift.getPrice());
        // created_at is scaled by 1000L in long arithmetic and formatted as year-month-day
        // hours:minutes:seconds on a 24-hour clock.
        holder.timeText.setText(context.getString(R.string.time_colon)+DateUtils.formatDateTime(gift.getCreated_at()*1000L, "yyyy-MM-dd HH:mm:ss"));
        // The last gift's divider is INVISIBLE, hidden but still taking its space; every other row
        // shows it, resetting recycled rows.
        if(position == giftData.getGifts().size()-1){
            holder.lineView.setVisibility(View.INVISIBLE);
        }else{
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Size comes from the same getGifts list that the divider check reads.
        return giftData.getGifts().size();
    }
    public class ReceivedGiftViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarImage; //头像
        private TextView nicknameText; //昵称
        private ImageView giftImage; //礼物图片
        private TextView contentText; //内容
        private TextView nameText; //礼物名称
        private TextView priceText; //礼物单价
        private TextView timeText; //时间
        private View lineView; //分隔线

        public ReceivedGiftViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            giftImage = (ImageView) itemView.findViewById(R.id.iv_image);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            lineView = itemView.findViewById(R.id.view_line);

        }

    }
}
