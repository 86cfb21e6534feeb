/*
 * Shows a fixed list of five chat-assistant slots, each read from ChatAssistantPresenter by
 * position. An empty slot (the presenter returns null) shows the add-content area. A filled slot
 * shows a close button plus an image, an audio duration or text. Taps go back to the presenter as
 * showAddContentDialog, deleteAssistant or playAudio with the slot's position. The holder looks up
 * its views once, and bindItem sets their visibility again on every bind.
 */
package com.obvabex.banban.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.presenter.CountdownTimer;
import com.app.model.protocol.bean.ChatAssistant;
import com.app.util.Logger;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.ChatAssistantPresenter;

public class ChatAssistantAdapter extends RecyclerView.Adapter {

    private Context context;
    private CountdownTimer imageLoader;
    private ChatAssistantPresenter callback;

    public ChatAssistantAdapter(Context context, ChatAssistantPresenter callback) {
        this.context = context;
        this.callback = callback;
        imageLoader = new CountdownTimer(-1);
    }

    // Fixed number of assistant slots
    @Override
    public int getItemCount() {
        // The presenter's getAssistant is called for positions 0 through 4 only, and must return
        // null for slots with no content.
        return 5;
    }

    @Override
    public ChatAssistantHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public ChatAssistantHolder createHolder(ViewGroup viewGroup, int i) {
        View item = LayoutInflater.from(context).inflate(R.layout.item_chat_assistant, null);
        return new ChatAssistantHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((ChatAssistantHolder) holder, i);
    }

    public void bindItem(ChatAssistantHolder holder, final int position) {
        ChatAssistant chatAssistant = callback.getAssistant(position);
        // All three content views are hidden first because holders are recycled; without this, a
        // holder that last showed an image would still show it after being rebound to a text or
        // audio slot.
        holder.image.setVisibility(View.GONE);
        holder.textView.setVisibility(View.GONE);
        holder.playLayout.setVisibility(View.GONE);
        // A null assistant is an empty slot: the add area is shown and the close button hidden, so
        // delete is only reachable on filled slots.
        if (chatAssistant == null) {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.closeImage.setVisibility(View.GONE);
        } else {
            holder.contentLayout.setVisibility(View.GONE);
            holder.closeImage.setVisibility(View.VISIBLE);
            // Types are tested in the order image, audio, text; an entry matching none of them
            // shows only the close button and number.
            if (chatAssistant.isImage()) {
                holder.image.setVisibility(View.VISIBLE);
                // For image entries getContent() is used as the image URL, and the load is skipped
                // when it is empty.
                if (!TextUtils.isEmpty(chatAssistant.getContent())) {
                    imageLoader.displayImage(chatAssistant.getContent(), holder.image, R.mipmap.icon_home_default);
                }
            } else if (chatAssistant.isAudio()) {
                holder.playLayout.setVisibility(View.VISIBLE);
                // The duration is followed by a double-quote character, e.g. getDuration() 15
                // shows 15".
                holder.durationText.setText(chatAssistant.getDuration() + "\"");
            } else if (chatAssistant.isText()) {
                Logger.log("maren","内容:"+chatAssistant.getContent());
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText(chatAssistant.getContent());
            }
        }
        // Numbering is 1-based: position 0 shows "1.", position 4 shows "5.".
        holder.numberText.setText((position + 1) + ".");
        // Listeners are attached on every bind so a recycled holder reports its current position;
        // the add area is visible only for empty slots, so the add dialog can only be opened from
        // them.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.showAddContentDialog(position);
            }
        });
        holder.closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.deleteAssistant(position);
            }
        });
        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.playAudio(position);
            }
        });
    }

    /**
     * Caches the slot's child views so bindItem does no view lookups.
     */
    public class ChatAssistantHolder extends RecyclerView.ViewHolder {

        private ImageView closeImage;
        private TextView numberText;

        private RelativeLayout contentLayout;

        private RelativeLayout playLayout;
        private TextView durationText;

        private ImageView image;
        private TextView textView;

        public ChatAssistantHolder(View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_add_content);
            numberText = (TextView) itemView.findViewById(R.id.tv_no);
            closeImage = (ImageView) itemView.findViewById(R.id.iv_close);
            textView = (TextView) itemView.findViewById(R.id.tv_text);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            playLayout = (RelativeLayout) itemView.findViewById(R.id.rl_play);
        }
    }
}
