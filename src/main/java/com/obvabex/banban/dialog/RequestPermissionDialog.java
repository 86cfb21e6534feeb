package com.obvabex.banban.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.dialog.BaseDialog;
import com.obvabex.banban.R;

/**
 * Explains why a permission is needed. Confirm and cancel both close the dialog and are passed to
 * the listener; what they do (open settings, ask again, leave) is up to the screen.
 */
public class RequestPermissionDialog extends BaseDialog {
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (listener == null) {
                return;
            }
            if (v.getId() == R.id.tv_confirm) {
                listener.onConfirm();
            } else if (v.getId() == R.id.tv_cancel) {
                listener.onCancel();
            }
        }
    };
    private TextView contentView;
    private PermissionDialogListener listener;

    /**
     * Shows the general permission text until setContent replaces it.
     */
    public RequestPermissionDialog(Context context) {
        this(context, R.style.base_dialog);
    }

    public RequestPermissionDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_confirm);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Only the two buttons close it, so the screen always hears the answer.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        contentView = (TextView) findViewById(R.id.tv_content);
        contentView.setText(R.string.ensure_app_normal_run_permission);
        findViewById(R.id.tv_confirm).setOnClickListener(clickListener);
        findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setListener(PermissionDialogListener listener) {
        this.listener = listener;
    }

    public interface PermissionDialogListener {
        void onConfirm();

        void onCancel();
    }
}
