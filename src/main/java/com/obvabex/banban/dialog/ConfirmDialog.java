/*
 * Builds a full-width dialog from the dialog_confirm layout with a message and two buttons that
 * share one click listener. That listener dismisses first, then calls the ConfirmListener only for
 * the confirm button. Back press and outside touches also close the dialog, with no callback.
 */
package com.obvabex.banban.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.dialog.BaseDialog;
import com.obvabex.banban.R;

/**
 * A message with cancel and confirm buttons. Either button closes the dialog; only confirm calls
 * the listener.
 */
public class ConfirmDialog extends BaseDialog {
    /**
     * Dismiss runs before the callback, so anything the listener shows appears after this dialog
     * is already closed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            // With no listener set, confirm just closes the dialog like cancel.
            if (v.getId() == R.id.tv_confirm && confirmListener != null) {
                confirmListener.onConfirm();
            }
        }
    };
    private ConfirmListener confirmListener;

    public ConfirmDialog(Context context, String content) {
        // Uses the base_dialog theme.
        this(context, R.style.base_dialog, content);
    }

    public ConfirmDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        setContentView(R.layout.dialog_confirm);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window spans the screen width, and its height wraps the content.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        TextView contentView = (TextView) findViewById(R.id.tv_content);
        contentView.setText(content);
        findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
        findViewById(R.id.tv_confirm).setOnClickListener(clickListener);
    }

    /**
     * The listener is read at click time, so it may be set after the dialog is shown.
     */
    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
