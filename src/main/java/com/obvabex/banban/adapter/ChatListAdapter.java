/*
 * Lists chat conversations held by ChatUserPresenter, using getChatUsers for the count and
 * getChatUser for each row. Each row shows the partner's avatar, nickname, last-message time, an
 * unread badge and a one-line summary of the last message. The summary depends on the message type
 * and, for gifts and calls, on whether the current user from getUser sent it. The conversation
 * whose user id is "1" is not removed from the list; its row is collapsed to zero size, so adapter
 * positions still match the presenter's list. A row tap forwards the position to onItemClick.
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
import com.app.model.dao.bean.MChatUser;
import com.app.model.dao.bean.MUser;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.ChatUserPresenter;
import com.obvabex.banban.uils.DateUtils;
import com.obvabex.banban.uils.UiUtils;

public class ChatListAdapter extends RecyclerView.Adapter {

    private Context context;
    private ChatUserPresenter callback;
    private CountdownTimer imageLoader;

    public ChatListAdapter(Context context, ChatUserPresenter callback) {
        this.context = context;
        this.callback = callback;
        imageLoader = new CountdownTimer(-1);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, which keeps the RecyclerView empty instead of failing
        // on size().
        if (callback.getChatUsers() == null){
            return 0;
        }
        return callback.getChatUsers().size();
    }

    @Override
    public ChatListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public ChatListHolder createHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_chat_list, null);
        return new ChatListHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((ChatListHolder) holder, i);
    }

    public void bindItem(ChatListHolder holder, final int position) {
        MChatUser chatUser = callback.getChatUser(position);
        // The chat with user id "1" is hidden from the list
        if (chatUser.getUserId().equals("1")){
            // Both branches are needed because holders are recycled: a holder collapsed for the
            // hidden chat must be restored when it is rebound to a normal chat.
            holder.setItemVisible(false);
        }else{
            holder.setItemVisible(true);
        }
        MUser user = chatUser.getUserNoCache();
        // The default avatar is set before the URL load so a recycled row never keeps the previous
        // user's picture while loading or when the URL is empty.
        holder.avatar.setImageResource(UiUtils.getDefaultAvatar(user.getSex()));
        if (!TextUtils.isEmpty(user.getAvatar_url())) {
            imageLoader.displayImage(user.getAvatar_url(), holder.avatar,UiUtils.getDefaultAvatar(user.getSex()));
        }
        holder.nickname.setText(user.getNickname());
        // The stored last time is multiplied by 1000 in long arithmetic before formatting, so the
        // product cannot overflow int.
        holder.time.setText(DateUtils.formatChatTime(chatUser.getLastTime() * 1000L, context));
        // The badge shows getShowCount() rather than the raw count; with a count of zero it is
        // INVISIBLE, keeping its space so the row layout doesn't shift.
        if (chatUser.getCount() > 0) {
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(chatUser.getShowCount());
        } else {
            holder.unreadCount.setVisibility(View.INVISIBLE);
        }
        User me = callback.getUser();

        // Text and tip messages show their raw content; every other type shows a bracketed label
        // such as "[" + image label + "]".
        if (chatUser.isTextType() || chatUser.isTipType()) {
            holder.content.setText(chatUser.getLastContent());
        } else if (chatUser.isImage()) {
            holder.content.setText("[" + context.getString(R.string.image) + "]");
        } else if (chatUser.isGift() || chatUser.isGiftFull()) {
            // Direction comes from comparing the last sender id with the current user's id: equal
            // means the user gave the gift, otherwise the user received it.
            if (chatUser.getLastUid().equals(me.getId())) {
                holder.content.setText("[" + context.getString(R.string.give_gift) + "]");
            } else {
                holder.content.setText("[" + context.getString(R.string.receive_gift_text) + "]");
            }
        } else if (chatUser.isDialogTip()) {
            // A timed-out call started by the current user is labelled unconnected, one started by
            // the other side is labelled unanswered, and a call without timeout gets the plain
            // voice-call label.
            if (chatUser.isTimeout()) {
                if (chatUser.getLastUid().equals(me.getId())) {
                    holder.content.setText("[" + context.getString(R.string.unconnected_voice_call) + "]");
                }else{
                    holder.content.setText("[" + context.getString(R.string.unanswered_voice_call) + "]");
                }
            } else {
                holder.content.setText("[" + context.getString(R.string.voice_call) + "]");
            }
        } else {
            // Unknown types fall back to the raw last content wrapped in brackets.
            holder.content.setText("[" + chatUser.getLastContent() + "]");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onItemClick(position);
            }
        });
    }

    public class ChatListHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView nickname;
        private TextView time;
        private TextView content;
        private TextView unreadCount;
        private View line;

        public ChatListHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            content = (TextView) itemView.findViewById(R.id.tv_content);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            unreadCount = (TextView) itemView.findViewById(R.id.tv_unread_count);
            line = itemView.findViewById(R.id.view_line);
        }

        /**
         * Collapses or restores the row: hiding sets GONE and zeroes width and height so the item
         * takes no space, and showing restores WRAP_CONTENT height and MATCH_PARENT width.
         * setLayoutParams re-applies the params so the change is laid out.
         */
        public void setItemVisible(boolean visible) {
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (visible) {
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            itemView.setLayoutParams(param);
        }
    }
}
