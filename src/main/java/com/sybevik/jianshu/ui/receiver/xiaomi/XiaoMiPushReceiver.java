/*
 * Handles callbacks from Xiaomi's push SDK. Incoming messages notify app observers, and arriving
 * notifications from the editors' pick topic are counted per note id. A successful registration
 * hands the registration id to PushRegistry under the mipush channel and sets an alias built from
 * the encrypted user id. Command results are logged with their first two arguments and matched by
 * command name. When Logger is in debug mode, message contents are also uploaded through
 * DebugLogUploader with the device id.
 */
package com.sybevik.jianshu.ui.receiver.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.common.util.DensityUtil;
import com.sybevik.jianshu.support.observer.Notify;
import com.sybevik.jianshu.support.observer.ObserverEventType;
import com.sybevik.jianshu.ui.receiver.PushRegistry;
import com.sybevik.jianshu.util.DeviceInfo;
import com.sybevik.jianshu.util.EventStats;
import com.sybevik.jianshu.util.StringCrypto;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import jianshu.foundation.debug.DebugLogUploader;
import jianshu.foundation.util.Identity;
import jianshu.foundation.util.Logger;

public class XiaoMiPushReceiver extends PushMessageReceiver {

    /**
     * Used both as the push_type value searched for in notification URIs and as the topic name
     * compared with command arguments.
     */
    public static final String TOPIC_PICKED = "editors-pick-daily";

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        Logger.info(this, "onReceiveMessage : " + message.toString());
        // Observers get the PUSH_NOTIFY event with a null payload, so none of the message data
        // reaches them.
        Notify.notifyChanged(ObserverEventType.PUSH_NOTIFY, null);
        if (Logger.isDebug()) {
            DebugLogUploader.upload(context, "debug/pushContent",
                    DeviceInfo.getDeviceId(context), message.toString());
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
        if(Logger.isDebug()){
            Logger.info(this, "onReceivePassThroughMessage : " + miPushMessage.toString());
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        try {
            // A null extras map, a non-String value or a malformed URI throws into the catch
            // below, so a bad notification only skips the stat and the upload.
            String uri = (String) miPushMessage.getExtra().get("intent_uri");
            if (!TextUtils.isEmpty(uri)) {
                int pushTypeIndex = uri.indexOf("push_type=" + TOPIC_PICKED);
                if (pushTypeIndex != -1) {
                    // the note id is the path segment right before the push_type parameter
                    int lastSlash = uri.lastIndexOf("/", pushTypeIndex);
                    // With no slash before push_type, lastSlash and firstSlash are both -1 and
                    // substring throws, which the catch absorbs.
                    int firstSlash = uri.lastIndexOf("/", lastSlash - 1);
                    String noteId = uri.substring(firstSlash + 1, lastSlash);
                    // The note id is recorded with a trailing underscore appended.
                    EventStats.record(context, "daily_push_received", noteId + "_");
                    if (Logger.isDebug()) {
                        DebugLogUploader.upload(context, "debug/pushContent",
                                DeviceInfo.getDeviceId(context), uri);
                    }
                }
            }
        } catch (Exception e) {
            if (Logger.isDebug()) {
                Logger.debug(this, DensityUtil.getStackTraceString(e));
            }
        }
        if (Logger.isDebug()) {
            Logger.debug(this, "onNotificationMessageArrived : " + miPushMessage.toString());
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        Logger.info(this, "onNotificationMessageClicked : " + miPushMessage.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        String command = message.getCommand();
        Logger.info(this, "onReceiveRegisterResult : " + command + " message = " + message.toString());
        List<String> arguments = message.getCommandArguments();
        // The registration id is the first command argument; both values are null when the list is
        // missing or too short.
        String regId = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
        String arg2 = (arguments != null && arguments.size() > 1) ? arguments.get(1) : null;
        Logger.error(this, "regId = " + regId + " arg2 = " + arg2);
        if ("register".equals(command)) {
            // A result code of 0 marks a successful registration; any other value is only logged.
            if (message.getResultCode() == 0L) {
                Logger.error(this, "XIAO MI push 注册成功" + " : " + regId);
                PushRegistry.register(regId, PushRegistry.PushChannel.mipush.name(), context);
                // The user id is turned into text and encrypted before being set as this device's
                // alias.
                MiPushClient.setAlias(context.getApplicationContext(),
                        StringCrypto.encrypt(Identity.getUserId(JSMainApplication.getContext()) + ""), null);
            } else {
                Logger.error(this, "注册失败");
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        Logger.info(this, "onCommandResult : " + command + " message = " + message.toString());
        List<String> arguments = message.getCommandArguments();
        // Arguments are read the same way as in onReceiveRegisterResult; for the topic commands
        // the first one is compared with TOPIC_PICKED.
        String arg1 = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
        String arg2 = (arguments != null && arguments.size() > 1) ? arguments.get(1) : null;
        Logger.error(this, "arg1 = " + arg1 + " arg2 = " + arg2);
        if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() != 0L && TOPIC_PICKED.equals(arg1)) {
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() != 0L && TOPIC_PICKED.equals(arg1)) {
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        }else {
            // A command name that none of the branches above matches is only logged.
            Logger.error(this, "没匹配到command");
        }
    }

}
