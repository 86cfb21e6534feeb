/*
 * Lists pending voice dialogs from VoiceDialogPresenter2, with a row per dialog showing the
 * sender's avatar, VIP icon, nickname and level badge. Each row's grab button passes its position
 * to setCurrentIndex on the presenter. The presenter's getDialogs() supplies the count and
 * getDialog(position) the row data.
 */
package com.obvabex.banban.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.presenter.CountdownTimer;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.VoiceDialogPresenter2;
import com.obvabex.banban.uils.UiUtils;

public class GrabChatAdapter extends RecyclerView.Adapter {

    private Context context;
    private CountdownTimer imageLoader;
    private VoiceDialogPresenter2 callback;

    public GrabChatAdapter(Context context, VoiceDialogPresenter2 callback) {
        this.context = context;
        this.callback = callback;
        imageLoader = new CountdownTimer(-1);
    }

    @Override
    public int getItemCount() {
        return callback.getDialogs().size();
    }

    @Override
    public GrabChatHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public GrabChatHolder createHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_grab_chat, null);
        return new GrabChatHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((GrabChatHolder) holder, i);
    }

    public void bindItem(GrabChatHolder holder, final int position) {
        User user = callback.getDialog(position).getSender();
        // With a null sender the profile views are not touched; only the button listener is
        // attached.
        if (user != null){
            imageLoader.displayImage(user.getAvatar_url(), holder.avatar, UiUtils.getDefaultAvatar(user.getSex()));
            if (user.isVip()) {
                holder.vipIcon.setVisibility(View.VISIBLE);
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }

            holder.nicknameText.setText(user.getNickname());
            // The level badge is selected for any sex other than 1, e.g. sex 2 is selected and sex
            // 1 is not.
            holder.levelText.setSelected(user.getSex() != 1);
            // Appending "" turns the numeric level into text; passing an int to setText would be
            // read as a resource id.
            holder.levelText.setText(user.getLevel() + "");
            UiUtils.setLevelBackground(holder.levelText, user.getLevel());
        }
        // The listener is attached even when the sender is null, so every row can still be chosen.
        holder.robButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.setCurrentIndex(position);
            }
        });
    }

    public class GrabChatHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView nicknameText;
        private ImageView vipIcon;
        private TextView levelText;
        private TextView robButton;

        public GrabChatHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            vipIcon = (ImageView) itemView.findViewById(R.id.iv_vip);
            levelText = (TextView) itemView.findViewById(R.id.tv_level);
            robButton = (TextView) itemView.findViewById(R.id.tv_rob);
        }
    }
}
