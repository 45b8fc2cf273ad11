/*
 * Builds popup windows with a transparent background that close on an outside touch, and shows the
 * dislike guide below an anchor view. isShowedDislikeGuide is loaded from settings when the object
 * is first used. Showing the guide sets it to true both in memory and in settings.
 * showDislikeGuide does not check the flag itself, so callers test it first.
 */
package com.obrovan.jshulib.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.sybevik.jianshu.common.R
import jianshu.foundation.util.SettingsPrefs

object PopupUtils {

    var isShowedDislikeGuide = SettingsPrefs.getBoolean3("dislike_guide", false)

    fun createWindow(view: View): PopupWindow {
        return createWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun createWindow(view: View, width: Int): PopupWindow {
        val popupWindow = PopupWindow(width,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.setContentView(view)
        // A non-null background together with isOutsideTouchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        return popupWindow
    }

    fun showDislikeGuide(anchor: View, layoutResID: Int): PopupWindow {
        val ctx = anchor.context
        // The view is inflated with no parent, so the root's layout params are dropped and the
        // window's WRAP_CONTENT sizes it.
        val view = LayoutInflater.from(ctx).inflate(layoutResID, null)
        val window = PopupUtils.createWindow(view)
        view.setOnClickListener {
            window.dismiss()
        }
        // The negative offsets move the popup 160dp left of and 55dp above the anchor's
        // bottom-left corner.
        window.showAsDropDown(anchor,
                -ctx.resources.getDimensionPixelSize(R.dimen.spacing_160dp),
                -ctx.resources.getDimensionPixelSize(R.dimen.spacing_55dp))
        isShowedDislikeGuide = true
        SettingsPrefs.setBoolean("dislike_guide", true)
        return window
    }
}
