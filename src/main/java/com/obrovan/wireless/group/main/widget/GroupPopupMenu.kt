/*
 * Shows a popup menu with manage, report and regulation entries, anchored below a view in the
 * activity. The manage entry and its divider are hidden when showManage is false. The init block
 * inflates the layout and configures the window. It also wires each entry so a click maps the view
 * id to a MENUITEM value, passes that value to mItemClickListener, then dismisses the popup.
 * Callers set the listener and then call showLocation.
 */
package com.obrovan.wireless.group.main.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.obrovan.group.R

/**
 * 群组菜单弹层
 */
class GroupPopupMenu(activity: Activity?, showManage: Boolean) : PopupWindow(activity) {
    /**
     * 菜单事件类型
     */
    enum class MENUITEM{
        /**
         * These are the values handed to mItemClickListener, one for each entry.
         */
        MANAGE,REPORT,REGULATION
    }
    var mActivity = activity
    var mShowManage = showManage
    /**
     * The default does nothing, so clicks only close the popup until a listener is assigned.
     */
    var mItemClickListener: (MENUITEM) -> Unit = {  }

    private fun initPop(view: View) {
        contentView = view
        // The width is fixed at 120dp while the height follows the content.
        width = DeviceUiUtils.dpToPx(120f).toInt()
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable plus outside-touchable, together with the background set below, lets a tap
        // outside the popup dismiss it.
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * The entry and its divider line are toggled together so no stray divider remains when manage
     * is hidden.
     */
    private fun initViewStatus(view: View) {
        (view.findViewById<View>(R.id.tv_manage) as TextView).visibility = if (mShowManage) View.VISIBLE else View.GONE
        (view.findViewById<View>(R.id.v_line_manage) as View).visibility = if (mShowManage) View.VISIBLE else View.GONE
    }

    init {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.group_popup_menu, null) as View
        initPop(view)
        // 处理显示内容
        initViewStatus(view)

        // The manage entry gets a listener even when it is hidden, but a GONE view receives no
        // clicks.
        mutableListOf<TextView>(
                view.findViewById<TextView>(R.id.tv_manage),
                view.findViewById<TextView>(R.id.tv_reportgroup),
                view.findViewById<TextView>(R.id.tv_regulation)
        ).forEach {
             it.setOnClickListener { view ->
                 when(view.id) {
                     R.id.tv_manage -> {
                         MENUITEM.MANAGE
                     }
                     R.id.tv_reportgroup -> {
                         MENUITEM.REPORT
                     }
                     R.id.tv_regulation -> {
                         MENUITEM.REGULATION
                     }
                     else -> {
                         // Any other id yields null, which skips both the callback and the
                         // dismiss.
                         null
                     }
                 }?.let {
                     mItemClickListener.invoke(it)
                     dismiss()
                 }
             }
        }
    }

    /**
     * 显示位置
     */
    fun showLocation(resourId: Int) {
        // The anchor is looked up by id in the activity; the y offset of -8dp lifts the popup 8dp
        // so it overlaps the anchor's bottom edge.
        showAsDropDown(mActivity?.findViewById<View>(resourId), DeviceUiUtils.dpToPx(0f).toInt(), DeviceUiUtils.dpToPx(-8f).toInt())
    }
}
