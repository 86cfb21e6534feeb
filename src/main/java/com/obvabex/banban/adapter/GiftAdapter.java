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

import java.util.List;

/**
 * A user's gifts as given (the profile's gift row): image, name and count. The list is kept by
 * reference, so changes to it show after a notify.
 */
public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {

    private Context context;
    private List<Gift> gifts;
    private CountdownTimer imageLoader;

    public GiftAdapter(Context context, List<Gift> gifts) {
        this.context = context;
        this.gifts = gifts;
        imageLoader = new CountdownTimer(-1);
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so each cell wraps its content in the horizontal row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gift_list, null);
        return new GiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GiftViewHolder holder, int position) {
        Gift gift = gifts.get(position);
        holder.image.setImageResource(R.mipmap.icon_gift_default);
        if (!TextUtils.isEmpty(gift.getImage_url())) {
            imageLoader.displayImage(gift.getImage_url(), holder.image, R.mipmap.icon_gift_default);
        }
        holder.nameText.setText(gift.getName());
        holder.numberText.setText("X" + gift.getNum());
    }

    @Override
    public int getItemCount() {
        // A user without gifts may come with a null list.
        return gifts == null ? 0 : gifts.size();
    }

    public class GiftViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView nameText;
        private TextView numberText;

        public GiftViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            numberText = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }
}
