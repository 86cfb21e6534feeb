/*
 * Manages the on-screen side of a voice call: it opens a call dialog for each pushed call update
 * and, once that dialog is dismissed while the engine reports a connected call, swaps it for a
 * draggable floating bubble with the remote user's avatar and an animation. Tapping the bubble
 * restores the dialog when the app is in the foreground, or otherwise brings the app forward. Call
 * state such as the connection, the joined call and the remote user is read from the VoiceService
 * singleton. The constructor registers the timeout listener that closes out either the dialog or
 * the bubble. Audio commands reach the engine as Intents sent to the service class named in the
 * app config.
 */
package com.obvabex.banban.app;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.presenter.CountdownTimer;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.Logger;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.obvabex.banban.R;
import com.obvabex.banban.dialog.VoiceChatDialog;
import com.obvabex.banban.fragment.CallDialogFragment;
import com.obvabex.banban.uils.UiUtils;
import com.yhao.floatwindow.FloatActivity;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.MoveType;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.PermissionUtil;
import com.yhao.floatwindow.Screen;
import com.yhao.floatwindow.ViewStateListener;

public class VoiceFloatManager {
    private VoiceDialog voiceDialog;
    private VoiceChatDialog dialog;
    private SVGAImageView svgaImage;
    /**
     * Runs when the dialog is narrowed away; if the call is not yet connected nothing else
     * happens, so the call UI simply disappears with no bubble.
     */
    private CallDialogFragment.DismissListener narrowListener = new CallDialogFragment.DismissListener() {
        @Override
        public void onDismiss() {
            Logger.log("kelvo","isConnection:"+VoiceService.getInstance().isConnected());
            if(VoiceService.getInstance().isConnected()){
                //通话连接成功
                showFloatWindow();
            }
        }
    };
    /**
     * 构造方法
     * SVG动画
     */
    public VoiceFloatManager() {
        svgaParser=new SVGAParser(RuntimeData.getInstance().getContext());
        // VoiceService keeps a single listener, so constructing another manager replaces this one.
        // VoiceService invokes it after reporting the close to the server and before leaving the
        // channel.
        VoiceService.getInstance().setTimeoutListener(new VoiceService.TimeoutListener() {
            @Override
            public void onTimeout(int sender) {
                if(isDialogShowing()){
                    dialog.openEvaluate();
                }else {
                    FloatWindow.destroy();
                }
            }
        });
    }
    /**
     * The last call passed in is kept in voiceDialog, and the bubble and the join command later
     * rely on it; an ending status that arrives with no dialog open returns before that field is
     * updated.
     */
    public void showVoiceDialog(VoiceDialog call){
        AppCompatActivity activity= RuntimeData.getInstance().getCurrentActivity();
        if(activity==null) {
            Logger.log("kelvo","activity==null");
            return;
        }
        if(call==null){
            Logger.log("kelvo","voiceCall==null");
            return;
        }
        // An open dialog receives every update, ending ones included, and handles it itself.
        if(dialog!=null&&dialog.isShowing()){
            dialog.onVoiceDialogPush(call);
        } else {
            if(call!=null) {
                // Ending statuses never open a new dialog. Example: a bubble for call "A" is shown
                // and a cancel for "A" arrives, so the channel is left and the bubble removed; a
                // cancel for "B" is ignored.
                if(call.isClose()||call.isCancel()||call.isTimeout()||call.isReject()){
                    if(voiceDialog!=null){
                        if(TextUtils.equals(voiceDialog.getId(), call.getId())){
                            stopVoiceService();
                            FloatWindow.destroy();
                        }
                    }
                    return;
                }
            }
            dialog=new VoiceChatDialog(activity, call);
            dialog.setNarrowListener(narrowListener);
            dialog.show();
        }
        voiceDialog=call;
    }
    /**
     * 显示悬浮窗
     */
    private void showFloatWindow() {
        // Shows the bubble directly when the overlay permission is already held; otherwise it asks
        // for it first.
        Context context=RuntimeData.getInstance().getContext();
        Logger.log("kelvo","showFloatWindow context:"+context);
        if(context==null)return;
        Logger.log("kelvo","是否有悬浮窗权限:"+UiUtils.canDrawOverlay(context));
        if (PermissionUtil.hasPermission(context)) {
            Logger.log("kelvo","realShowFloatWindow");
            //立即显示
            showFloatView();
        } else {
            Logger.log("kelvo","请求悬浮窗权限 context:"+context);
            FloatActivity.request(context, new PermissionListener() {
                @Override
                public void onSuccess() {
                    Logger.log("kelvo","请求悬浮窗权限成功");
                    showFloatView();
                }

                @Override
                public void onFail() {
                    Logger.log("kelvo","请求悬浮窗权限失败");
                    // When permission is refused, the dialog is reopened from the stored
                    // voiceDialog so the user keeps the call controls.
                    FloatWindow.destroy();
                    //重新显示dialog
                    showVoiceDialog(voiceDialog);
                }
            });
        }
    }

    private void showFloatView() {
        Context context=RuntimeData.getInstance().getContext();
        if(context==null)return;
        // Uses the call held by VoiceService rather than this class's field, and returns silently
        // if no channel has been joined.
        VoiceDialog voiceDialog= VoiceService.getInstance().getCurrentDialog();
        if(voiceDialog==null)return;
        Logger.log("kelvo","1111 realShowFloatWindow");
        View floatView = LayoutInflater.from(context).inflate(R.layout.layout_float_window, null);
        svgaImage=(SVGAImageView) floatView.findViewById(R.id.svga);
        // Parsing runs asynchronously; svgaCallback animates whatever svgaImage holds when it
        // completes, which is the most recently inflated bubble.
        svgaParser.parse("calling_loading.svga", svgaCallback);
        ImageView imageView=(ImageView) floatView.findViewById(R.id.iv_avatar);
        User user=VoiceService.getInstance().getRemoteUser();
        // getRemoteUser needs a current call, which the check above guarantees; the default avatar
        // is chosen by the remote user's sex.
        avatarLoader .displayImage(user.getAvatar_url(),imageView, UiUtils.getDefaultAvatar(user.getSex()));
        floatView.setOnClickListener(clickListener);
        Logger.log("kelvo", "开始显示悬浮窗");
        // Width and height are both 15% of the screen width, so the bubble is square: on a
        // 1080px-wide screen it is 162px and starts at x=864, at 30% of the screen height. Moves
        // animate over 500 ms with a bounce, and the bubble also shows outside the app.
        FloatWindow.with(context)
                .setView(floatView)
                .setWidth(Screen.width, 0.15f)
                .setHeight(Screen.width, 0.15f)
                .setX(Screen.width, 0.8f)
                .setY(Screen.height, 0.3f)
                .setMoveType(MoveType.slide, 0, 0)
                .setMoveStyle(500L, new BounceInterpolator())
                .setViewStateListener(floatListener)
                .setDesktopShow(true)
                .build();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (RuntimeData.getInstance().getCurrentActivity() == null){
                return;
            }
            Context context = RuntimeData.getInstance().getContext();
            if (context == null){
                return;
            }
            // From the background, the first tap only brings the app forward and leaves the bubble
            // in place, so a second tap is needed to get the dialog back.
            if(UiUtils.isAppForeground(context)){
                FloatWindow.destroy();
                //重新显示dialog
                showVoiceDialog(voiceDialog);
            } else {
                UiUtils.bringAppToFront(context);
            }
        }
    };
    private SVGAParser.ParseCompletion svgaCallback=new SVGAParser.ParseCompletion(){
        @Override
        public void onComplete(SVGAVideoEntity videoItem) {
            SVGADrawable drawable=new SVGADrawable(videoItem);
            svgaImage.setImageDrawable(drawable);
            svgaImage.startAnimation();
        }

        // A parse failure leaves the animation view empty.
        @Override
        public void onError() {

        }
    };
    /**
     * Only logs state changes; position updates are ignored.
     */
    private ViewStateListener floatListener = new ViewStateListener() {
        @Override
        public void onShow() {
            Log.d("kelvo", "onShow");
        }

        @Override
        public void onHide() {
            Log.d("kelvo", "onHide");
        }

        @Override
        public void onDismiss() {
            Log.d("kelvo", "onDismiss");
        }

        @Override
        public void onMoveAnimStart() {
            Log.d("kelvo", "onMoveAnimStart");
        }

        @Override
        public void onMoveAnimEnd() {
            Log.d("kelvo", "onMoveAnimEnd");
        }

        @Override
        public void onBackToDesktop() {
            Log.d("kelvo", "onBackToDesktop");
        }

        @Override
        public void onPositionUpdate(int x, int y) {
        }
    };
    private SVGAParser svgaParser;
    private CountdownTimer avatarLoader =new CountdownTimer(-1);
    /**
     * dialog是否正在显示
     */
    public boolean isDialogShowing(){
        // Used by the timeout listener to decide between opening the evaluation and removing the
        // bubble.
        return dialog!=null&&dialog.isShowing();
    }

    /**
     * 获取dialog的礼物控件
     * */
    public LinearLayout getDialogLayout() {
        return dialog.getGiftContainer();
    }
    public void stopVoiceService() {
        // Command 8 makes VoiceService leave the channel, clear its current call and stop the
        // timer.
        sendServiceCommand(8,false);
    }
    //指令 7:加入渠道 5:扬声器 6:静音 8:离开渠道
    public void sendServiceCommand(int cmd,boolean enable){
        // The extra keys match the ones VoiceService.handleIntent reads. The enable flag is used
        // only for commands 5 and 6. Command 7 sends the stored voiceDialog, so showVoiceDialog
        // must have run first.
        Intent intent=new Intent();
        Class<?> cls=RuntimeData.getInstance().getAppConfig().service;
        intent.setClass(RuntimeData.getInstance().getContext(), cls);
        if(cmd==7){
            intent.putExtra("voiceCall",voiceDialog);
        } else if(cmd==5){
            intent.putExtra("speaker",enable);
        }else if(cmd==6){
            intent.putExtra("mute_stream",enable);
        }
        intent.putExtra("type",cmd);
        RuntimeData.getInstance().getContext().startService(intent);
    }
}
