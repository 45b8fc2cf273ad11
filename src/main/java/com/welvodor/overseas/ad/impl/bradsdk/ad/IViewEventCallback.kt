/*
 * Callback through which a view reports being shown, video start, visibility, window focus and
 * attach/detach events.
 */
package com.welvodor.overseas.ad.impl.bradsdk.ad

interface IViewEventCallback {
    /**
     * 当前view显示出来了
     */
    fun onViewShow()

    fun onVideoStart()

    fun onVisibilityAggregated(isVisible:Boolean)

    fun onWindowFocusChanged(hasWindowFocus:Boolean)

    fun onAttachedToWindow()

    fun onDetachedFromWindow()

}
