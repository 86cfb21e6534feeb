/*
 * Lists call records from a presenter. Each row shows the other party's avatar and nickname, the
 * call time, a formatted duration, the tip amount and an icon for outgoing or incoming. The
 * presenter supplies the records, their count and the current user, and it receives row taps and
 * avatar taps by position. The current user's id is compared with the record's sender twice: once
 * to pick which party to show and once to pick the direction icon.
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
import com.app.model.protocol.bean.CallRecord;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.CallRecordPresenter2;
import com.obvabex.banban.uils.DateUtils;
import com.obvabex.banban.uils.UiUtils;

public class CallRecordAdapter extends RecyclerView.Adapter<CallRecordAdapter.CallRecordViewHolder>{

    private Context context;
    private CallRecordPresenter2 presenter;
    private CountdownTimer imageLoader;

    public CallRecordAdapter(Context context, CallRecordPresenter2 presenter) {
        this.context = context;
        this.presenter = presenter;
        imageLoader = new CountdownTimer(-1);
    }


    @Override
    public CallRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_call_record, null);
        return new CallRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CallRecordViewHolder holder, final int position) {
        // created_at is multiplied by 1000L below, so it is taken as seconds. The conversion to
        // milliseconds is done in long arithmetic, then formatted as month, day and time.
        CallRecord record = presenter.getRecord(position);

        // 时间
        holder.timeText.setText(DateUtils.formatDateTime(record.getCreated_at() * 1000L, "MM-dd HH:mm:ss"));

        // 通话时长
        if(record.getDuration() < 60) {
            // 秒
            holder.durationText.setText(context.getString(R.string.call_duration_second, record.getDuration()));
        }else if(record.getDuration() >= 60 && record.getDuration() < 3600) {
            // 分钟
            long minute = record.getDuration() / 60;
            // Under 60 the duration is shown in seconds only. From 60 to 3599 it is shown as
            // minutes and seconds, for example 125 gives 2 and 5. From 3600 upward it is shown as
            // hours and minutes, and the seconds are dropped.
            long second = record.getDuration() % 60;

            holder.durationText.setText(context.getString(R.string.call_duration_minute, minute, second));
        }else{
            // 小时
            long hour = record.getDuration() / 3600;
            // Subtracting the whole hours leaves the minutes part, for example 3725 gives hour 1
            // and minute 2, and the 5 seconds are not shown.
            long minute = (record.getDuration() - 3600 * hour) / 60;

            holder.durationText.setText(context.getString(R.string.call_duration_hour, hour, minute));
        }

        holder.diamondsText.setText(record.getTip());

        // 头像: show the other party of the call
        User user = record.getSender();
        // If the current user placed the call, the receiver is shown instead of the sender. The
        // sender's id is dereferenced here, so it must not be null.
        if(user.getId().equals(presenter.getUser().getId())) {
            user = record.getReceiver();
        }

        // The default avatar is set first, so a reused row drops the previous person's picture
        // even when there is no URL.
        holder.avatar.setImageResource(UiUtils.getDefaultAvatar(user.getSex()));
        if(!TextUtils.isEmpty(user.getAvatar_url())) {
            imageLoader.displayImage(user.getAvatar_url(), holder.avatar, UiUtils.getDefaultAvatar(user.getSex()));
        }

        // 昵称
        holder.nicknameText.setText(user.getNickname());

        // 呼出还是拨入
        if (record.getSender().getId().equals(presenter.getUser().getId())) {
            // A sender that is the current user means an outgoing call icon, and anything else
            // means incoming.
            holder.callIcon.setImageResource(R.mipmap.icon_call_voice);
        }else{
            holder.callIcon.setImageResource(R.mipmap.icon_accept_voice);
        }

        //分割线
        if (position == presenter.getRecords().size() - 1) {
            // The last row hides its divider, and INVISIBLE keeps the divider's space.
            holder.divider.setVisibility(View.INVISIBLE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }

        // A tap on the row opens the record.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openRecord(position);
            }
        });

        // The avatar has its own listener, so tapping it dials instead of reaching the row's open
        // handler.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.dialRecord(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return presenter.getRecords().size();
    }



    public class CallRecordViewHolder extends RecyclerView.ViewHolder {
        private ImageView callIcon;
        private ImageView avatar;
        private TextView nicknameText;
        private TextView durationText;
        private TextView timeText;
        private TextView diamondsText;
        private View divider;

        public CallRecordViewHolder(View itemView) {
            super(itemView);
            callIcon = (ImageView) itemView.findViewById(R.id.iv_call);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            durationText = (TextView) itemView.findViewById(R.id.tv_call_duration_minute);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            diamondsText = (TextView) itemView.findViewById(R.id.tv_expenditure_diamonds);
            divider = itemView.findViewById(R.id.view_line);
        }
    }

}
