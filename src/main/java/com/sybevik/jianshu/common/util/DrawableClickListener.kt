/*
 * Turns the end of a touch on a TextView into a click on its left or right compound drawable,
 * passing LEFT or RIGHT to the subclass's onClick.
 */
package com.sybevik.jianshu.common.util

import android.view.MotionEvent
import android.view.View
import android.widget.TextView

abstract class DrawableClickListener : View.OnTouchListener {

    companion object {
        const val LEFT = 0
        const val TOP = 1
        const val RIGHT = 2
        const val BOTTOM = 3

        /**
         * Largest allowed distance in pixels between the touch x and the drawable's inner edge.
         */
        const val DEVIATION = 80
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Only ACTION_UP is handled. Other actions, views that are not TextViews, and misses
        // return false, so the view handles them as usual.
        if (event?.action == MotionEvent.ACTION_UP && v is TextView) {
            val drawableLeft = v.compoundDrawables[LEFT]
            // With a 48px icon, x up to 128 counts as a hit. The left side is checked first and
            // wins.
            if (drawableLeft != null && (Math.abs(event.x - drawableLeft.bounds.width())) <= DEVIATION) {
                onClick(LEFT)
                return true
            }
            val drawableRight = v.compoundDrawables[RIGHT]
            // Distance is measured from the view width minus the icon width. With width 500 and a
            // 48px icon, x from 372 to 532 is accepted.
            if (drawableRight != null && (Math.abs(event.x - (v.width - drawableRight.bounds.width()))) <= DEVIATION) {
                onClick(RIGHT)
                return true
            }
        }

        return false
    }

    abstract fun onClick(location: Int)
}
