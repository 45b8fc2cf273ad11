/*
 * Shows a full-screen popup that confirms a coupon purchase and closes from its tv_know_it button.
 * Setting couponCardType rewrites the message. The default value does not run the setter, so the
 * initial text comes from the layout.
 */
package com.sybevik.jianshu.jspay.reward

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.sybevik.jianshu.jspay.R

class CouponPurchaseSuccessWindow(var mActivity: Activity) : PopupWindow() {

    /**
     * Each assignment rebuilds the message. "timing_publish" gives the scheduled-posting wording;
     * any other value, null included, gives the generic "该功能".
     */
    var couponCardType: String? = "timing_publish"
        set(value) {
            field = value
            updateDialogText()
        }

    init {
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.popupwindow_coupon_purchase_success, null)
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        animationStyle = R.style.PopupAnimationFadeInFast
        contentView?.let {
            it.findViewById<TextView>(R.id.tv_know_it).setOnClickListener {
                dismiss()
            }
        }
    }

    fun showWindow(parent: View) {
        // The popup matches the parent in both width and height, so anchoring it at the bottom
        // with zero offsets covers the whole window.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0)
    }

    fun updateDialogText() {
        val titleTextResId = when (couponCardType) {
            "timing_publish" -> "定时发文功能"
            else -> "该功能"
        }
        // For "timing_publish" the text becomes "你已经获得1次定时发文功能", then a newline, then the note
        // that one use is consumed after a successful post.
        contentView.findViewById<TextView>(R.id.tv_content).text = "你已经获得1次$titleTextResId\n发布成功后会消耗1次权益"
    }
}
