/*
 * A RecyclerView that ignores touch: it never intercepts events from its children and, by
 * consuming none, leaves the gesture to its parent, so dragging cannot scroll it.
 */
package com.obrovan.jshulib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class CommonInterceptEventRecycleView @JvmOverloads constructor(private val mContext: Context,
                                                                var attributes: AttributeSet? = null,
                                                                defStyleAttr: Int = 0) : RecyclerView(mContext, attributes, defStyleAttr) {

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        return false
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        return false
    }
}
