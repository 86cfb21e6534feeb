/*
 * Wraps the Agora RtcEngine as a lazily created singleton that holds at most one call. Commands
 * arrive as Intents whose "type" extra selects join, mute, speaker, leave or destroy. A join
 * records the call and channel number, resets mute and speaker, and starts a one-second ticker
 * that posts the call duration and reports status to the server every six seconds. Engine
 * callbacks report join events, and they end the call through onTimeout when the remote user goes
 * offline or the connection fails. initWithContext must run before join, mute or speaker commands,
 * because those call the engine directly.
 */
package com.obvabex.banban.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.model.RuntimeData;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Close;
import com.app.model.protocol.bean.User;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.FileUtil;
import com.app.util.Logger;
import com.obvabex.banban.event.CallDurationEvent;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.greenrobot.eventbus.EventBus;

/**
 * 声网语音服务类，实现语音通话的相关接口
 */
public class VoiceService{
    private static VoiceService instance;
    /**
     * Creates the instance on first use; from then on every caller shares it and its call state.
     */
    public static VoiceService getInstance(){
        if(instance==null){
            instance=new VoiceService();
        }
        return  instance;
    }
    /**
     * 引擎实例
     * */
    private RtcEngine rtcEngine;
    /**
     * 角色
     * */
    private final int clientRole=io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER;
    /**
     * 通道号
     * */
    private String channelNo="";
    private VoiceDialog currentDialog;
    private boolean muteState=false;
    private boolean speakerState=false;
    private int elapsedSeconds;

    /**
     * 处理服务指令
     * 7:加入渠道 6:静音 5:扬声器 8:离开渠道 9:销毁引擎
     * */
    public void handleIntent(Intent intent) {
        // A missing "type" reads as -1, which matches no branch, so the Intent is ignored.
        int type=intent.getIntExtra("type", -1);
        if(type==7) {
            joinChannel(intent);
        } else if(type==6) {
            applyMute(intent);
        } else if(type==5) {
            applySpeaker(intent);
        }else if(type==8){
            Logger.log("kelvo","收到消息 离开渠道");
            leaveChannel();
        }else if(type==9){
            destroyEngine();
        }
    }
    protected void initWithContext(Context context) {
        // The context argument is unused; the engine is created with the context from RuntimeData.
        initEngine();
    }

    /**
     * 加入房间
     * */
    private void joinChannel(Intent intent) {
        // The stored call is replaced even when the check below treats the join as a repeat.
        currentDialog=(VoiceDialog) intent.getSerializableExtra("voiceCall");
        if(currentDialog==null) return;
        Logger.log("kelvo","当前渠道号:"+currentDialog.getChannel_no()+" 上次渠道号:"+channelNo);
        // Joining the channel that is already joined only posts the event and returns: no engine
        // calls are made and the timer is not reset, so the duration keeps counting.
        if(TextUtils.equals(channelNo, currentDialog.getChannel_no())){
            EventBus.getDefault().post(25);
            return;
        }
        Logger.log("kelvo","111 渠道号:"+currentDialog.getChannel_no());
        channelNo=currentDialog.getChannel_no();
        String myId= MainController.getUserController().getUser().getId();
        // Routes audio to the earpiece and unmutes before joining, so the engine matches the flags
        // reset below.
        rtcEngine.setDefaultAudioRoutetoSpeakerphone(false);
        rtcEngine.muteLocalAudioStream(false);
        rtcEngine.setEnableSpeakerphone(false);
        // clientRole is a fixed broadcaster constant, so this branch always runs.
        if(clientRole==io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER){
            rtcEngine.setParameters("{\"rtc.connection_timeout_period\":20000}");
        }
        muteState=false;
        speakerState=false;
        Logger.log("kelvo","VoiceService speakerPhone:"+speakerState);
        EventBus.getDefault().post(25);
        // The user id must parse as an int, or parseInt throws; the join return code is only
        // logged.
        int state=rtcEngine.joinChannel(currentDialog.getToken(),currentDialog.getChannel_no(),"",Integer.parseInt(myId));
        Logger.log("kelvo","加入房间结果:"+state+" 房间号:"+currentDialog.getChannel_no()+" 用户id:"+myId);
        elapsedSeconds=0;
        // The counter is reset before the first tick is posted, so the first tick reports status
        // at second 0.
        tickHandler.sendEmptyMessage(1);
    }
    private void applyMute(Intent intent){
        boolean muted=intent.getBooleanExtra("mute_stream", false);
        rtcEngine.muteLocalAudioStream(muted);
        muteState=muted;
        Logger.log("kelvo","设置静音:"+muted);
    }
    private void applySpeaker(Intent intent) {
        boolean speaker=intent.getBooleanExtra("speaker", false);
        rtcEngine.setEnableSpeakerphone(speaker);
        speakerState=speaker;
        Logger.log("kelvo","设置扬声器:"+speaker);
    }
    /**
     * 是否扬声器模式
     * 免提
     * */
    public boolean isSpeakerOn() {
        if (rtcEngine==null){
            return false;
        }
        // Returns the last value applied through a command, not a live engine query; false
        // whenever the engine has not been created.
        return speakerState;
    }
    /**
     * 是否静音
     * */
    public boolean isMuted() {
        if (rtcEngine==null){
            return false;
        }
        return muteState;
    }
    /**
     * 离开渠道
     * */
    private void leaveChannel() {
        Logger.log("kelvo","离开渠道");
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        // Clearing the call and the channel number lets a later join of the same channel go ahead,
        // and removing message 1 stops the ticker.
        currentDialog=null;
        channelNo="";
        tickHandler.removeMessages(1);
    }
    /**
     * 销毁引擎
     * */
    private void destroyEngine() {
        if (rtcEngine != null) {
            // Setting the field to null makes isSpeakerOn and isMuted return false until the
            // engine is created again.
            RtcEngine.destroy();
            rtcEngine = null;
        }
    }
    protected void onCleanup() { }

    private void initEngine() {
        try {
            Logger.log("kelvo","初始化:"+RuntimeData.getInstance().getContext());
            // Any failure in creating or configuring the engine is rethrown as a RuntimeException,
            // so the caller of initWithContext fails too.
            rtcEngine = RtcEngine.create(RuntimeData.getInstance().getContext(), AppSettings.AGORA_APP_ID, engineHandler);
            String path= FileUtil.getRootPath();
            String log=path+"/agorasdk.log";
            rtcEngine.setLogFile(log);
            rtcEngine.setDefaultAudioRoutetoSpeakerphone(false);
        } catch (Exception e) {
            Logger.debug("kelvo", Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" +
                    Log.getStackTraceString(e));
        }
    }
    private final IRtcEngineEventHandler engineHandler=new IRtcEngineEventHandler(){
        @Override
        public void onAudioRouteChanged(int routing) {
            super.onAudioRouteChanged(routing);
        }

        @Override
        public void onError(int err) {
            super.onError(err);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            // Both this device's join and the remote user's join report that user's uid as the
            // event id.
            reportEvent(""+uid);
            Logger.log("kelvo","onJoinChannelSuccess channel:"+channel+" uid:"+uid+" elapsed:"+elapsed);
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            reportEvent(""+uid);
            Logger.log("kelvo","onUserJoined uid:"+uid+" elapsed:"+elapsed);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Logger.log("kelvo","onUserOffline uid:"+uid+" reason:"+reason);
            // A remote user going offline ends the call, with that user's uid passed as the
            // sender.
            onTimeout(uid);
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            Logger.log("kelvo","onConnectionLost");
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            switch (state){
                case io.agora.rtc.Constants.CONNECTION_STATE_CONNECTING:
                    break;
                case io.agora.rtc.Constants.CONNECTION_STATE_CONNECTED:
                    break;
                case io.agora.rtc.Constants.CONNECTION_STATE_RECONNECTING:
                    break;
                case io.agora.rtc.Constants.CONNECTION_STATE_FAILED:
                    //重连失败，结束通话
                    onTimeout(Integer.parseInt(MainController.getUserController().getUser().getId()));
                    break;
                case io.agora.rtc.Constants.CONNECTION_STATE_DISCONNECTED:
                    break;
            }
            Logger.log("kelvo","onConnectionStateChanged state:"+state+" reason:"+reason);
        }
    };
    /**
     * 计时器
     * */
    private Handler tickHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(currentDialog!=null){
                        // Example: the ticks at elapsed 0, 6 and 12 report status, and the ticks
                        // after them post durations 1, 7 and 13.
                        if(elapsedSeconds==0||elapsedSeconds%6==0){//每六秒上报
                            reportCallStatus();
                        }
                    }
                    elapsedSeconds=elapsedSeconds+1;
                    EventBus.getDefault().post(new CallDurationEvent(elapsedSeconds));
                    // Reschedules itself every 1000 ms until leaveChannel removes message 1.
                    tickHandler.sendEmptyMessageDelayed(1,1000);
                    break;
            }
        }
    };
    private TimeoutListener timeoutListener;
    /**
     * 结束通话并通知监听
     * */
    public void onTimeout(int sender){
       // The order matters: closeCall and the listener need currentDialog, which leaveChannel
       // clears.
       closeCall("timeout");
       if(timeoutListener!=null){
           timeoutListener.onTimeout(sender);
       }
       leaveChannel();
    }
    public VoiceDialog getCurrentDialog(){
        return currentDialog;
    }
    /**
     * 通话是否连着
     * */
    public boolean isConnected() {
        // Requires the engine to exist; it queries the live connection state.
        return rtcEngine.getConnectionState()==io.agora.rtc.Constants.CONNECTION_STATE_CONNECTED;
    }
    /**
     * 获取通话用户
     * */
    public User getRemoteUser() {
        //判断通话用户是自己
        String userId=MainController.getUserController().getUser().getId();
        // Requires a current call. If this device's user is the sender, the receiver is returned;
        // otherwise the sender is.
        return TextUtils.equals(currentDialog.getSender().getId(), userId)?
                currentDialog .getReceiver():currentDialog.getSender();
    }
    public interface TimeoutListener{
        void onTimeout(int sender);
    }
    /**
     * 上报通话状态
     * */
    public  void reportCallStatus(){
        if(currentDialog ==null)return;
        MainController.getDialogController().reportCallStatus(currentDialog .getId(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP object) {
                if (object != null) {
                    // A zero error_code does nothing. Otherwise the getError value chooses a
                    // dialog for -406 to -409, and any other value leaves the channel without
                    // closing the call or notifying the listener. A null response is ignored.
                    if (object.getError_code()== 0) {

                    } else if (object.getError() == -406) {
                        MainController.getAppController().showAuthDialog(object.getError_reason(), object.getError_url());
                    }  else if (object.getError() == -407) {
                        MainController.getAppController().showUpdateDialog(object.getError_reason(), object.getError_url());
                    }else if(object.getError()==-408){
                        MainController.getAppController().showRechargeDialog(object.getError_reason());
                    } else if(object.getError()==-409){
                        MainController.getAppController().showBalanceTip(object.getError_reason());
                    }else {
                        Logger.log("kelvo","上报失败");
                        leaveChannel();
                    }
                }
            }
        });
    }

    /**
     * 上报事件
     * */
    public  void reportEvent(String eventId){
        if(currentDialog ==null)return;
        // The server response is ignored.
        MainController.getDialogController().reportEvent(currentDialog .getId(), eventId, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP object) {
            }
        });
    }
    /**
     * 上报数据，结束通话
     * */
    public  void closeCall(String closeType){
        if(currentDialog ==null)return;
        Logger.log("kelvo", "closeType:"+closeType);
        // onTimeout passes "timeout" as the close type; the response is ignored.
        MainController.getDialogController().closeDialog(currentDialog .getId(), closeType, new DataCallback<Close>() {

            @Override
            public void dataCallback(Close close) {
            }
        });
    }

    public void setTimeoutListener(TimeoutListener timeoutListener) {
        // Only one listener is held, and each call replaces the previous one.
        this.timeoutListener = timeoutListener;
    }
}
