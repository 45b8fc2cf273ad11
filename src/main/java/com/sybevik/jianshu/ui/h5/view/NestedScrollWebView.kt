package com.sybevik.jianshu.ui.h5.view

import android.content.Context
import android.view.MotionEvent
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat

/**
 * An H5 WebView that takes part in nested scrolling, so a scrolling parent (the home tabs' app
 * bar) moves with the page: a vertical drag is offered to the parent first, and what the parent
 * leaves scrolls the page.
 */
class NestedScrollWebView(context: Context?) : AppH5WebView(context), NestedScrollingChild {

    private val childHelper = NestedScrollingChildHelper(this)
    private val consumed = IntArray(2)
    private val offsetInWindow = IntArray(2)
    private var lastY = 0
    private var nestedOffsetY = 0

    init {
        isNestedScrollingEnabled = true
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val event = MotionEvent.obtain(ev)
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0
        }
        event.offsetLocation(0f, nestedOffsetY.toFloat())
        val y = ev.y.toInt()
        var handled: Boolean
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = y
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
                handled = super.onTouchEvent(event)
            }
            MotionEvent.ACTION_MOVE -> {
                var dy = lastY - y
                if (dispatchNestedPreScroll(0, dy, consumed, offsetInWindow)) {
                    dy -= consumed[1]
                    nestedOffsetY += offsetInWindow[1]
                }
                lastY = y - offsetInWindow[1]
                val oldScrollY = scrollY
                handled = super.onTouchEvent(event)
                val scrolled = scrollY - oldScrollY
                if (dispatchNestedScroll(0, scrolled, 0, dy - scrolled, offsetInWindow)) {
                    lastY -= offsetInWindow[1]
                    nestedOffsetY += offsetInWindow[1]
                }
            }
            else -> {
                handled = super.onTouchEvent(event)
                stopNestedScroll()
            }
        }
        event.recycle()
        return handled
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        childHelper.isNestedScrollingEnabled = enabled
    }

    override fun isNestedScrollingEnabled(): Boolean = childHelper.isNestedScrollingEnabled

    override fun startNestedScroll(axes: Int): Boolean = childHelper.startNestedScroll(axes)

    override fun stopNestedScroll() = childHelper.stopNestedScroll()

    override fun hasNestedScrollingParent(): Boolean = childHelper.hasNestedScrollingParent()

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?): Boolean =
        childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean =
        childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean =
        childHelper.dispatchNestedFling(velocityX, velocityY, consumed)

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean =
        childHelper.dispatchNestedPreFling(velocityX, velocityY)
}
