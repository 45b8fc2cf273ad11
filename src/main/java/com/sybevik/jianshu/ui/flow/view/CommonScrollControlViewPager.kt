/*
 * A ViewPager whose swiping can be switched off at runtime through isScroll. When isScroll is
 * false, both touch hooks return false: the pager neither steals gestures from its children nor
 * handles drags itself. Page changes made in code with setCurrentItem are not affected.
 */
package com.sybevik.jianshu.ui.flow.view

import android.content.Context
import androidx.viewpager.widget.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * @Description: 可以控制是否滑动的viewpager
 *
 */
class CommonScrollControlViewPager @JvmOverloads constructor(private var mContext: Context,
                                                             var attributes: AttributeSet? = null)
    : ViewPager(mContext, attributes) {

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (isScroll) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
            return if (isScroll) {
                super.onTouchEvent(ev)
            } else {
                false
            }
    }

    /**
     * Starts as true, so the pager acts like a plain ViewPager until this is cleared.
     */
    var isScroll = true

}
