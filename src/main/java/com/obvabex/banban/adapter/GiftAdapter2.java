/*
 * A BaseAdapter for an AdapterView that shows gifts from a caller-supplied list with image, name,
 * price and a selection highlight. getView reuses convert views through a GiftViewHolder stored as
 * the view tag. Selection is read from each gift's isSelect(); a tap only reports the index and
 * gift to the GiftSelectListener, so the listener's owner must update the flags and refresh the
 * adapter. A style value of 2 switches the name and price text colors.
 */
package com.obvabex.banban.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.presenter.CountdownTimer;
import com.app.model.protocol.bean.Gift;
import com.app.util.Logger;
import com.obvabex.banban.R;

import java.util.List;

public class GiftAdapter2 extends BaseAdapter {

    private Context context;
    private List<Gift> gifts;
    /**
     * Replaced by the constructor value; only 2 changes anything, and with no setter the style
     * stays fixed for the adapter's lifetime, so no branch is needed to reset colors.
     */
    private int style = 1;
    private CountdownTimer imageLoader;
    private GiftSelectListener listener;

    public GiftAdapter2(Context context, List<Gift> gifts,int style) {
        this.context = context;
        this.gifts = gifts;
        imageLoader = new CountdownTimer(R.mipmap.icon_dark_gift_default);
        this.style = style;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int i) {
        return gifts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is simply the position.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        GiftViewHolder holder = null;
        // A new view is inflated only when there is no convert view to reuse; otherwise the holder
        // is taken from the tag set here.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_gift, null);
            holder = new GiftViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GiftViewHolder) view.getTag();
        }
        final Gift gift = gifts.get(i);
        // The default gift image is set first so a reused view never shows the previous gift's
        // image.
        holder.image.setImageResource(R.mipmap.icon_dark_gift_default);
        if (!TextUtils.isEmpty(gift.getImage_url())) {
            imageLoader.displayImage(gift.getImage_url(), holder.image, R.mipmap.icon_dark_gift_default);
        }
        holder.nameText.setText(gift.getName());
        // The price is followed directly by the diamonds label, e.g. price 10 shows "10" plus that
        // label.
        holder.priceText.setText(gift.getPrice() + context.getString(R.string.diamonds));
        Logger.log("maren","是否选中:"+gift.isSelect());
        // The background is cleared in the else branch because a reused view may still carry the
        // selected shape.
        if (gift.isSelect()){
            holder.root.setBackgroundResource(R.drawable.shape_gift_select);
        }else{
            holder.root.setBackground(null);
        }
        if (style == 2){
            holder.nameText.setTextColor(context.getResources().getColor(R.color.title_color));
            holder.priceText.setTextColor(context.getResources().getColor(R.color.other_color));
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until setListener has supplied a listener.
                if (listener != null){
                    listener.onGiftSelected(i,gift);
                }
            }
        });
        return view;
    }

    public void setListener(GiftSelectListener listener) {
        this.listener = listener;
    }

    public interface GiftSelectListener{
        void onGiftSelected(int position,Gift gift);
    }

    public class GiftViewHolder {

        private ImageView image;
        private TextView nameText;
        private TextView priceText;
        private LinearLayout root;

        public GiftViewHolder(View view) {
            root = (LinearLayout)view.findViewById(R.id.ll_root);
            image = (ImageView) view.findViewById(R.id.iv_image);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            priceText = (TextView) view.findViewById(R.id.tv_price);
        }
    }
}
