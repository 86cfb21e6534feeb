/*
 * Lists gifts from GiftListPresenter, showing each gift's image, name and count; tapping a row
 * calls selectGift with its position.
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
import com.app.model.protocol.bean.Gift;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.GiftListPresenter;

public class GiftListAdapter extends RecyclerView.Adapter {

    private Context context;
    private GiftListPresenter callback;
    private CountdownTimer imageLoader;

    public GiftListAdapter(Context context, GiftListPresenter callback) {
        this.context = context;
        this.callback = callback;
        imageLoader = new CountdownTimer(-1);
    }

    @Override
    public int getItemCount() {
        return callback.getGifts().size();
    }

    @Override
    public GiftListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public GiftListHolder createHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_gift_list, null);
        return new GiftListHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((GiftListHolder) holder, i);
    }

    public void bindItem(GiftListHolder holder, final int position) {
        Gift gift = callback.getGift(position);
        // The default image is set before loading because this load call passes no placeholder,
        // and recycled holders would otherwise keep the previous gift's image.
        holder.image.setImageResource(R.mipmap.icon_gift_default);

        if (!TextUtils.isEmpty(gift.getImage_url())) {
            imageLoader.displayImage(gift.getImage_url(),holder.image);
        }
        holder.nameText.setText(gift.getName());
        // The count is prefixed with "X", e.g. getNum() 3 shows "X3".
        holder.numberText.setText("X" + gift.getNum());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.selectGift(position);
            }
        });
    }

    public class GiftListHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView nameText;
        private TextView numberText;

        public GiftListHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            numberText = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }

}
