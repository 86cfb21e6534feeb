/*
 * Shows a one-message dialog with a single confirm button. The constructor builds the whole view,
 * setTitle reveals an optional title, and setConfirmListener registers the callback that a confirm
 * click fires once the dialog is closing.
 */
package com.obvabex.banban.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.dialog.BaseDialog;
import com.obvabex.banban.R;

public class TipDialog extends BaseDialog {
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses before notifying, so the dialog is already closing when onConfirm runs;
            // without a listener the click only closes it.
            dismiss();
            if (v.getId()==R.id.tv_confirm && confirmListener!=null){
                confirmListener.onConfirm();
            }
        }
    };
    /**
     * 标题
     */
    private TextView titleView;
    private ConfirmListener confirmListener;

    public TipDialog(Context context,String content,String confirmStr) {
       this(context,R.style.base_dialog,content,confirmStr);
    }

    /**
     * Resolves both string resources here, then delegates to the String constructor.
     */
    public TipDialog(Context context,int content,int confirmStr) {
        this(context,R.style.base_dialog,context.getString(content),context.getString(confirmStr));
    }

    public TipDialog(Context context, int themeResId,String content,String confirmStr) {
        super(context, themeResId);
        setContentView(R.layout.dialog_tip);

        // Window size is applied after setContentView: full width, with the height following the
        // content.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width= WindowManager.LayoutParams.MATCH_PARENT;
        params.height= WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Back presses and outside touches are ignored, so the user leaves through the confirm
        // button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView contentView= (TextView) findViewById(R.id.tv_content);
        contentView.setText(content);
        titleView= (TextView) findViewById(R.id.tv_title);
        TextView centerView=(TextView) findViewById(R.id.tv_confirm);
        centerView.setText(confirmStr);
        centerView.setOnClickListener(clickListener);
    }

    /**
     * Only this resource-id overload writes to titleView and makes it visible;
     * setTitle(CharSequence) keeps the inherited behaviour.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(titleId);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener{
        void onConfirm();
    }
}
