/*
 * Frame layout that wraps an activity's content and reports a rightward swipe from the left edge
 * through CallBack.onDismiss. onInterceptTouchEvent records the down point. It takes over the
 * gesture once a move that started within dismissArea goes mostly to the right. onTouchEvent then
 * feeds a lazily created VelocityTracker. On up it checks distance, vertical drift and horizontal
 * speed, then releases the tracker, which is also released on cancel. With gestureEnable false,
 * both handlers fall back to plain FrameLayout behaviour.
 */
package com.sybevik.jianshu.common.view.swpieback

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewGroup
import android.widget.FrameLayout

class SwipeDismissLayout : FrameLayout {
    private var mVelocityTracker: VelocityTracker? = null
    private var downX: Float = 0.0f
    private var downY: Float = 0.0f
    private var curX: Float = 0.0f
    private var curY: Float = 0.0f
    /**
     * Minimum rightward release speed in pixels per second, the unit produced by
     * computeCurrentVelocity(1000).
     */
    private var releaseXVelocity = 300.0f
    var gestureEnable = true

    /**
     * These three pixel thresholds are converted from dp in the constructor.
     */
    private var dismissArea = 0.0f
    private var releaseDx = 0.0f
    private var releaseDy = 0.0f

    var callBack: CallBack? = null

    interface CallBack {
        fun onDismiss()
    }

    private fun addMovement(event: MotionEvent?) {
        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        mVelocityTracker?.addMovement(event)
    }

    private fun cancel() {
        if (null != mVelocityTracker) {
            mVelocityTracker?.recycle()
            mVelocityTracker = null
        }
    }

    /**
     * Moves the decor view's first child into this layout and puts this layout in its place, so
     * every touch on the activity content passes through here first. That first child must be a
     * ViewGroup or the cast throws.
     */
    fun attachToActivity(activity: Activity) {
        val decorView = activity.window.decorView as ViewGroup
        val oldActivityRootView = decorView.getChildAt(0) as ViewGroup
        decorView.removeView(oldActivityRootView)
        this.addView(oldActivityRootView)
        decorView.addView(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val metrics = context.resources
        // For example, at density 3.0, 60dp becomes 180px, 50dp 150px and 35dp 105px.
        dismissArea = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0f, metrics.displayMetrics)
        releaseDx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, metrics.displayMetrics)
        releaseDy = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35.0f, metrics.displayMetrics)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context) : this(context, null) {}


    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (!gestureEnable) return super.onInterceptTouchEvent(ev)
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }

            MotionEvent.ACTION_MOVE -> {
                // Only swipes that start near the left edge are intercepted
                if (downX > dismissArea) {
                    return super.onInterceptTouchEvent(ev)
                }
                curX = ev.x
                curY = ev.y
                val dy = Math.abs(curY - downY)
                val dx = curX - downX
                // For example, dx 20 and dy 8 intercept, while dx 20 and dy 25 do not, because the
                // move is more vertical than horizontal.
                if (dx > 10 && dy < releaseDy && dx > dy) {
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Returns true for every event, so this layout keeps receiving the rest of a gesture it
     * intercepted or that no child consumed.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!gestureEnable) return super.onTouchEvent(event)
        addMovement(event)
        when (event?.action) {
            MotionEvent.ACTION_MOVE -> {
                curX = event.x
                curY = event.y
            }

            MotionEvent.ACTION_UP -> {
                // Uses the last MOVE position rather than the UP coordinates. downX and downY were
                // set in onInterceptTouchEvent.
                val dx = curX - downX
                val dy = Math.abs(curY - downY)
                mVelocityTracker?.computeCurrentVelocity(1000)
                var velocityx = mVelocityTracker?.xVelocity ?: 0f
                // At density 3.0, dx 200px, dy 40px and 500px/s dismisses, while the same drag at
                // 200px/s does not, whatever its length.
                if (dx > releaseDx && dy < releaseDy && velocityx >= releaseXVelocity) {
                    callBack?.onDismiss()
                }
                // The tracker is released after every up, so the next gesture's velocity does not
                // include old movements.
                cancel()
            }

            MotionEvent.ACTION_CANCEL -> {
                cancel()
            }
        }
        return true
    }
}
