/*
 * Provides the widget's two outside entry points. jumpToEditor records the click, then opens the
 * editor or the login route. updateWriteArticleInfoStatus sends the provider the 1001 refresh
 * broadcast.
 */
package com.sybevik.jianshu.widget.tablewidget.wirteArticleWidget

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.wireless.editor.v19.EditorV19Activity
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.bus.BusinessBus

object WriteArticleTableWidgetManager {

    /**
     * 来源
     */
    const val CONST_FROM_TYPE_WRITE_ARTICLE = "写文章组件"

    /**
     * 跳转写文章界面
     */
    fun jumpToEditor(context: Context?, from: String) {
        // The click is tracked before the null and login checks, so it is recorded even when
        // nothing is opened.
        EventTracker.trackListEvent("click_widget", mutableListOf("type"), mutableListOf(from))
        context?.let { _ ->
            if (!LoginChecker.isLoggedIn()) {
                context.let {
                    // A logged-out user is routed to login through BusinessBus, and the editor is
                    // not opened.
                    BusinessBus.post(context, "login/callCommonLoginActivityWithContext")
                }
            } else {
                EditorV19Activity.startEditorFromShortcut(context)
            }
        }
    }

    /**
     * Widget 本地触发更新逻辑
     */
    fun updateWriteArticleInfoStatus(context: Context?) {
        context?.let {
            // The explicit component sends the broadcast only to this provider, which reapplies
            // the theme and reloads the counts.
            val intent = Intent(WriteArticleTableWidget.ACTION_DAILY_UPDATE_ACTION)
            intent.component = ComponentName(context, WriteArticleTableWidget::class.java)
            intent.putExtra(WriteArticleTableWidget.INTENT_EXTRAS_ACTION, WriteArticleTableWidget.ACTION_WIDGET_ACTION_UPDATE_INFO)
            context.sendBroadcast(intent)
        }
    }
}
