/*
 * Lists diamond-income records from DiamondHistoryPresenter, showing each record's amount, status,
 * creation time and a description sentence. The description is picked by operate type from a
 * format string resource. Its placeholders are filled with HTML font-tagged values such as the
 * sender nickname, and Html.fromHtml turns the result into styled text. The status text color
 * depends on the status code, and the last row hides its divider.
 */
package com.obvabex.banban.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.model.protocol.bean.DiamondHistory;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.DiamondHistoryPresenter;
import com.obvabex.banban.uils.DateUtils;

public class IncomeHistoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private DiamondHistoryPresenter callback;

    public IncomeHistoryAdapter(Context context, DiamondHistoryPresenter callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return callback.getHistories().size();
    }

    @Override
    public IncomeHistoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public IncomeHistoryHolder createHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_income_history, null);
        return new IncomeHistoryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((IncomeHistoryHolder) holder, i);
    }

    public void bindItem(IncomeHistoryHolder holder, final int position) {
        DiamondHistory history = callback.getHistory(position);

        // The amount is followed by the diamonds label, e.g. 50 shows "50" plus that label.
        holder.diamondsText.setText(history.getDiamond() + context.getString(R.string.diamonds));
        holder.stateText.setText(history.getStatus_text());

        // The operate type is compared by calling equals on it, so each record must carry a
        // non-null type; a type matching none of the branches sets no description text.
        if (history.getOperate_type().equals("receive_gift")) {
            // Gift income fills two placeholders: the sender nickname in #72C7F6 and the gift name
            // joined to the count by "*" in #333333, e.g. gift "Rose" with num 3 gives "Rose*3".
            holder.incomeText.setText(Html.fromHtml(String.format(
                    context.getResources().getString(R.string.accept_gift_name_number),
                    "<font color=" + "\"" + "#72C7F6" + "\">" + history.getSender_nickname() + "</font>",
                    "<font color=" + "\"" + "#333333" + "\">" + history.getGift_name() + "*" + history.getNum() + "</font>")));
        } else if (history.getOperate_type().equals("chat")) {
            // Chat and voice-dialog income use a single placeholder, the colored sender nickname.
            holder.incomeText.setText(Html.fromHtml(String.format(
                    context.getResources().getString(R.string.and_xx_chat),
                    "<font color=" + "\"" + "#72C7F6" + "\">" + history.getSender_nickname() + "</font>")));
        } else if (history.getOperate_type().equals("dialog")) {
            holder.incomeText.setText(Html.fromHtml(String.format(
                    context.getResources().getString(R.string.and_xx_voice),
                    "<font color=" + "\"" + "#72C7F6" + "\">" + history.getSender_nickname() + "</font>")));
        } else if (history.getOperate_type().equals("view_contact")) {
            // Contact-view income picks the qq or weixin string by contact type, which must also
            // be non-null; any other contact type sets no description.
            if (history.getContact_type().equals("qq")) {
                holder.incomeText.setText(Html.fromHtml(String.format(
                        context.getResources().getString(R.string.xx_find_qq),
                        "<font color=" + "\"" + "#72C7F6" + "\">" + history.getSender_nickname() + "</font>")));
            } else if (history.getContact_type().equals("weixin")) {
                holder.incomeText.setText(Html.fromHtml(String.format(
                        context.getResources().getString(R.string.xx_find_weixin),
                        "<font color=" + "\"" + "#72C7F6" + "\">" + history.getSender_nickname() + "</font>")));
            }
        }

        // Status codes 0, 1 and 2 map to the withdrawable, body and other colors; any other code
        // sets no color.
        if (history.getStatus() == 0) {
            holder.stateText.setTextColor(context.getResources().getColor(R.color.withdrawable_color));
        } else if (history.getStatus() == 1) {
            holder.stateText.setTextColor(context.getResources().getColor(R.color.body_color));
        } else if (history.getStatus() == 2) {
            holder.stateText.setTextColor(context.getResources().getColor(R.color.other_color));
        }
        // The pattern gives a two-digit year, month, day and 24-hour time.
        holder.timeText.setText(DateUtils.formatDate(history.getCreated_at(), "yy-MM-dd HH:mm"));
        // Only the last record hides its divider, using INVISIBLE so the row keeps its height.
        if (position == callback.getHistories().size() - 1){
            holder.line.setVisibility(View.INVISIBLE);
        }else{
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    public class IncomeHistoryHolder extends RecyclerView.ViewHolder {
        private TextView incomeText;
        private TextView diamondsText;
        private TextView stateText;
        private TextView timeText;
        private View line;

        public IncomeHistoryHolder(View itemView) {
            super(itemView);
            incomeText = (TextView) itemView.findViewById(R.id.tv_income_item);
            diamondsText = (TextView) itemView.findViewById(R.id.tv_diamonds_number);
            stateText = (TextView) itemView.findViewById(R.id.tv_state);
            line = itemView.findViewById(R.id.view_line);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
