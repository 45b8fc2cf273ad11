/*
 * Drives a home-screen widget that shows the logged-in user's public article count and total word
 * count, follows the day/night theme, and opens the editor when tapped. A single RemoteViews is
 * built lazily and cached in this provider instance. Every path writes into that cached object and
 * pushes it to the provider's widgets through AppWidgetManager. Taps and local refresh requests
 * both arrive as broadcasts with the same action and are told apart by an int extra: 1002
 * refreshes the text and opens the editor, while 1001 reapplies the theme and refreshes. The user
 * text is fetched asynchronously, so the widget is pushed again when the request finishes.
 */
package com.sybevik.jianshu.widget.tablewidget.wirteArticleWidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RemoteViews
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.haruki.R
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper

class WriteArticleTableWidget : AppWidgetProvider() {

    /**
     * Created on the first checkRemoteViews call, then reused by every method of this instance.
     */
    private var mRemoteViews: RemoteViews? = null

    companion object {
        // 发送Receiver的ACTION
        const val ACTION_DAILY_UPDATE_ACTION = "com.sybevik.jianshu.widget.tablewidget.write.article.action"

        const val DAILY_STATUS_ERROR = "用户信息待更新"
        const val DAILY_STATUS_UNLOGIN = "登录后才能看见 相关数据哦"

        // Intent extra 的 key
        const val INTENT_EXTRAS_ACTION = "DAILY_WIDGET_DATA_ACTION"
        // 更新信息
        const val ACTION_WIDGET_ACTION_UPDATE_INFO = 1001
        // 点击跳转写文章
        const val ACTION_WIDGET_ACTION_UPDATE_JUMP = 1002

    }

    /**
     * Returns the cached views, building them on first use. When it builds them, it wires the root
     * view to broadcast the jump extra back to this provider. The request code is the root view
     * id, and FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent.
     */
    private fun checkRemoteViews(context: Context): RemoteViews {
        if (mRemoteViews == null) {
            mRemoteViews = RemoteViews(context.packageName, R.layout.widget_write_article)
            val clickIntent = Intent(ACTION_DAILY_UPDATE_ACTION)
            clickIntent.component = ComponentName(context, WriteArticleTableWidget::class.java)
            clickIntent.putExtra(INTENT_EXTRAS_ACTION, ACTION_WIDGET_ACTION_UPDATE_JUMP)
            mRemoteViews!!.setOnClickPendingIntent(R.id.rl_write_article_bg_root,
                    PendingIntent.getBroadcast(context, R.id.rl_write_article_bg_root, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT))
        }
        return mRemoteViews!!
    }


    /**
     * Sets the status line. If the user is not logged in, it pushes the login prompt at once and
     * returns. Otherwise it requests the author info and fills in the counts on success, or shows
     * the pending-update text on failure.
     */
    private fun updateUserModelStatus(context: Context) {
        if (checkRemoteViews(context) == null) {
            return
        }
        if (!LoginChecker.isLoggedIn()) {
            checkRemoteViews(context).setTextViewText(R.id.tv_write_userinfo, DAILY_STATUS_UNLOGIN)
            AppWidgetManager.getInstance(context).updateAppWidget(ComponentName(context, WriteArticleTableWidget::class.java), checkRemoteViews(context))
        }
        if (!LoginChecker.isLoggedIn()) return

        // A new service is created from the default Retrofit instance on every call.
        val apiService = HttpClientManager.getDefaultRetrofit().create(JianshuApiService::class.java)
        apiService.authorInfoWidget
                .compose(HttpClientManager.wrapResponse<UserRB>())
                .subscribe(object : BaseResponseObserver<UserRB>() {

                    // Calls the base observer first, then shows the error status on every widget
                    // of this provider.
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        val remoteViews = checkRemoteViews(context)
                        remoteViews.setTextViewText(R.id.tv_write_userinfo, DAILY_STATUS_ERROR)
                        AppWidgetManager.getInstance(context).updateAppWidget(ComponentName(context, WriteArticleTableWidget::class.java), checkRemoteViews(context))
                    }

                    override fun onSuccess(t: UserRB?) {
                        val remoteViews = checkRemoteViews(context)
                        // Example: notes_count 12 and total_wordage 3400 give "共12篇公开文章 写了3400字".
                        // A null response shows 0 for both values.
                        remoteViews.setTextViewText(R.id.tv_write_userinfo, "共" + (t?.notes_count
                                ?: 0) + "篇公开文章 写了" + (t?.total_wordage ?: 0) + "字")
                        AppWidgetManager.getInstance(context).updateAppWidget(ComponentName(context, WriteArticleTableWidget::class.java), checkRemoteViews(context))
                    }
                })
    }


    override fun onAppWidgetOptionsChanged(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    override fun onEnabled(context: Context) {

    }

    override fun onDisabled(context: Context) {

    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
    }

    /**
     * Only handles this provider's own action. A missing extra defaults to 0, which matches
     * neither branch, so nothing happens.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        when (intent?.action) {
        // 更新
            ACTION_DAILY_UPDATE_ACTION -> {
                if (context != null) {
                    when (intent?.getIntExtra(INTENT_EXTRAS_ACTION, 0)) {
                        ACTION_WIDGET_ACTION_UPDATE_INFO -> {
                            updateTheme(context)
                            updateUserModelStatus(context)
                        }
                        ACTION_WIDGET_ACTION_UPDATE_JUMP -> {
                            // The text is refreshed before the editor or login screen opens.
                            updateUserModelStatus(context)
                            WriteArticleTableWidgetManager.jumpToEditor(context, WriteArticleTableWidgetManager.CONST_FROM_TYPE_WRITE_ARTICLE)
                        }
                    }
                }
            }
        }
    }

    /**
     * For each id, this reapplies the theme and rebinds the tap handler. It then starts the async
     * refresh and pushes the current views to that id. The later network result updates all
     * instances through the ComponentName.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach { appWidgetId ->
            if (checkRemoteViews(context) != null) {
                checkRemoteViews(context).let {
                    updateTheme(context)
                    val intent: Intent

                    intent = Intent(ACTION_DAILY_UPDATE_ACTION)
                    intent.component = ComponentName(context, WriteArticleTableWidget::class.java)
                    intent.putExtra(INTENT_EXTRAS_ACTION, ACTION_WIDGET_ACTION_UPDATE_JUMP)
                    // The tracking helper is called before and after getBroadcast with the same
                    // arguments that create the PendingIntent.
                    PushAutoTrackHelper.hookIntentGetBroadcast(context, R.id.rl_write_article_bg_root, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    val pendingIntent = PendingIntent.getBroadcast(context, R.id.rl_write_article_bg_root, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, R.id.rl_write_article_bg_root, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    checkRemoteViews(context).setOnClickPendingIntent(R.id.rl_write_article_bg_root, pendingIntent)
                }
            }
            updateUserModelStatus(context)
            appWidgetManager.updateAppWidget(appWidgetId, mRemoteViews)

        }
    }

    //更换主题
    fun updateTheme(context: Context) {
        // Chooses the background drawable and title colour from ThemeManager.isDayTheme(), then
        // pushes the views to every widget of this provider.
        if (checkRemoteViews(context) != null) {
            checkRemoteViews(context).let {
                it.setImageViewResource(R.id.iv_background, if (ThemeManager.isDayTheme())
                    R.drawable.shape_widget_write_article_type_day
                else
                    R.drawable.shape_widget_write_article_type_night
                )
                it.setTextColor(R.id.tv_write_title,
                        if (ThemeManager.isDayTheme())
                            context.resources.getColor(com.obrovan.group.R.color.color_2f)
                        else
                            context.resources.getColor(com.sybevik.jianshu.R.color.color_B1B1B1)
                )
                AppWidgetManager.getInstance(context).updateAppWidget(ComponentName(context, WriteArticleTableWidget::class.java), checkRemoteViews(context))
            }
        }

    }
}
