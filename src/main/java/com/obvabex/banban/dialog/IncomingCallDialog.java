package com.obvabex.banban.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dialog.BaseDialog;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.obvabex.banban.R;
import com.obvabex.banban.presenter.CallStatusPresenter;
import com.obvabex.banban.uils.UiUtils;
import com.obvabex.banban.view.CallStatusView;

/**
 * Full-screen wait of a flash-talk call: shows the current user until somebody accepts the call
 * (the presenter hears it on the socket and closes this), or the user hangs up.
 */
public class IncomingCallDialog extends BaseDialog implements CallStatusView {

    private CallStatusPresenter presenter;
    private CountdownTimer imageLoader;
    private VoiceDialog voiceDialog;

    public IncomingCallDialog(Context context, VoiceDialog voiceDialog) {
        this(context, R.style.base_dialog, voiceDialog);
    }

    public IncomingCallDialog(Context context, int themeResId, VoiceDialog voiceDialog) {
        super(context, themeResId);
        setContentView(R.layout.dialog_incoming_call);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.voiceDialog = voiceDialog;

        // presenter and imageLoader are made in getPresenter(), which the base constructor calls.
        User user = presenter.getUser();
        ImageView avatarView = (ImageView) findViewById(R.id.iv_avatar);
        avatarView.setImageResource(UiUtils.getDefaultAvatar(user.getSex()));
        if (!TextUtils.isEmpty(user.getAvatar_url())) {
            imageLoader.displayImage(user.getAvatar_url(), avatarView, UiUtils.getDefaultAvatar(user.getSex()));
        }
        ((TextView) findViewById(R.id.tv_nickname)).setText(user.getNickname());
        TextView contentView = (TextView) findViewById(R.id.tv_content);
        if (TextUtils.isEmpty(voiceDialog.getDescription())) {
            contentView.setText(R.string.wait_other_party_accept);
        } else {
            contentView.setText(voiceDialog.getDescription());
        }
        findViewById(R.id.iv_hang_up).setOnClickListener(hangUpClickListener);
    }

    private View.OnClickListener hangUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The close request's answer is not waited for.
            presenter.rejectCall(voiceDialog.getId());
            dismiss();
        }
    };

    @Override
    public void closeCall() {
        // Called from the socket's thread; Dialog.dismiss posts itself to the dialog's thread.
        dismiss();
    }

    @Override
    public Presenter getPresenter() {
        if (imageLoader == null) {
            imageLoader = new CountdownTimer(-1);
        }
        if (presenter == null) {
            presenter = new CallStatusPresenter(this);
        }
        return presenter;
    }
}
