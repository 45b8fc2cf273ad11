/*
 * Handles MiPush SDK callbacks. Incoming messages are passed on to observers, arrivals of
 * daily-pick notifications are counted per article through analytics, and a successful
 * registration uploads the registration id and binds an alias built from the user id. The other
 * callbacks log what they receive and defer to the SDK base class. Both command callbacks read the
 * first two command arguments the same way and tolerate a null or short list.
 */
package com.sybevik.jianshu.ui.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.api.PushApi;
import com.sybevik.jianshu.common.util.ExceptionUtils;
import com.sybevik.jianshu.support.observer.Notify;
import com.sybevik.jianshu.support.observer.ObserverEventType;
import com.sybevik.jianshu.util.AccountUtils;
import com.sybevik.jianshu.util.AnalyticsUtils;
import com.sybevik.jianshu.util.Logger;
import com.sybevik.jianshu.util.PushAliasHelper;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送相关主方法
 */
public class XiaoMiPushReceiver extends PushMessageReceiver {

    /**
     * The same value that onNotificationMessageArrived searches for as push_type in intent_uri.
     */
    public static final String TOPIC_PICKED = "editors-pick-daily";

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        // Does not call super; observers of PUSH_NOTIFY receive a null payload.
        Logger.info(this, "onReceiveMessage : " + message.toString());
        //通知观察者收到推送
        Notify.notifyChanged(ObserverEventType.PUSH_NOTIFY, null);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
        if (Logger.isDebug()) Logger.info(this, "onReceivePassThroughMessage : " + miPushMessage.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        //收到每日精选推送时,统计每篇文章收到的推送数量
        try {
            // A missing key gives null, which isEmpty skips; a null extras map or a non-string
            // value throws and is caught below.
            String intentUrl = (String) miPushMessage.getExtra().get("intent_uri");
            if (!TextUtils.isEmpty(intentUrl)) {
                //从url匹配这段数据来判断当前是每日精选
                int pushTypeIndex = intentUrl.indexOf("push_type=editors-pick-daily");
                // Example: in a/b/abc123/?push_type=editors-pick-daily, the last '/' before
                // push_type is the one after abc123, the '/' before that precedes it, and the text
                // between them is abc123. When no '/' precedes push_type, substring gets -1 and
                // throws, which is caught below.
                if (pushTypeIndex != -1) {
                    //取得文章id并统计
                    String startSymbol = "/";
                    //先匹配 push_type 前最近的 '/' , 也就是文章id的右侧
                    int noteIdPostion = intentUrl.lastIndexOf(startSymbol, pushTypeIndex);
                    //再取得文章id的左侧 '/'
                    int notePrefixPosition = intentUrl.lastIndexOf(startSymbol, noteIdPostion - 1);
                    //简单截取文章id
                    String noteId = intentUrl.substring(notePrefixPosition + 1, noteIdPostion);
                    // The event label is the note id plus an underscore, for example abc123_.
                    AnalyticsUtils.onEvent(context, "daily_push_received", noteId + "_");
                }
            }
        } catch (Exception e) {
            // Parse failures never reach the caller; the stack trace is logged only when
            // Logger.isDebug() is true.
            if (Logger.isDebug()){
                Logger.debug(this, ExceptionUtils.getStackTraceString(e));
            }
        }
        if (Logger.isDebug()) Logger.debug(this, "onNotificationMessageArrived : " + miPushMessage.toString());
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

        // A missing argument becomes null; for a register command the first argument is the
        // registration id that gets logged and uploaded.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        Logger.error(this, "regId = " + cmdArg1 + " arg2 = " + cmdArg2);

        // Result code 0 marks success, and only then is the id uploaded under the mipush channel
        // name and the alias bound. The alias comes from the user id turned into a string by
        // concatenation, and null is passed as setAlias's third argument.
        if ("register".equals(command)) {
            //判断注册是否成功
            if (message.getResultCode() == 0) {
                Logger.error(this, "XIAO MI push 注册成功 : " + cmdArg1);
                //确定服务端存储该token
                PushApi.uploadPushToken(cmdArg1, PushApi.PushChannel.mipush.name(), context);
                //绑定别名
                MiPushClient.setAlias(context.getApplicationContext(), PushAliasHelper.toAlias(AccountUtils.getUserId(JSMainApplication.getInstance()) + ""), null);
            } else {
                Logger.error(this, "注册失败");
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // Unlike the register callback, this one does not call super first; it logs the command
        // and its first two arguments.
        String command = message.getCommand();
        Logger.info(this, "onCommandResult : " + command + " message = " + message.toString());

        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        Logger.error(this, "arg1 = " + cmdArg1 + " arg2 = " + cmdArg2);

        // Command names are compared as exact strings, and any command not listed is logged as
        // unmatched.
        if ("set-alias".equals(command)) {
            //判断绑定别名是否成功
            if (message.getResultCode() == 0) {
            } else {
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                //取消绑定成功
            } else {
            }
        } else if ("subscribe-topic".equals(command)) {

            if (message.getResultCode() != 0 && TOPIC_PICKED.equals(cmdArg1)) {
            }
        } else if ("unsubscibe-topic".equals(command)) {

            if (message.getResultCode() != 0 && TOPIC_PICKED.equals(cmdArg1)) {
            }
        } else if ("accept-time".equals(command)) {
            //接收消息时限
            if (message.getResultCode() == 0) {

            } else {

            }
        } else {
            Logger.error(this, "没匹配到command");
        }
    }
}
