/*
 * Handles MiPush SDK callbacks. A successful register result uploads the registration id as the
 * mipush channel token, sets an alias derived from the device id and records the id with
 * EventUploader. An arriving notification is decoded, and a tracking event is sent when its model
 * type is 3. A received message posts an EmptyEventD on the app EventBus, and the raw message is
 * posted for debugging when logging is enabled.
 */
package com.sybevik.jianshu.ui.push.xiaomi;

import android.content.Context;

import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.core.http.models.notification.XiaoMiNotificationBaseModel;
import com.sybevik.jianshu.ui.push.HarukiPushManager;
import com.obrovan.jshulib.rxbus.events.EmptyEventD;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.event.BroadcastActions;
import com.obrovan.wireless.tracker.event.EventUploader;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.util.APIUtil;
import jianshu.foundation.util.DeviceIdUtil;
import jianshu.foundation.util.LogUtil;

public class XiaoMiPushReceiver extends PushMessageReceiver {

    /**
     * The same topic string that PushSettingUtil maps to editors_pick_daily.
     */
    public static final String TOPIC_PICKED = "editors-pick-daily";

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Guards against a null or short argument list, so a missing argument becomes null instead
        // of an index error.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);


        if ("set-alias".equals(command)) {
            long resultCode = message.getResultCode();
        } else if ("unset-alias".equals(command)) {
            long resultCode = message.getResultCode();
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() != 0) {
                TOPIC_PICKED.equals(cmdArg1);
            }

        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() != 0) {
                TOPIC_PICKED.equals(cmdArg1);
            }

        } else if ("accept-time".equals(command)) {
            long resultCode = message.getResultCode();
        } else {
            // Only commands that match none of the five names above are logged.
            LogUtil.logVerboseFor(this, "没匹配到command");
        }
    }

    @Override
    public void onNotificationMessageArrived(final Context context, MiPushMessage message) {
        // The base class handles the message first.
        super.onNotificationMessageArrived(context, message);

        try {
            // In debug builds decodeModel also rewrites this message's content with the resolved
            // sample payload.
            XiaoMiNotificationBaseModel model = XiaoMiMessageParser.decodeModel(message);
            // type is boxed, so it is checked for null before intValue to avoid an unboxing
            // NullPointerException.
            if (model != null && model.getType() != null && model.getType().intValue() == 3) {
                EventTracker.trackEventAndLog(context, "daily_push_received");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try block, so every arrival is counted, even when decoding fails.
        EventUploader.getInstance().logKey(BroadcastActions.XIAOMI_PUSH_RECEIVE_MSG);

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        LogUtil.logWarnFor(this, "onNotificationMessageClicked : " + message.toString());
    }

    /**
     * 接收服务器发送的透传消息
     *
     * @param context 上下文
     * @param message 透传消息
     */
    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        LogUtil.logWarnFor(this, "onReceiveMessage : " + message.toString());
        // The event is constructed with no arguments, so subscribers receive a bare signal and no
        // message data.
        EventBus.getInstance()
            .post(new EmptyEventD());
        if (LogUtil.isEnabled()) {
            BusinessBus.post(context, "debug/pushContent", AppPreferences.getPushId(), message.toString());
        }

    }


    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        if (LogUtil.isEnabled()) {
            LogUtil.logWarnFor(this, "onReceivePassThroughMessage : " + message.toString());
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        String command = message.getCommand();

        LogUtil.logWarnFor(this, "onReceiveRegisterResult : " + command + " message = " + message.toString());
        List<String> arguments = message.getCommandArguments();
        // For a register command the first argument is the registration id, which is uploaded
        // below as the token.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        LogUtil.logVerboseFor(this, "regId = " + cmdArg1 + " arg2 = " + cmdArg2);
        if ("register".equals(command)) {
            long resultCode = message.getResultCode();
            // Only result code 0 is treated as success; any other code is logged as a failure.
            if (resultCode == 0) {    //成功注册到PUSH
                LogUtil.logVerboseFor(this, "XIAO MI push 注册成功 : " + cmdArg1);
                HarukiPushManager.uploadPushToken(cmdArg1, HarukiPushManager.CHANNEL.mipush.name(), context);

                // The device id is concatenated onto an empty string, so a null id becomes the
                // text "null" before APIUtil.buildUserKey is applied.
                MiPushClient.setAlias(context.getApplicationContext(), APIUtil.buildUserKey("" + DeviceIdUtil.getDeviceId()), null);
                EventUploader.getInstance().logKeyValue(BroadcastActions.RECEIVED_XIAOMI_PUSH_CID, cmdArg1);
            } else {
                //注册失败
                LogUtil.logVerboseFor(this, "注册失败");
            }
        }

    }


}
