/*
 * Binds each GiftNumberItem from the list given at construction, which is held by reference. The
 * number goes through String.valueOf so setText receives text and not a resource id. A choice is
 * passed out through OnNumberSelectListener with both the position and the item, so the caller
 * need not look the item up again.
 */
package com.obvabex.banban.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvabex.banban.R;
import com.obvabex.banban.model.GiftNumberItem;

import java.util.List;

/**
 * Rows of the gift quantity popup: the number and its words. A tap reports the row to the
 * listener set at that moment.
 */
public class NumberPopupAdapter extends RecyclerView.Adapter<NumberPopupAdapter.NumberViewHolder> {

    private Context context;
    private List<GiftNumberItem> items;
    private OnNumberSelectListener listener;

    public NumberPopupAdapter(Context context, List<GiftNumberItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gift_number, parent, false);
        return new NumberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NumberViewHolder holder, final int position) {
        final GiftNumberItem item = items.get(position);
        holder.numberText.setText(String.valueOf(item.getNumber()));
        holder.nameText.setText(item.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of this null check, the popup can be shown before a listener is set;
                // taps made then are dropped.
                if (listener != null) {
                    listener.onNumberSelected(position, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // items must not be null, and an empty list shows no rows.
        return items.size();
    }

    /**
     * The listener can be set or replaced at any time, because clicks read this field when they
     * happen and not at bind time.
     */
    public void setOnNumberSelectListener(OnNumberSelectListener listener) {
        this.listener = listener;
    }

    public class NumberViewHolder extends RecyclerView.ViewHolder {
        private TextView numberText;
        private TextView nameText;

        public NumberViewHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.tv_number);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Callback for a chosen quantity. position is the row index in the list given at construction.
     */
    public interface OnNumberSelectListener {
        void onNumberSelected(int position, GiftNumberItem item);
    }
}
