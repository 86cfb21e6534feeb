/*
 * Receives the push SDK's callbacks as a GTIntentService. A new client id is passed to PushChannel
 * for storage. Each non-null payload first makes sure the app's configured service is running,
 * then goes to PushChannel, which publishes it to its listeners. Set-tag and feedback command
 * results are only logged, and the other callbacks do no more than log or nothing at all.
 */
package com.app.msg;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.app.model.RuntimeData;
import com.app.util.Logger;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import java.util.List;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class MsgIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Logger.print("MsgIntentService", "cid -------> " + clientId);
        // Empty ids are skipped, and saveCid writes only when the id differs from the stored one.
        if (!TextUtils.isEmpty(clientId))
            PushChannel.getInstance().saveCid(clientId, "getui");
    }

    /**
     * 处理透传消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        // The payload is decoded with the platform default charset, and only for this log line.
        Logger.debug("devlog", "个推收到推送内容:" + (payload != null ? new String(payload) : null));
        if (payload != null) {
            // The service class comes from the app config. If no running service has that class
            // name, it is started with an explicit component and the app's package before the
            // payload is forwarded. startService does not wait for the service, so forwarding is
            // not held up by it.
            if (!isServiceRunning(context, RuntimeData.getInstance().getAppConfig().service.getName())) {
                Intent it = new Intent();
                it.setComponent(new ComponentName(context.getPackageName(), RuntimeData.getInstance().getAppConfig().service.getName()));
                it.setPackage(context.getPackageName());
                it.setAction("action");
                context.startService(it);
            }
            // Publishing is synchronous, so PushChannel's listeners, such as PushMessageHandler
            // once it is registered, run on this callback's thread.
            PushChannel.getInstance().onPayload(payload);
        }
    }

    /**
     * 判断服务是否在运行
     */
    public static boolean isServiceRunning(final Context context, final String serviceName) {

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Only the first 100 entries the system returns are checked. The match is an exact compare
        // of the full class name, and an empty list or no match gives false.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(100);
        if (services.size() <= 0) {
            return false;
        }

        boolean isRunning = false;
        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).service.getClassName().equals(serviceName)) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Logger.print("MsgIntentService", "onReceiveCommandResult -> ");
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Logger.print("MsgIntentService", "onReceiveCommandResult -> " + cmdMessage);
        int action = cmdMessage.getAction();
        // The action code picks the cast: 10009 is read as a SetTagCmdMessage and 10006 as a
        // FeedbackCmdMessage. Other actions are only logged above.
        if (action == 10009) {
            handleSetTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10006) {
            handleFeedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    /**
     * The code string is turned into an int to pick a text. Codes outside the switch keep the
     * default text, and the result is only logged together with the sn.
     */
    private void handleSetTagResult(SetTagCmdMessage msg) {
        String sn = msg.getSn();
        String code = msg.getCode();

        String text = "设置标签失败, 未知异常";
        switch (Integer.valueOf(code)) {
            case 0:
                text = "设置标签成功";
                break;

            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;

            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;

            case 20003:
                text = "设置标签失败, 标签重复";
                break;

            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;

            case 20005:
                text = "设置标签失败, 未知异常";
                break;

            case 20006:
                text = "设置标签失败, tag 为空";
                break;

            case 20008:
                text = "还未登陆成功";
                break;

            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;
            case 20010:
                text = "已存 tag 超过限制";
                break;

            default:
                break;
        }
        Logger.print("MsgIntentService", "settag result sn = " + sn + ", code = " + code + ", text = " + text);
    }

    private void handleFeedbackResult(FeedbackCmdMessage message) {
        // Each feedback field is read out only so that all of them can be logged together.
        String appid = message.getAppid();
        String taskId = message.getTaskId();
        String actionId = message.getActionId();
        String result = message.getResult();
        long timestamp = message.getTimeStamp();
        String cid = message.getClientId();
        Logger.print("MsgIntentService", "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskId + "\nactionid = " + actionId + "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);

    }

}
