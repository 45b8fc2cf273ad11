/*
 * Handles Huawei push callbacks. Opening a notification, or tapping one of its buttons, cancels
 * that notification by the id carried in the extras. Pass-through payloads are decoded as UTF-8
 * and handed to PushMessageHandler on a background thread. New tokens are uploaded under the
 * hwpush2 channel name and recorded with EventUploader. Decoding failures are reported over
 * BusinessBus, and message receipt is logged whether decoding succeeded or not.
 */
package com.sybevik.jianshu.ui.push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.ui.push.HarukiPushManager;
import com.sybevik.jianshu.ui.push.PushMessageHandler;
import com.huawei.hms.support.api.push.PushReceiver;
import com.obrovan.wireless.tracker.event.BroadcastActions;
import com.obrovan.wireless.tracker.event.EventUploader;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.debug.BuildTypeChecker;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ThreadUtil;

public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        Log.e("JASON", "HuaweiPushReceiver onEvent");
        // Only these two event kinds cancel a notification; every other event goes straight to the
        // base class.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing key gives 0, which is treated as having no notification to cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (null != manager) {
                    manager.cancel(notifyId);
                }
            }
        }
        extras.getString("pushMsg");
        // The base class still handles the event after the notification has been cancelled here.
        super.onEvent(context, event, extras);
    }

    @Override
    public boolean onPushMsg(final Context context, byte[] msg, Bundle bundle) {
        try {
            // UTF-8 decoding can throw, and that exception is caught below, so nothing is
            // dispatched when decoding fails.
            final String content = new String(msg, "UTF-8");
            // The handler runs later on another thread, so exceptions it throws are not caught by
            // this try block.
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    PushMessageHandler.handlePushMessage(context, content);
                    Log.e("JASON", "HuaweiPushReceiver push content = " + content);
                }
            });

            // Runs only when logging is enabled. It posts the stored push id together with the raw
            // content for the debug screen.
            if (LogUtil.isEnabled()) {
                PushMessageHandler.logBundle(bundle);
                BusinessBus.post(context, "debug/pushContent", AppPreferences.getPushId(), content);

            }

        } catch (Exception e) {
            e.printStackTrace();
            // The exception is posted with a null context.
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        }
        // This runs after the try block, so receipt is counted even when decoding failed.
        EventUploader.getInstance().logKey(BroadcastActions.HUAWEI_PUSH_RECEIVE_MSG);
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            // The status text is built only for the log line below.
            String content = "查询push通道状态：" + (pushState ? "已连接" : "未连接");
            Log.e("JASON", "HuaweiPushReceiver onPushState content = " + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // The channel name comes from the enum constant hwpush2, so the server files this token
        // under that channel.
        HarukiPushManager.uploadPushToken(token, HarukiPushManager.CHANNEL.hwpush2.name(), context);
        EventUploader.getInstance().logKeyValue(BroadcastActions.RECEIVED_HUAWEI_PUSH_CID, token);
        // Unlike onPushMsg, which checks LogUtil.isEnabled, this debug path depends on the build
        // type.
        if (BuildTypeChecker.isDebug()) {
            PushMessageHandler.logBundle(extras);
            BusinessBus.post(context, "debug/pushToken", token);
        }
        Log.e("JASON", "HuaweiPushReceiver push token = " + token);
    }
}
