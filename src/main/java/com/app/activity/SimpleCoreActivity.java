/*
 * Title-bar helpers for layouts that hold view_top_left, txt_top_center and view_top_right. The
 * left image and the right button each get an image or a text plus a click listener and are made
 * visible. setTitle also copies the window title into the centre text.
 */
package com.app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.core.R;

/**
 * 带标题栏的activity基类。标题栏:左边图标view_top_left,标题txt_top_center,右边按钮view_top_right
 * (文字或图标),点击事件的view id即这两个按钮的id
 */
public abstract class SimpleCoreActivity extends CoreActivity {

    public void setLeftPic(int resId, View.OnClickListener listener) {
        // No null check here, unlike setTitle, so the layout must contain view_top_left or this
        // throws a NullPointerException.
        ImageView leftView = findViewById(R.id.view_top_left);
        leftView.setImageResource(resId);
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(listener);
    }

    public void setRightPic(int resId, View.OnClickListener listener) {
        TextView rightView = getBtnRight();
        // Clears any earlier text, so only the icon shows; it is drawn at the start (left) of the
        // button.
        rightView.setText("");
        rightView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(listener);
    }

    public void setRightText(int resId, View.OnClickListener listener) {
        TextView rightView = getBtnRight();
        // Removes an icon left by setRightPic, so switching the right button to text does not show
        // both.
        rightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightView.setText(resId);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(listener);
    }

    public TextView getBtnRight() {
        return findViewById(R.id.view_top_right);
    }

    /**
     * setTitle(int)也会走到这里
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleView = findViewById(R.id.txt_top_center);
        // Lets activities whose layout has no centre title still call setTitle without crashing.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
