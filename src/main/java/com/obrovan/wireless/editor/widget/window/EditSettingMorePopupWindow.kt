/*
 * Shows a full-width settings popup at the bottom of the activity window, as tall as the emoji
 * keyboard dimension, listing menu items in a vertical RecyclerView. The adapter is built once in
 * init, and its click and switch callbacks forward to the two listener properties, which are read
 * on every event, so callers may assign them any time after construction. setSettingItems fills
 * the list and showWindow displays it.
 */
package com.obrovan.wireless.editor.widget.window

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.jseditor.R
import com.obrovan.wireless.editor.widget.adapter.EditSettingMoreListAdapter
import com.obrovan.wireless.editor.widget.util.EditSettingPopupMenuItemFactory

/**
 * 说明：编辑页面-更多设置
 */

class EditSettingMorePopupWindow(var mActivity: Activity) : PopupWindow() {

    var mAdapter: EditSettingMoreListAdapter? = null
    var mAdapterItemClickListener: ((EditSettingPopupMenuItemFactory.MENUITEM) -> Unit) = {}
    /**
     * Receives the item, its new checked state and a result callback from the adapter; the default
     * ignores all three, so that callback is never called unless a listener is assigned.
     */
    var mAdapterItemSwitchListener: ((EditSettingPopupMenuItemFactory.MENUITEM, Boolean, (Boolean , String) -> Unit) -> Unit) = { _, _, _ -> }

    init {
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.activity_edit_setting_more, null)
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        height = mActivity.resources.getDimension(R.dimen.emoji_keyboard_height).toInt()
        animationStyle = R.style.PopupAnimationFast

        contentView ?.run {
            findViewById<RecyclerView>(R.id.recycle_setting_list).apply {
                layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
                mAdapter = EditSettingMoreListAdapter(mActivity).apply {
                    // Forwards through the property instead of capturing its current value, so a
                    // listener assigned later still gets clicks.
                    onSettingItemClickListener = { item ->
                        mAdapterItemClickListener.invoke(item)
                    }
                    onSettingItemSwitchListener = { item, isChecked, callback ->
                        mAdapterItemSwitchListener.invoke(item, isChecked, callback)
                    }
                }
                adapter = mAdapter
            }
        }
    }

    fun setSettingItems(editSettingMoreItems: MutableList<EditSettingPopupMenuItemFactory.MENUITEM>) {
        mAdapter?.run {
            setItems(editSettingMoreItems, 2)
        }
    }

    fun showWindow(view: View) {
        // The anchor view only supplies the window token; Gravity.BOTTOM with zero offsets pins
        // the popup to the bottom edge.
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }
}
