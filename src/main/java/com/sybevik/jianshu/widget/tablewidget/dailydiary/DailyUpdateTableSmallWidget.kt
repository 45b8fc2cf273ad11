/*
 * Home-screen app widget that shows a random background, today's date and a status text for the
 * user's daily-update participation. onUpdate fills one shared RemoteViews with the background,
 * the date and a click PendingIntent that broadcasts back to this provider with the jump extra,
 * then starts a status refresh and applies the views to each id. onReceive handles that broadcast:
 * it refreshes the status and, for the jump extra, opens the daily page through
 * DailyUpdateTableWidgetManager. The status refresh first checks login and then calls the daily
 * activity status API. Each resulting text reaches every instance through a partial update, which
 * leaves the other fields untouched.
 */
package com.sybevik.jianshu.widget.tablewidget.dailydiary

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RemoteViews

import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.DailyActivityStatusModel
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.haruki.R
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.util.TimeUtils

import java.util.Calendar

import jianshu.foundation.util.WeekUtil

/**
 * 每日日更Small 小组件
 */

class DailyUpdateTableSmallWidget : AppWidgetProvider() {

    companion object {
        const val ACTION_DAILY_UPDATE_ACTION = "com.sybevik.jianshu.widget.tablewidget.small.daily.diary.action"

        /**
         * These are the values of the INTENT_EXTRAS_ACTION extra; onReceive reads a missing extra
         * as 0, which matches neither value and is ignored.
         */
        const val ACTION_WIDGET_ACTION_UPDATE_INFO: Int = 1001
        const val ACTION_WIDGET_ACTION_UPDATE_JUMP: Int = 1002
        const val DAILY_STATUS_UNLOGIN = "请先登录哦"
        const val DAILY_STATUS_NOJOIN = "还没有参加日更"
        const val DAILY_STATUS_ACCOMPLISHED = "今天\n日更完成啦"
        const val DAILY_STATUS_PROCESSING = "今天\n还没日更哦"
        const val DAILY_STATUS_ERROR = "今天\n状态待更新"

        /**
         * 区分广播对应的是哪个事件
         */
        const val INTENT_EXTRAS_ACTION = "DAILY_WIDGET_DATA_ACTION"
    }

    /**
     * Created lazily by checkRemoteViews and reused by every call on this provider instance, so
     * values set for one widget id carry over into the next.
     */
    private var mRemoteViews: RemoteViews? = null
    /**
     * Captured at construction; only its year is read, for the weekday lookup.
     */
    private val mCalendar = Calendar.getInstance()
    private val mBackDrawableRes = mutableListOf<Int>(
        R.drawable.shape_widget_daily_update_small_type_1,
        R.drawable.shape_widget_daily_update_small_type_2,
        R.drawable.shape_widget_daily_update_small_type_3,
        R.drawable.shape_widget_daily_update_small_type_4
    )


    /**
     * 检查RemoteViews
     */
    private fun checkRemoteViews(context: Context): RemoteViews {
        if (mRemoteViews == null) {
            mRemoteViews = RemoteViews(context.packageName, R.layout.widget_daily_update_small)
        }
        return mRemoteViews!!
    }

    /**
     * Pushes only the status text to every instance, keeping each one's background, date and click.
     */
    private fun pushStatusText(context: Context, text: String) {
        // A fresh view set that holds just the status text, so the partial update changes no other
        // view.
        val views = RemoteViews(context.packageName, R.layout.widget_daily_update_small)
        views.setTextViewText(R.id.tv_small_update_status, text)
        val manager = AppWidgetManager.getInstance(context)
        // Targets all ids of this provider's component, not only the id being updated.
        manager.partiallyUpdateAppWidget(
            manager.getAppWidgetIds(ComponentName(context, DailyUpdateTableSmallWidget::class.java)), views
        )
    }

    /**
     * 获取背景的图片资源ID
     */
    fun getBackDrawableRes() = mBackDrawableRes.shuffled().take(1)[0]

    /**
     * 获取 当前日期的描述文字
     * 比如 08.16 周四
     */
    fun getCurrentDate(): String{
        val tempDate = TimeUtils.formatTime(System.currentTimeMillis(),"MM.dd")
        return "$tempDate ${WeekUtil.getWeekDay(mCalendar.get(Calendar.YEAR), Pair("MM.dd", tempDate))}"
    }

    /**
     * 更新日更的状态信息
     */
    private fun updateDailyActivityStatus(context: Context){
        val remoteViews = checkRemoteViews(context) ?: return


        // When the user is logged out, writes the logged-out text into the cached views and pushes
        // it to every instance; in all cases it then returns the login state.
        fun isLoginStatus() : Boolean{
            if (!LoginChecker.isLoggedIn()) {
                remoteViews.setTextViewText(R.id.tv_small_update_status, DAILY_STATUS_UNLOGIN)
                // 更新UI
                pushStatusText(context, DAILY_STATUS_UNLOGIN)
            }
            return LoginChecker.isLoggedIn()
        }

        // No request is made while the user is logged out.
        if (!isLoginStatus()) return

        val service: JianshuApiService = HttpClientManager.getDefaultRetrofit().create(JianshuApiService::class.java)
        // 状态
        service.dailyActivityStatus
            .compose(HttpClientManager.wrapResponse())
            .subscribe(object : BaseResponseObserver<DailyActivityStatusModel?>() {
                // A null model counts as not joined and not finished, so it shows the not-joined
                // text.
                override fun onSuccess(model: DailyActivityStatusModel?) {
                    remoteViews.setTextViewText(R.id.tv_small_update_status, getNotJoinStatusText(model?.joined ?: false, model?.today_finished ?: false))

                    // 更新UI
                    pushStatusText(context, getNotJoinStatusText(model?.joined ?: false, model?.today_finished ?: false))
                }

                // Any failure shows the pending-status text on all instances, after the base
                // observer has done its own handling.
                override fun onError(errorCode: Int, errorMsg: String?, errorList: List<com.sybevik.jianshu.core.http.error.Error?>?) {
                    super.onError(errorCode, errorMsg, errorList)
                    remoteViews.setTextViewText(R.id.tv_small_update_status, DAILY_STATUS_ERROR)
                    // 更新UI
                    pushStatusText(context, DAILY_STATUS_ERROR)
                }
            })

    }

    /**
     * 根据 日更的参与和完成状态显示具体的提示文字
     */
    fun getNotJoinStatusText(isJoined : Boolean, isFinished : Boolean) : String{
        // Not joined gives the not-joined text whatever isFinished is. Joined gives the
        // accomplished text when finished; for example, (true, false) gives the still-to-do text.
        if (isJoined) {
            return if (isFinished){
                DAILY_STATUS_ACCOMPLISHED
            }else{
                DAILY_STATUS_PROCESSING
            }
        }else{
            return DAILY_STATUS_NOJOIN
        }
    }

    /**
     * 处理小组件发出的广播：更新信息，或更新信息并跳转日更页
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // The base class first dispatches the standard widget broadcasts to onUpdate and the other
        // callbacks; only after that is the custom action checked.
        super.onReceive(context, intent)
        when(intent?.action){
            ACTION_DAILY_UPDATE_ACTION ->{
                context?.let{
                    when (intent.getIntExtra(INTENT_EXTRAS_ACTION, 0)) {
                        ACTION_WIDGET_ACTION_UPDATE_INFO ->{
                            // 异步更新信息
                            updateDailyActivityStatus(context)
                        }

                        ACTION_WIDGET_ACTION_UPDATE_JUMP -> {
                            // 更新日更状态和跳转日更首页
                            updateDailyActivityStatus(context)
                            // The daily page opens right after the status request starts, without
                            // waiting for its result.
                            DailyUpdateTableWidgetManager.jumpToDailyDiaryPage(context, "日更小组件")
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新每个小组件实例
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Each id reuses the shared views, so each pass draws a new random background and date
        // over the previous ones.
        for (id in appWidgetIds) {
            checkRemoteViews(context)
            mRemoteViews?.apply {
                // 更新背景
                setImageViewResource(R.id.tv_background, getBackDrawableRes())
                // 更新日期
                setTextViewText(R.id.tv_small_date, getCurrentDate())
            }
            mRemoteViews?.run {
                val intent = Intent(ACTION_DAILY_UPDATE_ACTION)
                // The explicit component makes the broadcast reach this provider, where onReceive
                // treats it as a jump.
                intent.component = ComponentName(context, DailyUpdateTableSmallWidget::class.java)
                intent.putExtra(INTENT_EXTRAS_ACTION, ACTION_WIDGET_ACTION_UPDATE_JUMP)
                PushAutoTrackHelper.hookIntentGetBroadcast(context, R.id.rl_small_bg_root, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                // The request code and flag are the same for every id, so all instances share one
                // PendingIntent whose extras are refreshed on each pass; the PushAutoTrackHelper
                // calls surround its creation.
                val pendingIntent = PendingIntent.getBroadcast(context, R.id.rl_small_bg_root, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, R.id.rl_small_bg_root, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                setOnClickPendingIntent(R.id.rl_small_bg_root, pendingIntent)
            }
            // Runs once per id, so n widgets start n status requests, and each request pushes its
            // result to all instances. A logged-out text is already in the cached views before the
            // next line applies them.
            updateDailyActivityStatus(context)
            appWidgetManager.updateAppWidget(id, mRemoteViews)
        }
    }

    /**
     * 当实例化第一个小组件时会被调用
     */
    override fun onEnabled(context: Context) {
    }

    /**
     * 当删除了所有的实例之后会回调
     */
    override fun onDisabled(context: Context) {
    }

    /**
     * 每次改变窗体大小的时候会被调用
     */
    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    /**
     * 每当删除一个小组件实例时就会被调用
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
    }
}
