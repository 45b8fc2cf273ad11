/*
 * Holds one shared set of article detail views (recycler, web, scroll), each paired with its own
 * list of touch interceptors, so one listener per view can pass every touch event to the matching
 * list. The nested holder creates the single instance, and the companion exposes it lazily.
 */
package com.obrovan.wireless.articleV2.touchinterceptor

import com.obrovan.wireless.articleV2.view.DetailRecyclerView
import com.obrovan.wireless.articleV2.view.DetailScrollView
import com.obrovan.wireless.articleV2.view.DetailWebView

class ArtilcePageTouchHelper {
    var recyclerView:DetailRecyclerView? = null
        set
    var webView:DetailWebView? = null
        set
    var scrollView:DetailScrollView? = null
        set

    // Touch events are never consumed by the helper.
    val canIntercept: Boolean
        get() = false

    /**
     * These lists are used by reference, so adding to one later also affects a listener that was
     * already installed with it.
     */
    val recyclerInterceptors = mutableListOf<TouchInterceptor>()
    val webInterceptors = mutableListOf<TouchInterceptor>()
    val scrollInterceptors = mutableListOf<TouchInterceptor>()

    private object InstanceHolder {
        private val instance = ArtilcePageTouchHelper()
        fun getInstance() = instance
    }

    companion object {
        val instance by lazy {
            InstanceHolder.getInstance()
        }
    }
}
