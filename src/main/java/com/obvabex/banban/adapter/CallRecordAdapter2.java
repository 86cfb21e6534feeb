/*
 * Binds each CallRecord's sender into a row: the call icon, avatar, nickname, a fixed
 * unanswered-voice-call label and the formatted time, with the divider hidden on the last row.
 * Data is read from CallRecordPresenter at each bind, and both click targets pass the row position
 * back to it.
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

import com.app.model.protocol.bean.CallRecord;
import com.app.model.protocol.bean.User;
import com.app.presenter.CountdownTimer;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.CallRecordPresenter;
import com.obvabex.banban.uils.DateUtils;
import com.obvabex.banban.uils.UiUtils;

/**
 * Missed calls from CallRecordPresenter, each showing the caller. Tapping the row calls back, and
 * tapping the avatar opens the caller's profile.
 */
public class CallRecordAdapter2 extends RecyclerView.Adapter<CallRecordAdapter2.MissedCallViewHolder> {

    private Context context;
    private CallRecordPresenter presenter;
    private CountdownTimer imageLoader;

    public CallRecordAdapter2(Context context, CallRecordPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        // Used only through displayImage, to load avatars.
        imageLoader = new CountdownTimer(-1);
    }

    @Override
    public MissedCallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_call_record, parent, false);
        return new MissedCallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MissedCallViewHolder holder, final int position) {
        // Each record must have a sender; the sender's sex chooses the fallback avatar.
        CallRecord record = presenter.getRecord(position);
        User user = record.getSender();

        // Every row gets the missed-call icon, whatever the record holds.
        holder.callIcon.setImageResource(R.mipmap.icon_call_missed_call);
        // Default first, so a reused row with no URL does not keep the previous avatar.
        holder.avatar.setImageResource(UiUtils.getDefaultAvatar(user.getSex()));
        if (!TextUtils.isEmpty(user.getAvatar_url())) {
            // The same sex-based default is passed again to the loader as its fallback image.
            imageLoader.displayImage(user.getAvatar_url(), holder.avatar, UiUtils.getDefaultAvatar(user.getSex()));
        }
        holder.nicknameText.setText(user.getNickname());
        // The label is a fixed string and does not depend on the record.
        holder.stateText.setText(R.string.unanswered_voice_call);
        // created_at is in seconds.
        holder.timeText.setText(DateUtils.formatDateTime(record.getCreated_at() * 1000L, "MM-dd HH:mm:ss"));

        // The last row hides its divider; INVISIBLE keeps the row height.
        if (position == presenter.getRecords().size() - 1) {
            // With 5 records, only position 4 becomes INVISIBLE; every other row is set back to
            // VISIBLE because holders are reused.
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // The avatar has its own listener, so a tap on the avatar reaches openRecord and not
        // dialRecord.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回拨
                presenter.dialRecord(position);
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openRecord(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is one row per record and no header or footer.
        return presenter.getRecords().size();
    }

    public class MissedCallViewHolder extends RecyclerView.ViewHolder {
        private ImageView callIcon;
        private ImageView avatar;
        private TextView nicknameText;
        private TextView stateText;
        private TextView timeText;
        private View divider;

        public MissedCallViewHolder(View itemView) {
            super(itemView);
            callIcon = (ImageView) itemView.findViewById(R.id.iv_call);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            // The duration view is reused as the state label here.
            stateText = (TextView) itemView.findViewById(R.id.tv_call_duration_minute);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            divider = itemView.findViewById(R.id.view_line);
        }
    }
}
