package com.obvabex.banban.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obvabex.banban.R;

/**
 * Tip shown above the grab-chat tab while flash-talk calls wait to be grabbed. It stays until the
 * screen dismisses it; taps outside go through to the screen.
 */
public class GrabChatPopupwindow extends PopupWindow {

    public GrabChatPopupwindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_grab_chat, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        setFocusable(false);
    }
}
