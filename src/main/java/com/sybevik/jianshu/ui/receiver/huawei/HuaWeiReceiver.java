/*
 * Receives callbacks from the Huawei push agent. A new token is registered with PushRegistry under
 * the hwpush channel and uploaded as a debug log. Pass-through message bytes are decoded and
 * handed to PushNotifier on the UI thread. Tapping a notification or its button cancels that
 * notification before the base class handles the event.
 */
package com.sybevik.jianshu.ui.receiver.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.ui.receiver.PushNotifier;
import com.sybevik.jianshu.ui.receiver.PushRegistry;
import com.sybevik.jianshu.util.DeviceInfo;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import jianshu.foundation.debug.DebugLogUploader;
import jianshu.foundation.log.Logger;

public class HuaWeiReceiver extends PushEventReceiver {

    // 接收Token
    @Override
    public void onToken(final Context context, final String token, final Bundle extras) {
        PushNotifier.printBundle(extras);
        // The channel is passed as the enum constant's name, so registrations from this receiver
        // are tagged "hwpush".
        PushRegistry.register(token, PushRegistry.PushChannel.hwpush.name(), context);
        DebugLogUploader.upload(context, "debug/pushToken", token);
    }

    // 接收透传消息
    @Override
    public boolean onPushMsg(final Context context, byte[] msg, Bundle bundle) {
        try {
            // The payload is decoded as UTF-8; if decoding throws, the catch below runs and the
            // message is dropped.
            final String content = new String(msg, "UTF-8");
            if (Logger.isDebug()) {
                PushNotifier.printBundle(bundle);
                DebugLogUploader.uploadWithDevice(context, "debug/pushContent", DeviceInfo.getDeviceInfo(context), content);
            }
            // handleMessage runs on the application's UI handler, after this callback has
            // returned; the final context and content are captured for that.
            JSMainApplication.getInstance().getUiHandler().post(new Runnable() {

                @Override
                public void run() {
                    PushNotifier.handleMessage(context, content);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false whether handling succeeded or failed.
        return false;
    }

    @Override
    public void onPushState(Context context, boolean state) {
        String tokenMsg = "";
        try {
            tokenMsg = "查询push通道状态： " + (state ? "已连接" : "未连接");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 点击通知附加栏消息
    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {

        if (Logger.isDebug()) {
            PushNotifier.printBundle(extras);
        }

        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing key yields 0, which the check below treats as no notification to cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notiManager.cancel(notifyId);
            }
            String content = "收到通知附加消息： " + extras.getString("pushMsg");
        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            int reportType = extras.getInt("reportType", -1);
            boolean isSuccess = extras.getBoolean("isReportSuccess", false);
        }
        // Base handling runs last for every event type, after any cancel.
        super.onEvent(context, event, extras);
    }
}
