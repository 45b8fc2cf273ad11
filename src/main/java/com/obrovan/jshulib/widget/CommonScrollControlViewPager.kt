/*
 * A ViewPager whose swiping can be turned off: with isScroll false it neither intercepts nor
 * handles touches. While swiping is enabled, any exception from ViewPager's own touch handling is
 * printed and the touch is treated as unhandled.
 */
package com.obrovan.jshulib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CommonScrollControlViewPager @JvmOverloads constructor(private var mContext: Context, var attributes: AttributeSet? = null)
    : ViewPager(mContext, attributes) {

    /**
     * Only touches are blocked; setCurrentItem still changes pages.
     */
    var isScroll = true

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (isScroll) {
            try {
                return super.onInterceptTouchEvent(ev)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (isScroll) {
            try {
                return super.onTouchEvent(ev)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return false
    }
}
