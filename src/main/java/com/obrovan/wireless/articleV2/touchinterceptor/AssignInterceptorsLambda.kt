/*
 * Installs a touch listener on one of the helper's stored views, chosen by the runtime type of the
 * given parent. The listener passes each MotionEvent to every interceptor in the given list and
 * returns the helper's canIntercept. Each outer call then re-runs itself once for all three helper
 * views with their own lists, and a flag stops those nested calls from recursing.
 */
package com.obrovan.wireless.articleV2.touchinterceptor

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.obrovan.wireless.articleV2.view.DetailRecyclerView
import com.obrovan.wireless.articleV2.view.DetailScrollView
import com.obrovan.wireless.articleV2.view.DetailWebView

internal class AssignInterceptorsLambda(private val helper: ArtilcePageTouchHelper):(View?, MutableList<TouchInterceptor>) -> Unit {
    private var assigningAll = false

    override fun invoke(parent: View?, interceptors: MutableList<TouchInterceptor>) {
        val assignView:ViewGroup? = when {
            parent is DetailRecyclerView -> helper.recyclerView
            parent is DetailWebView -> helper.webView
            parent is DetailScrollView -> helper.scrollView
            else -> null
        }

        // assignView is null when parent is null or of another type, or when the helper's matching
        // field is unset, and then the elvis throws; setOnTouchListener returns Unit otherwise.
        assignView?.setOnTouchListener { v, event ->
            interceptors.forEach {
                it.handle(event)
            }
            helper.canIntercept
        } ?: throw IllegalArgumentException("init $parent first in ArtilcePageTouchHelper")

        // The nested calls skip this block. For the passed parent type, the listener set just
        // above is replaced by one that uses the helper's list. A still-unset helper view makes
        // the pass throw, and finally resets the flag for later calls.
        if (!assigningAll) {
            assigningAll = true
            try {
                invoke(helper.recyclerView, helper.recyclerInterceptors)
                invoke(helper.webView, helper.webInterceptors)
                invoke(helper.scrollView, helper.scrollInterceptors)
            } finally {
                assigningAll = false
            }
        }
    }

}
