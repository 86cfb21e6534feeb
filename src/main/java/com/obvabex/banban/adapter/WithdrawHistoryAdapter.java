/*
 * Lists withdrawal requests from a data source, showing time, amount and status, and colours the
 * status text by a numeric status code. Rows and the count are read from the data source at every
 * bind. Rows are inflated against the RecyclerView without being attached, so the item layout's
 * own size parameters apply.
 */
package com.obvabex.banban.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.model.protocol.bean.WithdrawHistory;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.WithdrawDataSource;
import com.obvabex.banban.uils.DateUtils;

public class WithdrawHistoryAdapter extends RecyclerView.Adapter<WithdrawHistoryAdapter.WithdrawHistoryViewHolder> {


    private Context context;
    private WithdrawDataSource dataSource;


    public WithdrawHistoryAdapter(Context context, WithdrawDataSource dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }


    @Override
    public WithdrawHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false resolves the layout's width and height
        // against the RecyclerView and leaves attaching the row to it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_withdrawal_history, parent, false);
        return new WithdrawHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WithdrawHistoryViewHolder holder, int position) {
        // created_at is taken as seconds and multiplied by 1000L into milliseconds in long
        // arithmetic, then shown from year down to minute.
        WithdrawHistory history = dataSource.getHistory(position);

        // 时间
        holder.timeText.setText(DateUtils.formatDateTime(history.getCreated_at() * 1000L, "yyyy-MM-dd HH:mm"));

        // 金额
        holder.amountText.setText(history.getAmount());

        // 状态
        holder.statusText.setText(history.getStatus_text());

        // Codes 0 to 4 each set a colour, with 2 and 3 both red. Any other code sets no colour, so
        // a reused holder keeps the colour of the row it last showed.
        if(history.getStatus() == 0) {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.other_color));
        }else if(history.getStatus() == 1){
            holder.statusText.setTextColor(context.getResources().getColor(R.color.withdrawable_color));
        }else if(history.getStatus() == 2){
            holder.statusText.setTextColor(context.getResources().getColor(R.color.color_red));
        }else if(history.getStatus() == 3){
            holder.statusText.setTextColor(context.getResources().getColor(R.color.color_red));
        }else if(history.getStatus() == 4){
            holder.statusText.setTextColor(context.getResources().getColor(R.color.have_remitted_color));
        }

        // 分割线
        if(position == dataSource.getHistories().size() - 1) {
            // The last row hides its divider, and INVISIBLE keeps the divider's space in the
            // layout.
            holder.divider.setVisibility(View.INVISIBLE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.getHistories().size();
    }


    public class WithdrawHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private TextView amountText;
        private TextView statusText;
        private View divider;

        public WithdrawHistoryViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            amountText = (TextView) itemView.findViewById(R.id.tv_amount);
            statusText = (TextView) itemView.findViewById(R.id.tv_state);
            divider = itemView.findViewById(R.id.view_line);
        }
    }

}
