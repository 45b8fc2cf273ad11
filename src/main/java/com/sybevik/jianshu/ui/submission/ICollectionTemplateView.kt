/*
 * Declares one callback, horizontalRefresh, for collection template views.
 */
package com.sybevik.jianshu.ui.submission

interface ICollectionTemplateView {
    fun horizontalRefresh()
}
