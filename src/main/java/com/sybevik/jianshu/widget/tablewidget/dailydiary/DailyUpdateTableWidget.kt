/*
 * An app widget that shows today's date, a random background, a day count and a status line with
 * an emoji, filled in from a network call when the user is logged in. Every method draws and
 * changes one cached RemoteViews through checkRemoteViews. onUpdate sets the static parts and
 * attaches two click broadcasts aimed back at this provider, and onReceive routes those back into
 * updateDailyActivityStatus. That method and its async callbacks change the cached views and then
 * call switchStatusRoot, which pushes them to every instance of this provider. The view changes
 * must come before that push so it carries them.
 */
package com.sybevik.jianshu.widget.tablewidget.dailydiary

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.DailyActivityStatusModel
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.haruki.R
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.util.TimeUtils
import java.util.Calendar
import jianshu.foundation.util.WeekUtil

class DailyUpdateTableWidget : AppWidgetProvider() {

    /**
     * Lazily filled by checkRemoteViews and shared by every method, so each setter adds to one
     * accumulating set of view changes that later updates resend.
     */
    private var mRemoteViews: RemoteViews? = null
    /**
     * Captured when the provider object is created; getCurrentDate reads only its YEAR field.
     */
    private val mCalendar = Calendar.getInstance()
    /**
     * getBackDrawableRes picks one of these three at random on each onUpdate pass.
     */
    private val mBackDrawableRes = mutableListOf(
        R.drawable.shape_widget_daily_update_middle_type_1,
        R.drawable.shape_widget_daily_update_middle_type_2,
        R.drawable.shape_widget_daily_update_middle_type_3
    )

    private val mEmojiAccomplishedRes = mutableListOf(
        com.sybevik.jianshu.R.drawable.emoji_1f389,
        com.sybevik.jianshu.R.drawable.emoji_1f618,
        com.sybevik.jianshu.R.drawable.emoji_1f44f_1f3fb,
        com.sybevik.jianshu.R.drawable.emoji_1f609,
        com.sybevik.jianshu.R.drawable.emoji_1f60e,
        com.sybevik.jianshu.R.drawable.emoji_1f603,
        com.sybevik.jianshu.R.drawable.emoji_1f606
    )

    /**
     * Single entry, so getProcessingEmojiRes always returns this emoji.
     */
    private val mEmojiProcessingRes = mutableListOf(com.sybevik.jianshu.R.drawable.emoji_1f4aa_1f3fb)

    companion object {
        // Carried as an int extra under INTENT_EXTRAS_ACTION; onReceive reads it with default 0,
        // so an intent without the extra matches neither code and does nothing.
        const val ACTION_WIDGET_ACTION_UPDATE_INFO = 1001 //刷新
        const val ACTION_WIDGET_ACTION_UPDATE_JUMP = 1002

        // Passed to switchStatusRoot: ONE shows rl_joined_root and hides the not-joined text, TWO
        // does the reverse, and any other value hides both.
        const val LAYOUT_ROOT_STATUS_ONE = 2001
        const val LAYOUT_ROOT_STATUS_TWO = 2002

        // Custom broadcast action used by the click intents here and by
        // DailyUpdateTableWidgetManager.updateDailyUpdateStatus; each sets an explicit component
        // so only this provider receives it.
        const val ACTION_DAILY_UPDATE_ACTION = "com.sybevik.jianshu.widget.tablewidget.daily.diary.action"
        const val INTENT_EXTRAS_ACTION = "DAILY_WIDGET_DATA_ACTION"

        //已参与日更 且已日更
        const val DAILY_STATUS_ACCOMPLISHED = "今天已日更，明天继续加油!"

        //已参与日更 且未日更
        const val DAILY_STATUS_PROCESSING = "今天还未日更，快去更新吧!"

        //状态待更新
        const val DAILY_STATUS_ERROR = "状态待更新"

        //登陆后查看
        const val DAILY_STATUS_UNLOGIN = "登录后\n查看日更状态哦"

        //还没有参加日更
        const val DAILY_STATUS_NOJOIN_MAIN = "还没有参加日更"

        //登陆后没有参加日更
        const val DAILY_STATUS_LOGIN_NOT_JOIN = "还没有参加日更\n快去参加吧"
    }

    /**
     * Returns the cached views, or inflates widget_daily_update_middle on first use and caches it;
     * the context is only dereferenced on that first call.
     */
    private fun checkRemoteViews(context: Context?): RemoteViews? {
        val remoteViews = mRemoteViews ?: RemoteViews(context!!.packageName, R.layout.widget_daily_update_middle)
        mRemoteViews = remoteViews
        return remoteViews
    }

    override fun onEnabled(context: Context) {}

    override fun onDisabled(context: Context) {}

    override fun onReceive(context: Context?, intent: Intent?) {
        // The base class handles the standard widget broadcasts, such as dispatching update
        // requests to onUpdate, before the custom action is checked.
        super.onReceive(context, intent)
        if (intent != null) {
            when (intent.action) {
                ACTION_DAILY_UPDATE_ACTION -> {
                    if (context != null) {
                        val widgetAction = intent.getIntExtra(INTENT_EXTRAS_ACTION, 0)
                        when (widgetAction) {
                            ACTION_WIDGET_ACTION_UPDATE_INFO -> {
                                updateDailyActivityStatus(context)
                            }
                            // Refreshes the status first, then opens the daily page tagged with
                            // the middle-widget source so the click event records which widget was
                            // used.
                            ACTION_WIDGET_ACTION_UPDATE_JUMP -> {
                                updateDailyActivityStatus(context)
                                DailyUpdateTableWidgetManager.jumpToDailyDiaryPage(context, DailyUpdateTableWidgetManager.CONST_FROM_TYPE_DAILY_DIARY)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 此 widget 首次添加以及每次自动检更均会调用到此方法
     *
     * @param context          上下文
     * @param appWidgetManager widget管理实例
     * @param appWidgetIds     widget ids
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // The views are shared, so each id gets the current accumulated state, including a newly
        // picked background from this iteration.
        for (appWidgetId in appWidgetIds) {
            if (checkRemoteViews(context) != null) {
                //背景
                checkRemoteViews(context)!!.setImageViewResource(R.id.iv_middle_background, getBackDrawableRes())
                //日期
                checkRemoteViews(context)!!.setTextViewText(R.id.tv_middle_date, getCurrentDate())
                // Count starts at 0 until a network result or error overwrites it.
                checkRemoteViews(context)!!.setTextViewText(R.id.tv_middle_count, 0.toString())
                //刷新按钮事件
                val bgUpdateIntent = Intent(ACTION_DAILY_UPDATE_ACTION)
                bgUpdateIntent.component = ComponentName(context, DailyUpdateTableWidget::class.java)
                bgUpdateIntent.putExtra(INTENT_EXTRAS_ACTION, ACTION_WIDGET_ACTION_UPDATE_INFO)
                PushAutoTrackHelper.hookIntentGetBroadcast(context, R.id.iv_middle_refresh, bgUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                // The view id doubles as the request code so the refresh and jump PendingIntents
                // stay distinct; both intents have the same action and component, and extras do
                // not count in PendingIntent matching, so with equal codes FLAG_UPDATE_CURRENT
                // would make both clicks share the last extras.
                val updatePendingIntent = PendingIntent.getBroadcast(context, R.id.iv_middle_refresh, bgUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                PushAutoTrackHelper.hookPendingIntentGetBroadcast(updatePendingIntent, context, R.id.iv_middle_refresh, bgUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                checkRemoteViews(context)!!.setOnClickPendingIntent(
                    R.id.iv_middle_refresh,
                    updatePendingIntent
                )
                //背景根布局事件
                val bgJumpIntent = Intent(ACTION_DAILY_UPDATE_ACTION)
                bgJumpIntent.component = ComponentName(context, DailyUpdateTableWidget::class.java)
                bgJumpIntent.putExtra(INTENT_EXTRAS_ACTION, ACTION_WIDGET_ACTION_UPDATE_JUMP)
                PushAutoTrackHelper.hookIntentGetBroadcast(context, R.id.rl_bg_root, bgJumpIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                val jumpPendingIntent = PendingIntent.getBroadcast(context, R.id.rl_bg_root, bgJumpIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                PushAutoTrackHelper.hookPendingIntentGetBroadcast(jumpPendingIntent, context, R.id.rl_bg_root, bgJumpIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                checkRemoteViews(context)!!.setOnClickPendingIntent(
                    R.id.rl_bg_root,
                    jumpPendingIntent
                )
            }
            // Runs once per id, so several instances start several requests; the full update below
            // goes out immediately, while network results arrive later through switchStatusRoot's
            // partial update to all ids.
            updateDailyActivityStatus(context)
            appWidgetManager.updateAppWidget(appWidgetId, mRemoteViews)
        }
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    /**
     * 获取日更状态网络
     *
     * @param context 上下文
     */
    private fun updateDailyActivityStatus(context: Context) {
        if (checkRemoteViews(context) != null && checkRemoteViews(context) != null) {
            if (!LoginChecker.isLoggedIn()) {
                checkRemoteViews(context)
                    ?.setTextViewText(R.id.tv_middle_not_joined_text, DAILY_STATUS_UNLOGIN)
            }
            // Logged out shows the login prompt set just above; logged in shows the joined area
            // until the request finishes. Either way switchStatusRoot pushes this state at once.
            switchStatusRoot(context, if (LoginChecker.isLoggedIn()) LAYOUT_ROOT_STATUS_ONE else LAYOUT_ROOT_STATUS_TWO)
            if (LoginChecker.isLoggedIn()) {
                HttpClientManager.getDefaultRetrofit()
                    .create(
                        JianshuApiService::class.java
                    )
                    .getDailyActivityStatus()
                    .compose(HttpClientManager.wrapResponse())
                    .subscribe(object : BaseResponseObserver<DailyActivityStatusModel>() {
                        // On failure the joined area still shows, with the pending-status text and
                        // a zero count.
                        override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                            super.onError(errorCode, errorMsg, errorList)
                            checkRemoteViews(context)?.apply {
                                setTextViewText(R.id.tv_middle_update_status, DAILY_STATUS_ERROR)
                                setTextViewText(R.id.tv_middle_count, 0.toString())
                                switchStatusRoot(context, LAYOUT_ROOT_STATUS_ONE)
                            }
                        }

                        // A null model is treated as not joined and not finished, so the text
                        // falls back to DAILY_STATUS_NOJOIN_MAIN.
                        override fun onSuccess(statusModel: DailyActivityStatusModel?) {
                            checkRemoteViews(context)?.apply {
                                setTextViewText(
                                    R.id.tv_middle_update_status, getNotJoinStatusText(
                                        statusModel?.joined
                                            ?: false,
                                        statusModel?.today_finished
                                            ?: false
                                    )
                                )
                                // Only a joined user who finished today gets an accomplished emoji;
                                // every other case picks the processing one, treating null as false
                                // like the text above.
                                setTextViewCompoundDrawables(
                                    R.id.tv_middle_update_status, 0, 0,
                                    if (statusModel?.joined == true && statusModel.today_finished == true) getAccomplishedEmojiRes() else getProcessingEmojiRes(), 0
                                )
                                // A missing day count shows as "0".
                                setTextViewText(R.id.tv_middle_count, (statusModel?.days ?: 0).toString())
                                // Pushes the text, emoji and count set above to every instance;
                                // without this call the changes stay only in the cached views.
                                switchStatusRoot(context, LAYOUT_ROOT_STATUS_ONE)
                            }
                        }
                    })
            }
        }
    }

    /**
     * 获取当前日期
     *
     * @return 日期
     */
    fun getCurrentDate(): String {
        // Formats the current time as month.day, for example "03.07", and passes that together
        // with the year to WeekUtil. The result is the day string, a space, and WeekUtil's output.
        val day = TimeUtils.formatTime(System.currentTimeMillis(), "MM.dd")
        val week = WeekUtil.getWeekDay(mCalendar[Calendar.YEAR], Pair("MM.dd", day))
        return "$day $week"
    }

    /**
     * 获取随机背景
     *
     * @return bgres
     */
    fun getBackDrawableRes(): Int {
        // Shuffles a copy and takes the first element, so each of the three backgrounds has a one
        // in three chance on every call.
        val randomType = mBackDrawableRes.shuffled()
        return randomType.take(1)[0]
    }

    /**
     * 获取随机成功表情
     *
     * @return emojires
     */
    fun getAccomplishedEmojiRes(): Int {
        // Same random pick as the background, over the seven emoji.
        val randomType = mEmojiAccomplishedRes.shuffled()
        return randomType.take(1)[0]
    }

    /**
     * 获取处理中emoji
     *
     * @return emojires
     */
    fun getProcessingEmojiRes(): Int {
        return mEmojiProcessingRes[0]
    }

    /**
     * 切换布局
     * 用来显示 是否参加，待更新
     *
     * @param context
     * @param rootStatus
     */
    fun switchStatusRoot(context: Context, rootStatus: Int) {
        if (checkRemoteViews(context) != null) {
            checkRemoteViews(context)?.setViewVisibility(
                R.id.rl_joined_root,
                if (rootStatus == LAYOUT_ROOT_STATUS_ONE) View.VISIBLE else View.GONE
            )
            checkRemoteViews(context)?.setViewVisibility(
                R.id.tv_middle_not_joined_text,
                if (rootStatus != LAYOUT_ROOT_STATUS_TWO) View.GONE else View.VISIBLE
            )
            // Partial update to every instance of this provider, resending all changes the cached
            // views hold so far, not just the two visibility changes.
            val appWidgetManager = AppWidgetManager.getInstance(context)
            appWidgetManager.partiallyUpdateAppWidget(
                appWidgetManager.getAppWidgetIds(ComponentName(
                    context, DailyUpdateTableWidget::class.java
                )), mRemoteViews
            )
        }
    }

    /**
     * 获取是否参加，待更新的文字
     *
     * @param joined        是否参加
     * @param todayFinished 是否日更
     * @return 文字
     */
    fun getNotJoinStatusText(joined: Boolean, todayFinished: Boolean): String {
        // Not joined gives DAILY_STATUS_NOJOIN_MAIN whatever todayFinished is; joined gives (true,
        // true) → ACCOMPLISHED and (true, false) → PROCESSING.
        return if (joined) {
            if (todayFinished) {
                DAILY_STATUS_ACCOMPLISHED
            } else DAILY_STATUS_PROCESSING
        } else DAILY_STATUS_NOJOIN_MAIN
    }
}
