/*
 * Builds a popup from the large progress layout that fills its parent and fades in fast.
 */
package com.sybevik.jianshu.common.widget.window

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import com.sybevik.jianshu.common.R

/**
 * Show a large progress window.
 */
class LargeProgressWindow(var mActivity: Activity) : PopupWindow() {

    init {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.popupwindow_large_progress, null)
        contentView = view
        this.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.animationStyle = R.style.PopupAnimationFadeInFast
    }

    /**
     * With both sizes set to match the parent, bottom gravity and zero offsets cover the whole
     * window, and the view only picks that window.
     */
    fun showWindow(view: View) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }
}
