/*
 * Receives the Meizu push SDK's callbacks and, for most of them, only writes a log line under TAG,
 * in some cases after handing the call to the superclass. Two callbacks do more. A clicked
 * notification is reported to the analytics helper before the superclass handles it. A successful
 * registration status uploads the push id through HarukiPushManager. The callbacks share no state,
 * so the SDK may deliver them in any order.
 */
package com.sybevik.jianshu.ui.push.meizu

import android.content.Context
import android.content.Intent

import com.sybevik.jianshu.ui.push.HarukiPushManager
import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper

import jianshu.foundation.util.LogUtil

class MeizuPushMsgReceiver : MzPushMessageReceiver() {

    companion object {
        /**
         * Every log line in this receiver uses this tag, so filtering on it shows the whole Meizu
         * push flow.
         */
        private const val TAG = "MeizuPushManager"
    }

    /**
     * 透传消息监听
     */
    override fun onMessage(context: Context?, message: String?) {
        // The superclass handles the pass-through message first; the log line is written only
        // after it returns.
        super.onMessage(context, message)
        LogUtil.logInfo(TAG, "onMessage:$message")
    }

    /**
     * 通知栏消息监听
     */
    override fun onNotificationArrived(context: Context?, message: MzPushMessage?) {
        super.onNotificationArrived(context, message)
        LogUtil.logInfo(TAG, "onNotificationArrived")
    }

    /**
     * 通知栏点击监听
     */
    override fun onNotificationClicked(context: Context?, message: MzPushMessage?) {
        // Analytics is reported only when both arguments are present. It gets the custom content
        // string, the title and the content, with null as the last argument.
        if (context != null && message != null) {
            PushAutoTrackHelper.trackMeizuAppOpenNotification(message.selfDefineContentString, message.title, message.content, null)
        }
        // The superclass runs whether or not the click was tracked, so a null message still
        // reaches it.
        super.onNotificationClicked(context, message)
        LogUtil.logInfo(TAG, "onNotificationClicked  message = $message")
    }

    override fun onNotifyMessageArrived(context: Context?, message: String?) {
        super.onNotifyMessageArrived(context, message)
        LogUtil.logInfo(TAG, "onNotifyMessageArrived")
    }

    /**
     * Only logs the notification-message switch flag and does not call the superclass. A null
     * status logs "null".
     */
    override fun onPushStatus(context: Context?, pushSwitchStatus: PushSwitchStatus?) {
        LogUtil.logInfo(TAG, "pushSwitchStatus:${pushSwitchStatus?.isSwitchNotificationMessage}")
    }

    /**
     * The id is only logged here; nothing is uploaded from this callback.
     */
    override fun onRegister(context: Context?, pushId: String?) {
        LogUtil.logInfo(TAG, "meizu pushId-:$pushId")
    }

    override fun onRegisterStatus(context: Context?, registerStatus: RegisterStatus?) {
        LogUtil.logInfo(TAG, "meizu pushID:${registerStatus?.pushId}")
        // The token is uploaded here, not in onRegister, tagged with the meizupush channel name. A
        // null status or a non-success code uploads nothing.
        if (registerStatus == null || registerStatus.code != BasicPushStatus.SUCCESS_CODE) return
        // The push id and the channel name are both taken from the same successful status, so the
        // uploaded token always matches the logged id.
        HarukiPushManager.uploadPushToken(registerStatus.pushId, HarukiPushManager.CHANNEL.meizupush.name, context)
    }

    override fun onSubAliasStatus(context: Context?, subAliasStatus: SubAliasStatus?) {
        LogUtil.logInfo(TAG, "subAliasStatus:${subAliasStatus?.alias}")
    }

    override fun onSubTagsStatus(context: Context?, subTagsStatus: SubTagsStatus?) {
        LogUtil.logInfo(TAG, "subTagsStatus:$subTagsStatus")
    }

    override fun onUnRegister(context: Context?, success: Boolean) {
        LogUtil.logInfo(TAG, "onUnRegister success:$success")
    }

    override fun onUnRegisterStatus(context: Context?, unRegisterStatus: UnRegisterStatus?) {
        // A null status logs "null" through the safe call rather than failing.
        LogUtil.logInfo(TAG, "unRegisterStatus:${unRegisterStatus?.isUnRegisterSuccess}")
    }

    override fun onMessage(context: Context?, message: String?, platformExtra: String?) {
        super.onMessage(context, message, platformExtra)
        LogUtil.logInfo(TAG, "onMessage:$message")
    }

    /**
     * This overload logs the intent's data URI. It logs "null" when the intent or its data is
     * missing.
     */
    override fun onMessage(context: Context?, intent: Intent?) {
        super.onMessage(context, intent)
        LogUtil.logInfo(TAG, "onMessage:${intent?.data}")
    }
}
