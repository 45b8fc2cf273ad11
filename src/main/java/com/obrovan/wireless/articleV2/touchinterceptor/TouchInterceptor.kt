package com.obrovan.wireless.articleV2.touchinterceptor

import android.view.MotionEvent

/**
 * One handler of the article page's touch events: every interceptor in a view's list sees each
 * event, in list order.
 */
interface TouchInterceptor {
    fun handle(event: MotionEvent)
}
