/*
 * Decides when an ad view has been visible enough, for long enough, to count as exposed, then
 * reports it through the callback. The host view forwards attach, detach, visibility and
 * window-focus changes. Attaching also registers this handler as a pre-draw listener, so every
 * frame re-measures the visible rectangle against the ratio. When every condition holds,
 * tryExposure posts a delayed runnable on the main looper, and tryStopExposure cancels it once any
 * condition fails. When the delay ends, the runnable checks again through validView before calling
 * onViewShow and onVideoStart.
 */
package com.welvodor.overseas.ad.impl.bradsdk.report.core

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import com.welvodor.overseas.ad.Trace
import com.welvodor.overseas.ad.impl.bradsdk.ad.IViewEventCallback
import kotlin.math.abs

/**
 * 广告曝光事件
 */
class ExposureHandler(
    private val view: View,
    private val mViewEventCallback: IViewEventCallback
) :
    ViewTreeObserver.OnPreDrawListener {

    private var mAttachedToWindow: Boolean = false

    //是否已曝光
    private var mExposure: Boolean = false

    //开始曝光时间
    private var mStartExposureTime: Long = 0

    //是否获得焦点
    private var mHasWindowFocus = true

    //View聚合可见状态
    private var mVisibilityAggregated: Boolean = true

    //View宽、高各自需要可见的最低比例
    private var mShowRatio: Float = 0.5f;

    //曝光持续时间
    private var mTimeLimit: Long = 1000   //1s

    private val mRect: Rect = Rect()

    /**
     * Posts to the main looper, so the report runs on the same thread as the view callbacks.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())

    //上报曝光runnable
    private val mExposureReportRunnable = Runnable {
        // Visibility is checked again when the timer fires. If this fails, nothing is reported and
        // mExposure stays true, so no new timer starts until a stop path resets it.
        if (validView()) {
            Trace.d("BRAdSDK", "【ExposureHandler】[mExposureReportRunnable] callback is null :$mViewEventCallback")
            mViewEventCallback.onViewShow()

            mViewEventCallback.onVideoStart()
        }
    }

    private fun tryExposure() {
        // Exposure can start only while the view is attached, its window has focus and its
        // aggregated visibility is true.
        if (!mAttachedToWindow || !mHasWindowFocus || !mVisibilityAggregated) {
            return
        }
        //防止多余回调
        if (mExposure) return

        // Set before posting, so the pre-draw calls that follow on every frame do not queue
        // duplicate runnables.
        mExposure = true

        mStartExposureTime = System.currentTimeMillis()
        mHandler.postDelayed(mExposureReportRunnable, mTimeLimit)
    }


    private fun tryStopExposure() {
        // Returns while every condition still holds, so only losing one of them cancels the
        // exposure.
        if (mAttachedToWindow && mHasWindowFocus && mVisibilityAggregated) {
            return
        }
        //防止多余回调
        if (!mExposure) return

        mExposure = false
        mHandler.removeCallbacks(mExposureReportRunnable)
    }

    fun onAttachedToWindow() {
        Trace.d("BRAdSDK", "【ExposureHandler】[onAttachedToWindow]")
        mAttachedToWindow = true
        view.viewTreeObserver.addOnPreDrawListener(this)
        mViewEventCallback.onAttachedToWindow()
    }

    fun onDetachedFromWindow() {
        Trace.d("BRAdSDK", "【ExposureHandler】[onDetachedFromWindow]")
        mAttachedToWindow = false
        // Detach cancels a pending report here. The other stop paths cancel it when they clear mExposure.
        mHandler.removeCallbacks(mExposureReportRunnable)
        view.viewTreeObserver.removeOnPreDrawListener(this)
        // Resets mExposure, so a later reattach can start a fresh timer.
        tryStopExposure()
        mViewEventCallback.onDetachedFromWindow()
    }

    override fun onPreDraw(): Boolean {
        // getLocalVisibleRect is false when the view is fully clipped, and isShown is false when
        // the view or any ancestor is not visible.
        if (!view.getLocalVisibleRect(mRect) || !view.isShown) {
            tryStopExposure()
            // Returning true lets the frame draw whatever the exposure outcome.
            return true
        }

        // Both sides are tested strictly. A 400 by 300 view at ratio 0.5 needs more than 200
        // visible pixels of height and more than 150 of width, so exactly 200 rows fails.
        if (mShowRatio > 0) {
            //达到指定曝光比例
            if (abs(mRect.bottom - mRect.top) > view.height * mShowRatio &&
                abs(mRect.right - mRect.left) > view.width * mShowRatio
            ) {
                tryExposure()
            } else {
                tryStopExposure()
            }
        } else {
            //未设置比例时，只要view可见即曝光
            tryExposure()
        }

        return true
    }

    fun onVisibilityAggregated(isVisible: Boolean) {
        Trace.d("BRAdSDK", "【ExposureHandler】[onVisibilityAggregated] isVisible: $isVisible")
        mVisibilityAggregated = isVisible
        // Becoming visible only records the flag here, and exposure starts on the next pre-draw.
        tryStopExposure()
        mViewEventCallback.onVisibilityAggregated(isVisible)
    }

    fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        Trace.d("BRAdSDK", "【ExposureHandler】[onWindowFocusChanged] hasWindowFocus: $hasWindowFocus")
        mHasWindowFocus = hasWindowFocus
        tryStopExposure()
        mViewEventCallback.onWindowFocusChanged(hasWindowFocus)
    }

    fun setShowRatio(showRatio: Float) {
        // Applies from the next pre-draw, and a value of zero or less turns off the size test.
        mShowRatio = showRatio
    }

    fun setTimeLimit(timeLimit: Long) {
        // Read only when a timer is posted, so a report that is already pending keeps the old
        // delay.
        mTimeLimit = timeLimit
    }


    fun validView(): Boolean {
        // 控件不可见
        val visible = view.getLocalVisibleRect(mRect) && view.isShown
        Trace.d("BRAdSDK", "【ExposureHandler】 [canExposureReport] visible: $visible")
        if (!visible) {
            return false
        }

        // 控件未到达曝光的最低比例
        if (mShowRatio > 0) {
            val rectTop = mRect.top
            val rectBottom = mRect.bottom
            val viewHeight = view.height * mShowRatio
            val viewWidth = view.width * mShowRatio

            Trace.d("BRAdSDK", "【ExposureHandler】 [canExposureReport] rectTop: ${rectTop} & rectBottom: ${rectBottom} & viewHeight: ${viewHeight} & viewWidth: ${viewWidth}")
            // Repeats the strict test from onPreDraw using the rectangle just refreshed above.
            return abs(rectBottom - rectTop) > viewHeight && abs(mRect.right - mRect.left) > viewWidth
        }
        return true
    }
}
