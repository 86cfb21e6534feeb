/*
 * Shows a dialog after a group send. It puts the batch's receiver count into a formatted message
 * and shows the batch tip text. Back presses and outside touches are ignored, so the got-it button
 * is the only way to close it.
 */
package com.obvabex.banban.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.dialog.BaseDialog;
import com.app.model.protocol.bean.Batch;
import com.obvabex.banban.R;

/**
 * 方法作用：群发成功提示对话框
 */
public class GroupSendSuccessDialog extends BaseDialog {
    public GroupSendSuccessDialog(Context context, Batch batch) {
        // Uses the base_dialog style by default.
        this(context, R.style.base_dialog, batch);
    }

    public GroupSendSuccessDialog(Context context, int themeResId, Batch batch) {
        super(context, themeResId);
        setContentView(R.layout.dialog_group_send_success);
        Window window = getWindow();
        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        // Both cancel paths are off, so the dialog closes only through tv_got_it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.tv_got_it).setSelected(true);
        findViewById(R.id.tv_got_it).setOnClickListener(dismissListener);
        // The receiver count fills the format argument of the already_group_send_x_user string.
        String numberText = getContext().getString(R.string.already_group_send_x_user, batch.getReceiver_num());
        ((TextView) findViewById(R.id.tv_group_send_number)).setText(numberText);
        ((TextView) findViewById(R.id.tv_tip)).setText(batch.getTip());
    }

    private View.OnClickListener dismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only tv_got_it is handled; taps from any other view do nothing.
            switch (v.getId()) {
                case R.id.tv_got_it: {
                    dismiss();
                    break;
                }
            }
        }
    };
}
