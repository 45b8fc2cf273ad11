/*
 * Shared entry points for the daily widgets. One opens the daily page in the web activity after
 * logging a click event. The other asks both the middle and small widget providers to refresh
 * their status by broadcast.
 */
package com.sybevik.jianshu.widget.tablewidget.dailydiary

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.sybevik.jianshu.core.utils.ApiUrls
import com.sybevik.jianshu.ui.h5.H5Activity2
import com.obrovan.wireless.tracker.EventTracker

object DailyUpdateTableWidgetManager {
    /**
     * Source tags passed as the from value and recorded under "type" in the click event.
     */
    const val CONST_FROM_TYPE_DAILY_DIARY = "日更中组件"
    const val CONST_FROM_TYPE_DAILY_DIARY_SMALL = "日更小组件"
    fun jumpToDailyDiaryPage(context: Context?, from: String = "其他") {
        EventTracker.trackListEvent("click_widget", mutableListOf("type"), mutableListOf(from))
        val intent = Intent(context, H5Activity2::class.java)
        // Required because callers such as a widget's broadcast receiver start the activity from a
        // non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("KEY_URL", ApiUrls.DAY_BY_DAY_JOIN)
        // With a null context the click event is still tracked, but no page opens.
        context?.startActivity(intent)
    }

    /**
     * Does nothing for a null context; otherwise sends one refresh broadcast to each widget
     * provider, each aimed by explicit component.
     */
    fun updateDailyUpdateStatus(context: Context?) {
        context?.also {
            val intents = arrayOf(Intent(DailyUpdateTableWidget.ACTION_DAILY_UPDATE_ACTION).also { intent ->
                intent.component = ComponentName(it, DailyUpdateTableWidget::class.java)
                intent.putExtra(DailyUpdateTableWidget.INTENT_EXTRAS_ACTION, DailyUpdateTableWidget.ACTION_WIDGET_ACTION_UPDATE_INFO)
            }, Intent("com.sybevik.jianshu.widget.tablewidget.small.daily.diary.action").also { intent ->
                intent.component = ComponentName(it, DailyUpdateTableSmallWidget::class.java)
                // The small widget's intent reuses the middle widget's extra key and refresh code,
                // so both providers read the same int value.
                intent.putExtra(DailyUpdateTableWidget.INTENT_EXTRAS_ACTION, DailyUpdateTableWidget.ACTION_WIDGET_ACTION_UPDATE_INFO)
            })
            for (intent in intents) {
                it.sendBroadcast(intent)
            }
        }
    }
}
