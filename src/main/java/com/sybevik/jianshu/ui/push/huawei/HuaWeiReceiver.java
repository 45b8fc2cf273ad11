/*
 * Receives push-agent callbacks. A new token is saved under the hwpush channel name and routed to
 * a debug page. Each pass-through message is decoded as UTF-8 and handed to PushMessageHelper on a
 * background thread. Notification-open and button-click events remove the tapped notification by
 * its id before the event goes on to the superclass. Debug builds also log the extras and route
 * the message text, with a timestamp, to a debug page.
 */
package com.sybevik.jianshu.ui.push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.ui.push.PushMessageHelper;
import com.sybevik.jianshu.ui.push.PushTokenHelper;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import jianshu.foundation.router.Router;
import jianshu.foundation.util.Logger;
import jianshu.foundation.util.ThreadUtils;

public class HuaWeiReceiver extends PushEventReceiver {

  @Override
  public void onToken(Context context, String token, Bundle extras) {
    PushMessageHelper.logExtras(extras);

    // The token is stored against the hwpush enum constant's name, so it is recorded for that
    // channel.
    PushTokenHelper.saveToken(token, PushTokenHelper.PushChannel.hwpush.name(), context);

    Router.route(context, "debug/pushToken", token);
  }

  @Override
  public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
    try {
      // 透传消息，按 UTF-8 解码后交给推送处理
      final String content = new String(msg, "UTF-8");
      if (Logger.isDebug()) {
        PushMessageHelper.logExtras(bundle);
        Router.route(context, "debug/pushContent", DraftUtil.getCurrentTimeString(), content);
      }

      // Handling runs off the callback thread. content is final so the anonymous Runnable can
      // capture it.
      ThreadUtils.runInBackground(new Runnable() {
        @Override
        public void run() {
          PushMessageHelper.handleMessage(context, content);
        }
      });


    } catch (Exception e) {
      // Any failure here, such as a null msg or a charset error, is only printed, and the method
      // still returns false.
      e.printStackTrace();
    }
    return false;
  }


  @Override
  public void onPushState(Context context, boolean pushState) {
    try {
      String content = "查询push通道状态： " + (pushState ? "已连接" : "未连接");
      // pushState为true表示已连接，为false表示未连接
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
    if (Logger.isDebug()) {
      PushMessageHelper.logExtras(extras);
    }

    String content = null;
    if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(
        event)) {
      // A missing id reads as 0, which skips the cancel.
      int notifyId = extras.getInt("pushNotifyId", 0); // 获取客户端通知栏消息id
      if (0 != notifyId) {
        NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notifyId); // 根据id删除通知栏消息
      }
      String pushMsg = extras.getString("pushMsg"); // 通知附带的消息
      content = "收到通知附加消息： " + pushMsg;
    } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
      int rspPluginType = extras.getInt("reportType", -1);
      boolean rspSuccess = extras.getBoolean("isReportSuccess", false);
    }
    // super is called for every event type, after any notification removal.
    super.onEvent(context, event, extras);
  }
}
