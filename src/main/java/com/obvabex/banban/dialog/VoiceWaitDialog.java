/*
 * Shows a full-screen voice-call waiting dialog that cannot be cancelled. It shows the user's
 * avatar, the receiver count and the per-minute diamond price. A Handler counts the waiting
 * seconds, one tick each second. The hang-up button does nothing until 120 seconds have passed;
 * then its icon changes and a tap asks VoiceCallPresenter to close the call by its id. closeView
 * dismisses the dialog, and detaching from the window stops the ticks.
 */
package com.obvabex.banban.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import com.obvabex.banban.iview.VoiceWaitView;
import com.obvabex.banban.presenter.VoiceCallPresenter;
import com.obvabex.banban.uils.TimeFormatter;
import com.obvabex.banban.uils.UiUtils;

/**
 * 方法作用：语音通话等待对话框
 */
public class VoiceWaitDialog extends BaseDialog implements VoiceWaitView {

    private VoiceCallPresenter presenter;
    private final int mode = 1;
    private VoiceDialog voiceDialog;
    /**
     * Used only to draw the user's avatar into avatarView.
     */
    private CountdownTimer imageLoader;
    private ImageView avatarView,        //头像
            hangUpView;      //挂断
    private TextView receiverNumView,    //接收人数
            profitView,          //收益
            durationView;        //等待时长
    /**
     * Starts at 0 and grows by one on each tick.
     */
    private int elapsedSeconds;          //等待时长
    /**
     * Becomes true at the 120th tick and never goes back to false.
     */
    private boolean hangUpEnabled = false;   //是否可以点击挂断

    public VoiceWaitDialog(Context context, int themeResId, VoiceDialog voiceDialog) {
        super(context, themeResId);
        setContentView(R.layout.fragment_group_voice_wait);
        Window window = getWindow();
        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Width and height both fill the screen.
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.voiceDialog = voiceDialog;
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        receiverNumView = (TextView) findViewById(R.id.tv_receiver_num);
        profitView = (TextView) findViewById(R.id.tv_this_call);
        hangUpView = (ImageView) findViewById(R.id.iv_hang_up);
        // presenter and imageLoader are assigned only in getPresenter(), so both must be set
        // before this line.
        User user = presenter.getUser();
        imageLoader.displayImage(user.getAvatar_url(), avatarView, UiUtils.getDefaultAvatar(user.getSex()));
        // The count is padded with a space on each side.
        receiverNumView.setText(" " + voiceDialog.getReceiver_num() + " ");
        profitView.setText(getContext().getString(R.string.this_profit) + ":" +
                getContext().getString(R.string.diamonds_minute, voiceDialog.getDialog_price_diamond_per_minute()));
        durationView = (TextView) findViewById(R.id.tv_duration);
        // Shows 00:00 until the first tick, one second later.
        durationView.setText(getContext().getString(R.string.wait_duration, "00:00"));
        // Starts the tick chain. Each tick posts the next one, so message 1 keeps repeating until
        // it is removed.
        timerHandler.sendEmptyMessageDelayed(1, 1000);
        hangUpView.setOnClickListener(hangUpClickListener);
    }

    public VoiceWaitDialog(Context context, VoiceDialog voiceDialog) {
        this(context, R.style.base_dialog, voiceDialog);
    }


    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled; any other message stops the chain because it posts
            // nothing new.
            if (msg.what == 1) {
                elapsedSeconds++;
                String duration = TimeFormatter.formatDuration(elapsedSeconds);
                durationView.setText(getContext().getString(R.string.wait_duration, duration));
                // Equality is enough because the counter only goes up, so this runs exactly once,
                // at two minutes of waiting.
                if (elapsedSeconds == 120) {
                    hangUpEnabled = true;
                    hangUpView.setImageResource(R.mipmap.icon_hang_up);
                }
                timerHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    private View.OnClickListener hangUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_hang_up: {
                    // Taps before 120 seconds are ignored.
                    if (!hangUpEnabled) {
                        return;
                    }
                    //挂断
                    presenter.closeDialog(voiceDialog.getId());
                    break;
                }
            }
        }
    };


    @Override
    public void closeView() {
        dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the pending tick ends the chain, so the handler stops updating views after the
        // dialog leaves the window.
        timerHandler.removeMessages(1);
    }

    @Override
    public Presenter getPresenter() {
        // A new image loader is made on every call, while presenter is made only once.
        imageLoader = new CountdownTimer(-1);
        if (presenter == null) {
            presenter = new VoiceCallPresenter(this);
        }
        return presenter;
    }
}
