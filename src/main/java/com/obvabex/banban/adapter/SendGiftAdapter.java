/*
 * Binds each sent-gift record from SendGiftPresenter into a row. getGift supplies the gift, and
 * its getReceiver supplies the other user's nickname and avatar. Each label is a localized caption
 * string with the value appended, and the time is formatted from created_at. The presenter's gift
 * list drives both the row count and the last-row divider check, so it must stay in step with
 * getGift.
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
import com.app.model.protocol.bean.User;
import com.app.presenter.CountdownTimer;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.SendGiftPresenter;
import com.obvabex.banban.uils.DateUtils;
import com.obvabex.banban.uils.UiUtils;

/**
 * Gifts the current user sent, from SendGiftPresenter: receiver, gift image, name and count, price
 * and time.
 */
public class SendGiftAdapter extends RecyclerView.Adapter<SendGiftAdapter.SendGiftViewHolder> {

    private Context context;
    private SendGiftPresenter presenter;
    private CountdownTimer imageLoader;

    public SendGiftAdapter(Context context, SendGiftPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        imageLoader = new CountdownTimer(-1);
    }

    @Override
    public SendGiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Because the row is inflated without a parent, the root's own layout width and height
        // attributes are dropped and the list supplies default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_received_gift, null);
        return new SendGiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SendGiftViewHolder holder, int position) {
        Gift gift = presenter.getGift(position);
        User receiver = gift.getReceiver();

        holder.nicknameText.setText(receiver.getNickname());
        // The receiver's default avatar is set first, so a recycled row does not show the previous
        // receiver while the image loads or when there is no URL.
        holder.avatarImage.setImageResource(UiUtils.getDefaultAvatar(receiver.getSex()));
        if (!TextUtils.isEmpty(receiver.getAvatar_url())) {
            imageLoader.displayImage(receiver.getAvatar_url(), holder.avatarImage, UiUtils.getDefaultAvatar(receiver.getSex()));
        }

        imageLoader.displayImage(gift.getImage_url(), holder.giftImage);
        // For example, a gift named Rose with num 3 shows the gift caption followed by "Rose x 3",
        // and the price label is built the same way.
        holder.nameText.setText(context.getString(R.string.gift_colon) + gift.getName() + " x " + gift.getNum());
        holder.priceText.setText(context.getString(R.string.price_colon) + gift.getPrice());
        // created_at is in seconds.
        holder.timeText.setText(context.getString(R.string.time_colon) + DateUtils.formatDate(gift.getCreated_at(), "yyyy-MM-dd HH:mm:ss"));
        // The last row hides its divider; INVISIBLE keeps the row height.
        if (position == presenter.getGifts().size() - 1) {
            holder.lineView.setVisibility(View.INVISIBLE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the same list as getGift, so a change to that list needs a notify
        // before rebinding.
        return presenter.getGifts().size();
    }

    /**
     * Each child view is found once per inflated row, and binds only set values on them.
     */
    public class SendGiftViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarImage;
        private TextView nicknameText;
        private ImageView giftImage;
        private TextView nameText;
        private TextView priceText;
        private TextView timeText;
        private View lineView;

        public SendGiftViewHolder(View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            giftImage = (ImageView) itemView.findViewById(R.id.iv_image);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            lineView = itemView.findViewById(R.id.view_line);
        }
    }
}
