/*
 * A RecyclerView that never intercepts or consumes touches: its item views still receive them, but
 * the list never scrolls from a drag itself, and unhandled events go up to the parent.
 */
package com.obrovan.jshulib.widget

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import kotlin.jvm.JvmOverloads

class CommentRecycleView @JvmOverloads constructor(mContext: Context, attributes: AttributeSet?, defStyleAttr: Int) : RecyclerView(mContext, attributes, defStyleAttr) {

    private val context = mContext
    var attributes = attributes

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributes: AttributeSet) : this(context, attributes, 0)

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        return false
    }


    /**
     * Returning false leaves every touch unconsumed, including ACTION_DOWN.
     */
    override fun onTouchEvent(e: MotionEvent?): Boolean {
        return false
    }
}
