/*
 * Maps chat messages to RecyclerView view types and item layouts for subclasses. getChatViewType
 * classifies one message by its kind and, for most kinds, by whether the sender is the current
 * user. getLayoutRes turns that type into the layout to inflate. Types from 101 to 106 are the
 * left forms, used for other senders. Types from 201 to 205 are the right forms, used for the
 * current user. Tips use 100 and online notices use 99.
 */
package com.obvabex.banban.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.app.model.dao.bean.MChat;
import com.obvabex.banban.R;

public abstract class BaseChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


    /**
     * A left type and the right type of the same kind share their last digit, for example 103 and
     * 203 for audio. Banner has only a left form.
     */
    protected final int textLeftType = 101;
    protected final int imageLeftType = 102;
    protected final int audioLeftType = 103;
    protected final int dialogLeftType = 104;
    protected final int giftLeftType = 105;
    protected final int bannerLeftType = 106;

    protected final int textRightType = 201;
    protected final int imageRightType = 202;
    protected final int audioRightType = 203;
    protected final int dialogRightType = 204;
    protected final int giftRightType = 205;

    protected final int tipType = 100;

    protected final int onlineType = 99;



    /**
     * The tip check comes first, so a message flagged as a tip never reaches the kind checks.
     * After that, the order of the checks decides which kind wins if several match. Example: a
     * text whose sender id equals currentUserId gives 201, and any other sender gives 101. An
     * unmatched kind falls back to tipType.
     */
    protected int getChatViewType(MChat chat, String currentUserId) {
        if (chat.isTip()) {
            return tipType;
        }else {
            if(chat.isText()) {
                // TextUtils.equals counts two nulls as equal, so a null sender id with a null
                // currentUserId is treated as the current user.
                return TextUtils.equals(chat.getSenderId(), currentUserId)? textRightType : textLeftType;
            }else if(chat.isImage()) {
                return TextUtils.equals(chat.getSenderId(), currentUserId)? imageRightType : imageLeftType;
            }else if(chat.isAudio()) {
                return TextUtils.equals(chat.getSenderId(), currentUserId)? audioRightType : audioLeftType;
            }else if (chat.isDialogTip()) {
                return TextUtils.equals(chat.getSenderId(), currentUserId) ? dialogRightType : dialogLeftType;
            }else if(chat.isGift()) {
                return TextUtils.equals(chat.getSenderId(), currentUserId)? giftRightType : giftLeftType;
            }else if(chat.isDialogBanner()) {
                return bannerLeftType;
            }else if(chat.isNotify()) {
                return onlineType;
            }else{
                return tipType;
            }
        }
    }


    /**
     * The constants are final fields with constant initializers, which lets them serve as case
     * labels. Any value not listed gets the tip layout.
     */
    protected int getLayoutRes(int viewType) {
        switch (viewType) {
            case tipType:
                return R.layout.item_msg_tip;

            case onlineType:
                return R.layout.item_msg_online;

            case textLeftType:
                return R.layout.item_msg_text_left;
            case imageLeftType:
                return R.layout.item_msg_img_left;
            case audioLeftType:
                return R.layout.item_msg_audio_left;
            case dialogLeftType:
                return R.layout.item_chat_dialog_left;
            case giftLeftType:
                return R.layout.item_msg_gift_left;
            case bannerLeftType:
                return R.layout.item_msg_banner_left;

            case textRightType:
                return R.layout.item_msg_text_right;
            case imageRightType:
                return R.layout.item_msg_img_right;
            case audioRightType:
                return R.layout.item_msg_audio_right;
            case dialogRightType:
                return R.layout.item_chat_dialog_right;
            case giftRightType:
                return R.layout.item_msg_gift_right;
        }

        return R.layout.item_msg_tip;
    }

}
