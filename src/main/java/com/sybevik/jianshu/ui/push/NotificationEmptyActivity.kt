/*
 * Acts as an invisible hop between a notification tap and the real screen. onCreate picks where
 * the push payload comes from, based on the ROM and the extras present, hands it to
 * startTargetActivity, and then finishes right away. A non-empty payload goes straight to
 * NotificationManager.startInternalActivity when the app is active, or through the splash screen
 * when it is not. An empty payload opens the main screen, and every path logs a click tagged with
 * the channel.
 */
package com.sybevik.jianshu.ui.push

import android.os.Bundle
import android.util.Log
import com.sybevik.jianshu.MainActivity
import com.sybevik.jianshu.appstate.StateFlag
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.ui.push.xiaomi.XiaoMiMessageParser
import com.sybevik.jianshu.ui.splash.SplashScreenActivity
import com.obrovan.wireless.tracker.event.EventUploader
import com.obrovan.wireless.tracker.event.BroadcastActions as LogEventKeys
import com.meizu.cloud.pushsdk.util.MzSystemUtils
import jianshu.foundation.util.DeviceRomUtil

class NotificationEmptyActivity : BaseJianShuActivity() {

    companion object {

        const val PUSH_KEY_DATA = "data"
    }

    /**
     * 获取个推/华为透传数据(KEY_DATA参数)
     */
    private val getuiAndHuaweiPushData: String?
        get() {
            // KEY_DATA is the extra under which NotificationManager.notify stores the raw push
            // JSON. Extras are null-checked first because containsKey needs a non-null bundle
            // before the !! dereference.
            if (intent.extras != null && intent.extras!!.containsKey("KEY_DATA")) {
                return intent.getStringExtra("KEY_DATA")
            }
            return null
        }

    /**
     * 获取通道来源
     */
    private val pushChannel: String
        get() {
            // Starts at the Getui key and is replaced by the first ROM check that matches, in the
            // order EMUI, OPPO, Meizu, MIUI. A device that matches none of them reports the Getui
            // value.
            var channel = LogEventKeys.GETUI_PUSH_NOTIFICATION_MSG_CLICK
            if (DeviceRomUtil.HuaweiRom.isEmui()) {
                // 华为
                channel = LogEventKeys.HUAWEI_PUSH_NOTIFICATION_MSG_CLICK
            } else if (DeviceRomUtil.OppoRom.isOppo()) {
                // oppo
                channel = LogEventKeys.GETUI_PUSH_OPPO_CHANNEL_MSG_CLICK
            } else if (MzSystemUtils.isMeizu(this)) {
                // 魅族推送
                channel = LogEventKeys.MEIZU_PUSH_NOTIFICATION_MSG_CLICK
            } else if (DeviceRomUtil.MiuiRom.isMiui()) {
                // 小米
                channel = LogEventKeys.XIAOMI_PUSH_NOTIFICATION_MSG_CLICK
            }
            return channel
        }

    /**
     * 获取data参数中的推送数据
     */
    private val pushData: String?
        get() {
            if (intent.extras != null && intent.extras!!.containsKey(PUSH_KEY_DATA)) {
                return intent.getStringExtra(PUSH_KEY_DATA)
            }
            return null
        }

    private fun startTargetActivity(notificationType: String) {
        val pushData = pushData
        startTargetActivity(pushData, notificationType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("jason", "NotificationEmptyActivity onCreate")
        // Meizu is tested before MIUI, so a device that passes both checks takes the Meizu branch.
        // The branch order decides which extra is read and which channel is logged.
        if (MzSystemUtils.isMeizu(this)) {
            // 魅族推送
            startTargetActivity(LogEventKeys.MEIZU_PUSH_NOTIFICATION_MSG_CLICK)
        } else if (DeviceRomUtil.MiuiRom.isMiui()) {
            // 小米推送，从Intent中解析数据
            startTargetActivity(XiaoMiMessageParser.extractContent(intent),
                    LogEventKeys.XIAOMI_PUSH_NOTIFICATION_MSG_CLICK)
        } else {
            val getuiAndHuaweiPushData = getuiAndHuaweiPushData
            // An empty KEY_DATA string counts as missing, so the data extra is tried instead,
            // labelled with the channel derived from the ROM.
            if (getuiAndHuaweiPushData != null && getuiAndHuaweiPushData.isNotEmpty()) {
                // 个推和华为透传数据
                startTargetActivity(getuiAndHuaweiPushData,
                        LogEventKeys.GETUI_PUSH_NOTIFICATION_MSG_CLICK)
            } else {
                // 没有取到值，从data参数取推送数据
                startTargetActivity(pushChannel)
            }
        }
        finish()
    }

    private fun startTargetActivity(pushData: String?, notificationType: String) {
        Log.e("JASON", "push data = $pushData")
        if (pushData != null && pushData.isNotEmpty()) {
            // 当应用被杀时，先启动启动页
            val stateFlag = StateFlag.getInstance()
            // When the app is active, the target screen opens directly with this activity as its
            // Context. Otherwise SplashScreenActivity receives the payload and runs the start-up
            // flow first.
            if (stateFlag.isActive) {
                // 应用未被杀时，按正常方式打开对应的Activity
                NotificationManager.startInternalActivity(this, pushData)
                // 埋点-推送从后台打开App
                EventUploader.getInstance().logKey(LogEventKeys.PUSH_OPEN_APP_FROM_BG)
            } else {
                // 应用被杀情况下，按启动流程打开对应Activity
                SplashScreenActivity.start(this, pushData)
                EventUploader.getInstance().logKey(LogEventKeys.PUSH_OPEN_APP_FROM_NORMAL)
            }
        } else {
            // With no payload to route, only the main screen opens, but the click event below is
            // still logged.
            MainActivity.start(this)
        }
        // 上传通知条点击事件
        EventUploader.getInstance().logKeyValue(LogEventKeys.NOTIFICATION_BAR_MSG_CLICKED, notificationType)
    }
}
