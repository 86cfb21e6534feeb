/*
 * Lists users who visited the current user, with avatar and visit date, from a data source. The
 * avatar is fetched as a bitmap through a callback rather than loaded straight into the view. This
 * lets the adapter blur the bitmap for non-VIP viewers before showing it. A tap hands the row
 * position to the source's selectUser.
 */
package com.obvabex.banban.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.controller.DataCallback;
import com.app.presenter.CountdownTimer;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.WhoLookDataSource;
import com.obvabex.banban.uils.BitmapUtils;
import com.obvabex.banban.uils.DateUtils;
import com.obvabex.banban.uils.UiUtils;

public class WhoLookMeAdapter extends RecyclerView.Adapter<WhoLookMeAdapter.WhoLookMeViewHolder>{


    private Context context;
    private WhoLookDataSource dataProvider;
    private CountdownTimer imageLoader;


    public WhoLookMeAdapter(Context context, WhoLookDataSource dataProvider) {
        this.context = context;
        this.dataProvider = dataProvider;
        imageLoader = new CountdownTimer(-1);
    }


    @Override
    public WhoLookMeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_who_look_my, null);
        return new WhoLookMeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WhoLookMeViewHolder holder, final int position) {
        final User user = dataProvider.getUser(position);

        // The default image for the user's sex stays in place if the loaded bitmap is null.
        holder.avatar.setImageResource(UiUtils.getDefaultAvatar(user.getSex()));
        // The tag names the visitor the row now shows; a load for an earlier one is not shown.
        holder.avatar.setTag(user);
        // The user is captured as a final local, so the callback compares the tag with this exact
        // object.
        imageLoader.loadBitmap(user.getAvatar_url(), new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                showAvatar((Bitmap) obj);
            }

            // Non-VIP users only see a blurred avatar
            public void showAvatar(Bitmap bitmap) {
                // VIP status is read when the bitmap arrives, not when the row is bound.
                if (bitmap != null && holder.avatar.getTag() == user) {
                    if (dataProvider.getCurrentUser().isVip()) {
                        holder.avatar.setImageBitmap(bitmap);
                    } else {
                        holder.avatar.setImageBitmap(BitmapUtils.blurBitmap(context, bitmap, 25));
                    }
                }
            }
        });
        // Only the month and day of the visit are shown.
        holder.time.setText(DateUtils.formatDate(user.getVisit_at(), "MM-dd"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position fixed at bind time to the data source.
                dataProvider.selectUser(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataProvider.getUsers().size();
    }


    public class WhoLookMeViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView time;

        public WhoLookMeViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

}
