/*
 * Turns push payloads into system notifications and routes taps on them back into the app.
 * handleGetuiOrHuaweiPassThroughData parses the JSON and decides by message type whether to post.
 * displayNotification picks a channel builder, may load a remote large icon, and ends in notify,
 * which attaches a tap intent to NotificationEmptyActivity carrying the raw JSON. When that
 * activity calls startInternalActivity, the JSON is parsed again and sent to the matching screen
 * or URL. Arrival and click are reported by push_id, and one shared instance lives in the
 * companion.
 */
package com.sybevik.jianshu.ui.push

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.sybevik.jianshu.activity.ChatMessagesActivity
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.notification.HarukiNotificationCompat
import com.sybevik.jianshu.common.util.AppPreferences
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.http.models.notification.NotificationTypes
import com.sybevik.jianshu.core.http.models.notification.PushMessageModel
import com.sybevik.jianshu.core.user.AppLifecycleTracker
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.ui.messages.InteractiveMessageActivity
import com.sybevik.jianshu.ui.messages.submission.SubmissionDetailActivity
import com.sybevik.jianshu.ui.user.collection.CollectionActivity
import com.obrovan.haruki.R
import com.obrovan.jshulib.rxbus.events.EmptyEventD
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.HandpickPushTracker
import com.obrovan.wireless.tracker.QianEventReporter.QianEventBuilder as PushEventBuilder
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.callback.ResultCallback
import jianshu.foundation.event.EventBus
import jianshu.foundation.util.GsonUtil
import jianshu.foundation.util.ImageUrlUtil
import jianshu.foundation.util.ParseUtil
import jianshu.foundation.util.RandomUtil
import org.json.JSONException

/**
 * Built only through the companion's instance field. mNotificationType is set to the type of each
 * pass-through message handled.
 */
class NotificationManager private constructor() {

    // 推送（类型、做什么）
    var mNotificationType = -1

    // title
    var mTitle: String? = null

    private fun createNotificationBuilder(context: Context, notificationType: Int): NotificationCompat.Builder {
        val channelName: String
        val channelId: String
        // Only type 3 gets the pick_note channel. Every other type, including -1 or unknown
        // values, shares the interaction channel.
        when (notificationType) {
            // 简书精选推送
            3 -> {
                channelName = context.getString(R.string.jianshu_pick_note)
                channelId = "pick_note"
            }
            else -> {
                channelName = context.getString(R.string.interactive_message)
                channelId = "interaction"
            }
        }
        return HarukiNotificationCompat().createNotification(context, channelId, channelName)
    }

    /**
     * 加载大图标
     */
    private fun generateLargeIcon(context: Context, imageUrl: String, callback: ResultCallback<Bitmap>) {
        // Requests a 72x72 variant of the URL and passes the app logo as both the placeholder and
        // the error image. The result comes back through the callback that displayNotification
        // supplies.
        ImageLoader.loadBitmapWithSizeAndCallback(context, ImageUrlUtil.fittedImageUrl(imageUrl, 72, 72),
                com.sybevik.jianshu.R.drawable.app_logo_with_white_corner, com.sybevik.jianshu.R.drawable.app_logo_with_white_corner,
                callback)
    }

    /**
     * 请求系统来显示通知
     */
    private fun notify(builder: NotificationCompat.Builder, largeIcon: Bitmap,
            context: Context, manager: NotificationManagerCompat, pushString: String,
            pushMessageModel: PushMessageModel?) {
        builder.setLargeIcon(largeIcon)
        builder.setSmallIcon(DeviceUiUtils.getNotificationIcon())

        //推送内容:收到推送信息时，通知上的跑马灯效果（只在通知出现时调用，旋即消失）。
        /**
         * 收到通知时在状态栏显示的提示文字
         */
        builder.setTicker(pushMessageModel?.baseData?.title)
        /**
         * 通知显示的标题
         */
        builder.setContentTitle(pushMessageModel?.baseData?.title)
        /**
         * 通知显示的内容
         */
        builder.setContentText(pushMessageModel?.baseData?.message)
        builder.setWhen(System.currentTimeMillis())
        /**
         * 通知的样式，可理解为大视图模式
         */
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(pushMessageModel?.baseData?.message))
        /**
         * 设置自动消失（一般为：在点击通知时，点击完毕则会自动消失）
         */
        builder.setAutoCancel(true)
        /**
         * 通知的优先级：用于设定在5.0以上中弹窗提示用户的分级（一般用于加强通知提示）
         */
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
        /**
         * 通知的默认效果
         */
        NotificationHelper.applyNotificationDefaults(context, builder)
        // The random value serves as both the PendingIntent request code and the notification id.
        // PendingIntents match on request code plus intent, and extras are ignored in that match.
        // A fresh code therefore keeps FLAG_UPDATE_CURRENT from overwriting the KEY_DATA of
        // notifications still shown, and a fresh id keeps manager.notify from replacing them.
        val requestCode = RandomUtil.randomInt(10000)
        /**
         * 点击通知后启动的界面
         */
        val notificationIntent = Intent(context,
                NotificationEmptyActivity::class.java)
        // NotificationEmptyActivity reads this key first on devices that are neither Meizu nor
        // MIUI, so the full original JSON travels with the tap, not the parsed model.
        notificationIntent.putExtra("KEY_DATA", pushString)
        // Both PushAutoTrackHelper calls receive the same context, request code, intent and flag
        // as getActivity: one before it, and one with its result.
        PushAutoTrackHelper.hookIntentGetActivity(context, requestCode,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val pendingIntent = PendingIntent.getActivity(context, requestCode,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, requestCode, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT)

        builder.setContentIntent(pendingIntent)
        /**
         * 显示push内容
         */
        manager.notify(requestCode, builder.build())
        Log.e("GTIntentService", "notify requestCode = $requestCode")
    }

    /**
     * 显示push信息到通知栏
     */
    fun displayNotification(context: Context, notificationType: Int, pushMessageModel: PushMessageModel, pushString: String) {
        Log.e("GTIntentService", "displayNotification...")
        val manager = NotificationManagerCompat.from(context)
        val builder = createNotificationBuilder(context, notificationType)

        /**
         * 图标（默认使用这张图标）
         */
        val largeIcon = BitmapFactory.decodeResource(context.resources, com.sybevik.jianshu.R.drawable.app_logo_with_white_corner)
        // Types 3, 19, 20 and 25 carry an image URL in their payload, and all other types post at
        // once. The bundled logo decoded above also serves as the fallback icon on every other
        // path.
        if (notificationType != 3 &&
                notificationType != 19 &&
                notificationType != 20 &&
                notificationType != 25
        ) {
            // (2)没有大图标的提示
            notify(builder, largeIcon, context, manager, pushString, pushMessageModel)
        } else {
            // (3)重新设置图标
            var iconUrl: String? = null
            /**
             * 图标url加载（重新加载推送的图标）
             */
            when (notificationType) {
                /**
                 * 简书精选推送
                 */
                3 -> iconUrl = pushMessageModel.handpickNoteData?.image_url
                /**
                 * 内容更新的文章图片
                 */
                20, 19 -> iconUrl = pushMessageModel.updateData?.note?.list_image
                /**
                 * 专题更新的图片
                 */
                25 -> iconUrl = pushMessageModel.collectionData?.list_image
                else -> {
                }
            }

            // 通知构造 && 图片加载 && 请求系统显示通知
            if (!TextUtils.isEmpty(iconUrl)) {
                // Posting waits for the image request. A null bitmap on success and any failure
                // both fall back to the bundled logo, so the notification is posted in every
                // outcome, but only once the callback fires.
                generateLargeIcon(context, iconUrl!!, object : ResultCallback<Bitmap> {
                    override fun success(bitmap: Bitmap?) {
                        notify(builder, bitmap ?: largeIcon, context, manager, pushString, pushMessageModel)
                    }

                    override fun fail(failedBitmap: Bitmap?) {
                        notify(builder, largeIcon, context, manager, pushString, pushMessageModel)
                    }
                })
            } else {
                // Reached when the payload has no URL for its type, either because the sub-object
                // is missing or because the string is empty.
                notify(builder, largeIcon, context, manager, pushString, pushMessageModel)
            }
        }
    }

    /**
     * 处理个推和华为透传通道接收的数据
     */
    fun handleGetuiOrHuaweiPassThroughData(context: Context, pushString: String) {
        Log.e("GTIntentService", "handleGetuiOrHuaweiPassThroughData...")
        // (1)构造推送数据
        val pushMessageModel: PushMessageModel?
        try {
            // A JSONException stops all handling: the error goes to BusinessBus, and neither a
            // notification nor a receipt is produced.
            pushMessageModel = GsonUtil.fromJson4<PushMessageModel>(pushString, PushMessageModel::class.java)
        } catch (e: JSONException) {
            e.printStackTrace()
            BusinessBus.post(null, "mainApps/postException2Bugly", e)
            return
        }

        // A null model skips everything, including the receipt report.
        if (pushMessageModel != null) {
            mNotificationType = pushMessageModel.type
            // Content updates, handpicked notes and H5 pushes always post a notification, and
            // handpick also logs two tracking events.
            if (pushMessageModel.isCollectionUpdate || pushMessageModel.isArticleUpdate) {
                //关注专题 + 关注用户 ----> 作品更新
                displayNotification(context, pushMessageModel.type, pushMessageModel, pushString)
            } else if (pushMessageModel.isHandpick) {
                //精选推送
                displayNotification(context, pushMessageModel.type, pushMessageModel, pushString)
                EventTracker.trackEventAndLog(context, "received_picked_note_push")
                EventTracker.trackEventAndLog(context, "daily_push_received")
            } else if (pushMessageModel.isH5) {
                displayNotification(context, pushMessageModel.type, pushMessageModel, pushString)
            } else {
                // (2)如果是应用未激活（APP非激活时即未在前台的情况下）
                val tracker = AppLifecycleTracker.getInstance()
                // Other types reach the tray only when no activity is resumed, while EmptyEventD
                // is posted either way.
                val active = tracker.isAnyActivityResumed
                if (!active) {
                    displayNotification(context, pushMessageModel.type, pushMessageModel, pushString)
                }
                EventBus.getInstance().post(EmptyEventD())
            }

            // (3)个推通道时，上报推送到达客户端
            val pushChannel = AppPreferences.getPushChannel()
            // The RECEIVED report goes out only when the stored channel equals getui. It is sent
            // for every parsed type, whether or not a notification was shown.
            if (!TextUtils.isEmpty(pushChannel) && TextUtils.equals(pushChannel, "getui")) {
                PushEventBuilder.logPush(pushMessageModel.push_id, "RECEIVED").send()
            }
        }
    }

    companion object {

        const val NOTIFICATION_NEW_DATA = 1000

        /**
         * 解析Push数据
         */
        fun parsePushData(pushString: String?): PushMessageModel? {
            var pushMessageModel: PushMessageModel? = null
            try {
                // Unlike handleGetuiOrHuaweiPassThroughData, this catches every Exception. A
                // failure is reported and yields null, which startInternalActivity treats as
                // nothing to open.
                pushMessageModel = GsonUtil.fromJson4<PushMessageModel>(pushString, PushMessageModel::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                BusinessBus.post(null, "mainApps/postException2Bugly", e)
            }

            return pushMessageModel
        }

        /**
         * 启动推送数据对应的内部Activity页面
         */
        fun startInternalActivity(context: Context, pushString: String?) {
            // Re-parses the raw JSON carried by the tap, and nothing is opened or logged when the
            // result is null.
            val pushMessageModel = parsePushData(pushString) ?: return

            var data: UserRB?
            var id: Long?
            if (pushMessageModel.isComment || pushMessageModel.isLike ||
                    pushMessageModel.isFollow || pushMessageModel.isDeal || pushMessageModel.isGroupReport) {
                InteractiveMessageActivity.startFromNotification(context as Activity, NotificationTypes.toTypes(pushMessageModel))
            } else if (pushMessageModel.isChatMessage) {
                // A chat push without chat or user data still opens the chat screen, with a null
                // user.
                data = null
                val chatMessageNotificationData = pushMessageModel.chatMessageData
                if (chatMessageNotificationData != null) {
                    val bean = chatMessageNotificationData.chat
                    if (bean != null) {
                        data = bean.user
                    }
                }
                ChatMessagesActivity.startChat(context, data)
            } else if (pushMessageModel.isContribute) {
                val updateData = pushMessageModel.updateData
                // Missing submission data becomes collection id -1 and an empty title instead of
                // aborting the open.
                val collectionId = updateData?.submission?.collection_id ?: -1L
                val title = pushMessageModel.updateData?.submission?.collection_title ?: ""
                SubmissionDetailActivity.start(context, collectionId, title, 1)
            } else if (pushMessageModel.isArticleUpdate) {
                id = null
                val updateData = pushMessageModel.updateData
                if (updateData != null) {
                    val note = updateData.note
                    if (note != null) {
                        id = note.id
                    }
                }
                // The note id may still be null here; ParseUtil.longToString converts it before
                // the bus call.
                BusinessBus.post(context, "article/callArticleDetailActivity", ParseUtil.longToString(id), "关注的【作者】或【文集】有文章更新")
            } else if (pushMessageModel.isCollectionUpdate) {
                val activity = context as Activity
                var collectionId: String? = null
                val collectionData = pushMessageModel.collectionData
                if (collectionData != null) {
                    val bean = collectionData.collection
                    if (bean != null) {
                        collectionId = bean.id.toString()
                    }
                }
                // collectionId stays null when the payload lacks collection data and is passed on
                // as null.
                CollectionActivity.startWithId(activity, collectionId)
            } else if (pushMessageModel.isHandpick) {
                val handpickData = pushMessageModel.handpickNoteData
                if (handpickData != null) {
                    UrlRouter.openUrl(context, handpickData.url)
                    // The click tracker runs only for Note targets, with target_id passed as a
                    // string. daily_push_open is logged whenever handpick data is present, and
                    // nothing happens at all when it is null.
                    if (handpickData.target_type == "Note") {
                        HandpickPushTracker.onHandpickPushClick(pushMessageModel, handpickData.target_id.toString())
                    }
                    EventTracker.trackEventAndLog(context, "daily_push_open")
                }
            } else if (pushMessageModel.isOtherNotification) {
                UrlRouter.openUrl(context, ApiUrls.othersNotifications)
            } else if (pushMessageModel.isJIANSHUDiamond) {
                UrlRouter.openUrl(context, pushMessageModel.baseData?.url)
            } else {
                // Any type not matched above opens baseData.url with a trace message that names
                // the push as its source.
                val traceMsg = TraceEventMessage()
                traceMsg.url = pushMessageModel.baseData?.url
                traceMsg.source = "推送"
                UrlRouter.openUrlWithTraceMessage(context, pushMessageModel.baseData?.url, traceMsg)
            }

            /**
             * 统计Push在被点击后的回馈
             */
            if (!TextUtils.isEmpty(pushMessageModel.push_id)) {
                // Runs after every branch, so each tap with a non-empty push_id is reported as
                // CLICKED.
                PushEventBuilder.logPush(pushMessageModel.push_id, "CLICKED").send()
            }
        }

        /**
         * Created eagerly with the companion, so all callers share this one object and its
         * mNotificationType.
         */
        val instance = NotificationManager()
    }
}
