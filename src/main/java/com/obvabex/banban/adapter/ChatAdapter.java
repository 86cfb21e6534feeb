/*
 * Binds each chat message to a RecyclerView row, with ChatPresenter supplying both the messages
 * and the handling of clicks. getItemViewType asks getChatViewType for a type based on the message
 * and the current user's id. createChatViewHolder inflates getLayoutRes for that type, and
 * ChatViewHolder looks up only the views that type uses. bindChatItem fills those views through
 * the same type branches, so a type must be handled alike in both places or a field it reads stays
 * null. Clicks go through ChatClickListener, which hands the bound position back to the presenter.
 */
package com.obvabex.banban.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ansen.chatinput.EmoticonTextView;
import com.app.controller.DataCallback;
import com.app.model.dao.bean.MChat;
import com.app.model.dao.bean.MUser;
import com.app.presenter.CountdownTimer;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.ChatPresenter;
import com.obvabex.banban.uils.BitmapUtils;
import com.obvabex.banban.uils.DateUtils;
import com.obvabex.banban.uils.DisplayUtils;
import com.obvabex.banban.uils.UiUtils;

import java.util.Map;

public class ChatAdapter extends BaseChatAdapter {
    private Context context;
    /**
     * Shared by every row, and every displayImage call in this adapter goes through it: avatars,
     * message images and gift images.
     */
    private CountdownTimer imageLoader;
    private ChatPresenter chatManager;
    /**
     * Loaded once in the constructor and handed to every text or dialog row's EmoticonTextView on
     * each bind.
     */
    private Map<String, com.ansen.chatinput.model.Emoticon> emoticonMap;

    /**
     * Instantiates a new ChatAdapter.
     *
     * @param context     the context
     * @param chatManager the chat presenter
     */
    public ChatAdapter(Context context, ChatPresenter chatManager) {
        this.context = context;
        this.chatManager = chatManager;
        imageLoader = new CountdownTimer(-1);
        emoticonMap = com.ansen.chatinput.util.EmoticonUtil.getEmoticonMap(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a ChatViewHolder.
        bindChatItem((ChatViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatViewHolder(parent, viewType);
    }

    public ChatViewHolder createChatViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the row gets the parent's layout
        // params while RecyclerView does the attaching itself.
        View view = LayoutInflater.from(context).inflate(getLayoutRes(viewType), parent, false);
        return new ChatViewHolder(view,viewType);
    }

    public void bindChatItem(final ChatViewHolder holder, int position) {
        MChat chat = chatManager.getChat(position);
        //显示或隐藏时间
        if (chatManager.needShowTime(position)) {
            holder.timeText.setVisibility(View.VISIBLE);
            // getCreatedAt is scaled by 1000L in long arithmetic before DateUtils.formatChatTime
            // formats it.
            holder.timeText.setText(DateUtils.formatChatTime(chat.getCreatedAt() * 1000L,context));
        } else {
            // Both branches set visibility because holders are recycled; without the GONE case a
            // reused row would keep an earlier message's time.
            holder.timeText.setVisibility(View.GONE);
        }
        int viewType = getItemViewType(position);
        // Tip and online rows have no avatar or resend views, so they are filled here and skip
        // everything in the last branch.
        if (viewType == tipType) {
            holder.tipText.setText(chat.getContent());
        } else if (viewType == onlineType){
            holder.titleText.setText(chat.getName());
            holder.contentText.setText(chat.getContent());
            holder.itemLayout.setOnClickListener(new ChatClickListener(position));
        } else {
            //显示头像
            String avatarURL;
            int sex;
            // A message whose sender id equals the current user's id takes that user's avatar and
            // sex; any other message takes them from getDbUser. TextUtils.equals also counts two
            // null ids as equal.
            if (TextUtils.equals(chat.getSenderId(), chatManager.getCurrentUser().getId())) {
                avatarURL = chatManager.getCurrentUser().getAvatar_url();
                sex = chatManager.getCurrentUser().getSex();
            } else {
                MUser user = chatManager.getDbUser();
                avatarURL = user.getAvatar_url();
                sex = user.getSex();
            }
            // The default avatar for the chosen sex is passed as the fallback image.
            imageLoader.displayImage(avatarURL, holder.avatarImage, UiUtils.getDefaultAvatar(sex));
            //显示是否发送失败
            if (chat.getStatus() == 3) {
                holder.resendImage.setVisibility(View.VISIBLE);
            } else {
                holder.resendImage.setVisibility(View.GONE);
            }
            //加载内容
            if (viewType == textLeftType || viewType == textRightType || viewType == dialogLeftType || viewType == dialogRightType) {
                //文字
                holder.contentEmoticonText.setEmoticonMap(emoticonMap);
                holder.contentEmoticonText.setContent(chat.getContent());
                // Dialog-tip messages get a call icon: icon_chat_missed_call when timed out,
                // otherwise icon_call_missed_call. The icon sits right of the text on the current
                // user's own messages and left of it on others.
                if(chat.isDialogTip()){
                    Drawable topDrawable = context.getResources().getDrawable(R.mipmap.icon_call_missed_call);
                    if (chat.isTimeout()){
                        topDrawable = context.getResources().getDrawable(R.mipmap.icon_chat_missed_call);
                    }
                    if (TextUtils.equals(chat.getSenderId(), chatManager.getCurrentUser().getId())) {
                        holder.contentEmoticonText.setCompoundDrawablesWithIntrinsicBounds(null,null,topDrawable,null);
                    }else{
                        holder.contentEmoticonText.setCompoundDrawablesWithIntrinsicBounds(topDrawable,null,null,null);
                    }
                }
            }else if (viewType == imageLeftType || viewType == imageRightType) {
                //图片
                String url = chat.getPreviewUrl();
                // The box defaults to 180 by 320 when the URL yields no size. The segment from
                // extractSegment is split on an upper-case X, so "200X400" gives width 200 and
                // height 400; with fewer than two parts the defaults stay.
                // BitmapUtils.getScaledSize turns the pair into the frame's final width and
                // height.
                int width = 180;
                int height = 320;
                String widthAndHeight = UiUtils.extractSegment(url);
                if(!TextUtils.isEmpty(widthAndHeight)){
                    String[] wh = widthAndHeight.split("X");
                    if(wh!=null && wh.length>=2){
                        width = Integer.valueOf(wh[0]);
                        height = Integer.valueOf(wh[1]);
                    }
                }
                // The frame is sized before loading, so the row already has its final size while
                // the image is still on its way.
                ViewGroup.LayoutParams layoutParams = holder.imageFrame.getLayoutParams();
                int[] whs = BitmapUtils.getScaledSize(width,height);
                layoutParams.width = whs[0];
                layoutParams.height = whs[1];
                holder.imageFrame.setLayoutParams(layoutParams);
                // A preview URL takes precedence over a local file path. With a URL, the progress
                // bar is hidden only once the callback reports true; with only a file path it is
                // hidden at once; with neither, nothing is loaded.
                if(!TextUtils.isEmpty(chat.getPreviewUrl())){
                    imageLoader.displayImage(chat.getPreviewUrl(), holder.imageView,new DataCallback() {
                        @Override
                        public void dataCallback(Object object) {
                            onImageLoaded((Boolean) object);
                        }
                        public void onImageLoaded(Boolean isLoad){
                            if(isLoad){
                                holder.loadProgress.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }else if(!TextUtils.isEmpty(chat.getFilePath())){
                    holder.loadProgress.setVisibility(View.INVISIBLE);
                    imageLoader.displayImage(chat.getFilePath(), holder.imageView);
                }
                //单击事件
                holder.imageFrame.setOnClickListener(new ChatClickListener(
                        position));
            } else if (viewType == audioLeftType || viewType == audioRightType) {
                //声音
                if (viewType == audioLeftType) {
                    // Only incoming audio rows use readedImage; it stays visible until the message
                    // is marked played.
                    if (!chat.isPlay()) {
                        //未播放时显示，播放后隐藏
                        holder.readedImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.readedImage.setVisibility(View.INVISIBLE);
                    }
                }
                // The duration gets a trailing double-quote mark, so a duration of 5 reads 5".
                holder.audioTimeText.setText(chat.getDuration() + "\"");
                setAudioWidth(holder.audioLayout, chat.getDuration());
                //单击事件
                holder.audioLayout.setOnClickListener(new ChatClickListener(
                        position));
            } else if (viewType == giftLeftType || viewType == giftRightType) {
                //礼物
                if (!TextUtils.isEmpty(chat.getPreviewUrl())) {
                    imageLoader.displayImage(chat.getPreviewUrl(), holder.giftImage, R.mipmap.icon_gift_default);
                }
                // Name and count joined by " x ", so a gift named Rose with number 3 reads "Rose x
                // 3".
                holder.giftNameText.setText(chat.getName() + " x " + chat.getNumber());
            } else if (viewType == bannerLeftType) {
                //发送了语音邀请
                //单击事件
                holder.voiceInvitationLayout.setOnClickListener(new ChatClickListener(
                        position));

            }
            // Resend and avatar listeners are attached for every type that reaches this branch,
            // even while the resend icon is hidden.
            holder.resendImage.setOnClickListener(new ChatClickListener(
                    position)); //重发
            holder.avatarImage.setOnClickListener(new ChatClickListener(
                    position)); //头像
        }
    }

    @Override
    public int getItemCount() {
        // Counts getChatList directly, so the same presenter list sets both the size and what
        // getChat(position) returns.
        return chatManager.getChatList().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the message at position and compares it with the current user's id, so it relies
        // on the same list indexing as bindChatItem.
        return getChatViewType(chatManager.getChat(position),chatManager.getCurrentUser().getId());
    }


    /**
     * Width grows by dpToPx(14) per unit of duration and is clamped between dpToPx(60) and
     * dpToPx(180). A short message whose product falls below dpToPx(60) is widened to dpToPx(60),
     * and a long one whose product passes dpToPx(180) is cut to dpToPx(180).
     */
    private void setAudioWidth(RelativeLayout audioMsgLayout, long time) {
        float width = ((float) time * DisplayUtils.dpToPx(14));
        if (width < DisplayUtils.dpToPx(60)) {
            width = DisplayUtils.dpToPx(60);
        } else if (width > DisplayUtils.dpToPx(180)) {
            width = DisplayUtils.dpToPx(180);
        }
        ViewGroup.LayoutParams layoutParams = audioMsgLayout.getLayoutParams();
        layoutParams.width = (int)width;
        audioMsgLayout.setLayoutParams(layoutParams);
    }

    /**
     * timeText is looked up for every row type and the rest only for the type passed in, so fields
     * belonging to other types stay null.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private TextView tipText;
        private TextView titleText;
        private TextView contentText;
        private RelativeLayout itemLayout;

        private ImageView avatarImage;
        private TextView nicknameText;
        private TextView audioTimeText;
        private FrameLayout imageFrame;
        private ImageView imageView;
        private ProgressBar loadProgress;
        private ImageView resendImage;
        private ImageView readedImage;
        private RelativeLayout audioLayout;
        private ImageView giftImage;
        private TextView giftNameText;
        private LinearLayout voiceInvitationLayout;
        private EmoticonTextView contentEmoticonText;

        /**
         * viewType must be the value bindChatItem later gets from getItemViewType for this row,
         * since the branches here mirror its branches.
         */
        public ChatViewHolder(View itemView,int viewType) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            if(viewType == tipType){
                tipText = (TextView) itemView.findViewById(R.id.tv_tip);
            } else if (viewType == onlineType){
                titleText = (TextView) itemView.findViewById(R.id.tv_title);
                contentText = (TextView) itemView.findViewById(R.id.tv_content);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            }else{
                avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
                nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
                resendImage = (ImageView) itemView.findViewById(R.id.iv_resend);
                // Text and dialog rows read tv_content as an EmoticonTextView, while online rows
                // read the same id as a plain TextView into contentText.
                if (viewType == textLeftType || viewType == textRightType || viewType == dialogLeftType || viewType == dialogRightType) {
                    //文字
                    contentEmoticonText = (EmoticonTextView) itemView.findViewById(R.id.tv_content);
                } else if (viewType == imageLeftType
                        || viewType == imageRightType) {
                    //图片
                    imageFrame = (FrameLayout) itemView.findViewById(R.id.fl_image);
                    imageView = (ImageView) itemView.findViewById(R.id.imageview);
                    loadProgress = (ProgressBar) itemView.findViewById(R.id.pb_image_load_state);
                } else if (viewType == audioLeftType
                        || viewType == audioRightType) {
                    //声音
                    readedImage = (ImageView) itemView.findViewById(R.id.iv_readed);
                    audioTimeText = (TextView) itemView.findViewById(R.id.tv_audio_time);
                    audioLayout = (RelativeLayout) itemView.findViewById(R.id.layout_audio_msg);
                } else if (viewType == giftLeftType || viewType == giftRightType) {
                    //礼物
                    giftNameText = (TextView) itemView.findViewById(R.id.tv_gift_name);
                    giftImage = (ImageView) itemView.findViewById(R.id.iv_gift_image);
                }  else if (viewType == bannerLeftType) {
                    //语音邀请
                    voiceInvitationLayout = (LinearLayout) itemView.findViewById(R.id.ll_send_voice_invitation);
                }
            }
        }
    }

    /**
     * Captures the adapter position at bind time and dispatches on the clicked view's id. Audio,
     * image and voice-invitation clicks all go to onChatItemClick, and rl_item goes to
     * onRedirectClick.
     */
    public class ChatClickListener implements View.OnClickListener {
        /**
         * Fixed at construction; bindChatItem creates a new listener on each bind, so the stored
         * position follows the row's latest bind.
         */
        private int position;
        public ChatClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The resend icon goes to resendMessage and the avatar to onAvatarClick; a view whose
            // id matches none of these branches does nothing.
            if (view.getId()==R.id.layout_audio_msg) {
                chatManager.onChatItemClick(position);
            } else if (view.getId()==R.id.iv_resend) {
                chatManager.resendMessage(position);
            } else if (view.getId()==R.id.iv_avatar) {
                chatManager.onAvatarClick(position);
            } else if (view.getId()==R.id.fl_image) {
                chatManager.onChatItemClick(position);
            } else if (view.getId()==R.id.rl_item) {
                chatManager.onRedirectClick(position);
            } else if (view.getId() == R.id.ll_send_voice_invitation){
                chatManager.onChatItemClick(position);
            }
        }
    }
}
