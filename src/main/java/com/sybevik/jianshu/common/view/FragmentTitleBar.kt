/*
 * Wraps an already-inflated title bar, finding its navigation icon, title and right-hand action
 * views once at construction and keeping them for the setters. Tapping the navigation icon runs
 * the activity's back handling, then reports the click to the analytics helper. If rootView is
 * null or lacks a view, that lookup yields null and the matching setters silently do nothing.
 */
package com.sybevik.jianshu.common.view

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class FragmentTitleBar(val activity: Activity, val rootView: View?) {
    private var ivNav: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvActionRight: TextView? = null

    init {
        ivNav = rootView?.findViewById<ImageView>(R.id.iv_nav)
        tvTitle = rootView?.findViewById<TextView>(R.id.tv_title)
        tvActionRight = rootView?.findViewById<TextView>(R.id.tv_action_right)
        ivNav?.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                activity.onBackPressed()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
    }

    fun setRightActionText(textId: Int) {
        // Setting text also makes the action view visible, so callers need no separate visibility
        // call.
        tvActionRight?.visibility = View.VISIBLE
        tvActionRight?.setText(textId)
    }

    fun setRightActionTextColor(color: Int) {
        tvActionRight?.setTextColor(color)
    }

    fun setRightActionListener(listener: View.OnClickListener) {
        tvActionRight?.setOnClickListener(listener)
    }

    fun setTitle(titleId: Int) {
        tvTitle?.setText(titleId)
        tvTitle?.text
    }

    fun switchTheme() {
    }

}
