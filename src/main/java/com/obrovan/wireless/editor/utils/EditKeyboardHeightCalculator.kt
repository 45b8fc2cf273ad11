/*
 * Watches layout passes of an activity's content to tell when the soft keyboard opens or closes,
 * and tracks the largest keyboard height seen. calculateKeyboardHeight must run first: it attaches
 * mGlobalLayoutListener and stores the content frame. On each pass the listener reads the visible
 * window frame, keeps the largest bottom edge seen as the screen height, and takes the gap as the
 * current keyboard height. The callback fires only when the shown state flips, and
 * removeGlobalLayoutListener detaches the listener.
 */
package com.obrovan.wireless.editor.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout

import com.sybevik.jianshu.common.AppContext

class EditKeyboardHeightCalculator {
    /**
     * Called with the new state only when the shown state changes, not on every layout pass.
     */
    var mOnKeyboardShownStatusChanged: (isKeyboardShow: Boolean) -> Unit = {}
    var mIsKeyboardShow = false
    private var mCurrentKeyboardShowStatus = false //当前键盘弹起的状态

    private var mCurrentKeyboardHeight = 0
    /**
     * Largest keyboard height seen so far; it never decreases.
     */
    var mKeyBoardHeight = 0

    /**
     * Grows to the largest visible-frame bottom seen, so a pass with the keyboard closed sets the
     * full height.
     */
    private var mScreenHeight = 0
    private var mChildContentView: View? = null
    private var mRect: Rect? = null

    companion object {
        /**
         * Threshold in pixels: a gap of 100 or less counts as hidden.
         */
        const val CONST_KEY_BOARD_HEIGHT = 100
    }

    /**
     * Before API 17 this falls back to the stored root view height, or 0 if no view is stored yet.
     */
    private fun getUsableScreenHeight(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val metrics = DisplayMetrics()

            val windowManager = AppContext.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(metrics)

            return metrics.heightPixels
        } else {
            return mChildContentView?.rootView?.height ?: 0
        }
    }

    /**
     * Returns this for chaining; a null activity or a content view that is not a FrameLayout
     * registers nothing.
     */
    fun calculateKeyboardHeight(activity: Activity?): EditKeyboardHeightCalculator {
        if (activity == null) return this
        (activity.findViewById(android.R.id.content) as? FrameLayout)?.apply {
            val mChildOfContent = getChildAt(0)
            mChildOfContent?.viewTreeObserver?.addOnGlobalLayoutListener(mGlobalLayoutListener)
            mChildContentView = this
        }
        return this
    }

    private val mGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // One Rect is reused across layout passes.
            val r: Rect = mRect ?: (Rect().also { mRect = it })

            mChildContentView?.getWindowVisibleDisplayFrame(r)

            mScreenHeight = if (r.bottom > mScreenHeight) r.bottom else mScreenHeight

            mCurrentKeyboardHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Example: bottom 1920 with the keyboard closed, then 1100 when it opens, gives
                // 1920 - 1100 = 820.
                mScreenHeight - r.bottom
            } else {
                //虚拟键的情况下所有看见的高度其实是当前可用高度
                getUsableScreenHeight() - (r.bottom - r.top)
            }

            //原始键盘的高度
            mKeyBoardHeight = if (mCurrentKeyboardHeight > mKeyBoardHeight) mCurrentKeyboardHeight else mKeyBoardHeight

            // Example: 820 > 100 counts as shown, and 0 counts as hidden.
            mCurrentKeyboardShowStatus = mCurrentKeyboardHeight > CONST_KEY_BOARD_HEIGHT

            if (mIsKeyboardShow != mCurrentKeyboardShowStatus) {
                mOnKeyboardShownStatusChanged.invoke(mCurrentKeyboardShowStatus)
            }

            mIsKeyboardShow = mCurrentKeyboardShowStatus
        }
    }

    /**
     * Detaches the listener from the stored content frame's observer.
     */
    fun removeGlobalLayoutListener() {
        mChildContentView?.viewTreeObserver?.removeGlobalOnLayoutListener(mGlobalLayoutListener)
    }
}
