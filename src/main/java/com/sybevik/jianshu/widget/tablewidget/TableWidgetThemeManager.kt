/*
 * Requests a theme refresh of the writing widget by posting a fixed route through BusinessBus with
 * the caller's context.
 */
package com.sybevik.jianshu.widget.tablewidget

import android.content.Context

import jianshu.foundation.bus.BusinessBus

object TableWidgetThemeManager {
    /**
     * 通知小组件更新主题
     */
    fun updateTheme(context: Context) {
        BusinessBus.post(context, "mainApps/tableWriteArticleWidgetUpdate")
    }
}
