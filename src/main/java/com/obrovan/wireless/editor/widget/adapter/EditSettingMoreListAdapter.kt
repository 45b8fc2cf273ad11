/*
 * Binds settings menu items into CommonSettingItemView rows of two kinds, chosen by
 * pairParam.second. A value of 1001 marks a switch row; any other value marks a click row that
 * shows the first value as text on the right. Click rows send the item to
 * onSettingItemClickListener. Switch rows send the item, the new value and an update callback to
 * onSettingItemSwitchListener, which calls that callback to set the switch and its sub text.
 */
package com.obrovan.wireless.editor.widget.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter.ThemeViewHolder
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.jseditor.R
import com.obrovan.wireless.editor.widget.util.EditSettingPopupMenuItemFactory
import com.obrovan.wireless.editor.widget.util.EditSettingPopupMenuItemFactory.MENUITEM

class EditSettingMoreListAdapter(var mContext: Context) : AutoFlipOverRecyclerViewAdapter<EditSettingPopupMenuItemFactory.MENUITEM>() {
    var onSettingItemClickListener: (MENUITEM) -> Unit = {}
    /**
     * Update callback arguments: the switch state to show, and sub text that is shown only while
     * that state is true.
     */
    var onSettingItemSwitchListener: (MENUITEM, newValue: Boolean, update: (Boolean, String) -> Unit) -> Unit = { _, _, _ -> }

    private val mInflater = LayoutInflater.from(mContext)

    override fun onBindItemViewHolder(holder: ThemeViewHolder, position: Int) {
        val settingItemView = holder.itemView as CommonSettingItemView
        val item = getItem(position)

        // Rows are recycled, so every branch resets both listeners; here pairParam.first must be a
        // String or the cast throws.
        if (item.pairParam.second != 1001) {
            settingItemView.setRightReminderText(item.pairParam.first as String)
            settingItemView.setOnClickListener {
                onSettingItemClickListener.invoke(item)
            }
            settingItemView.setOnSwitchListener {}
        } else {
            // The switch is enabled with the inverse of the stored Boolean.
            val status = item.pairParam.first as Boolean
            settingItemView.setRightSwitcherEnable(!status)

            settingItemView.setOnSwitchListener { newValue ->
                onSettingItemSwitchListener.invoke(item, newValue) { swicherSwitchStatus, subContent ->
                    settingItemView.setRightSwitcherEnable(swicherSwitchStatus)

                    var subReminderContent: String = subContent
                    // Example: update(false, "x") clears the text and hides the sub content.
                    if (!swicherSwitchStatus) {
                        subReminderContent = ""
                    }

                    if (TextUtils.isEmpty(subReminderContent)) {
                        settingItemView.hideSubContent()
                    } else {
                        settingItemView.setSubContent(subReminderContent)
                    }

                }
            }

            // A no-op click listener replaces any listener left from a recycled click row.
            settingItemView.setOnClickListener { _ -> }
        }

        settingItemView.setLeftMainContentText(item.leftMainText)

        // Sub text is set from the third value on every bind; an update callback can change it
        // later.
        val subContent = item.pairParam.third

        if (TextUtils.isEmpty(subContent)) {
            settingItemView.hideSubContent()
        } else {
            settingItemView.setSubContent(subContent)
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder? {
        // Every view type inflates this same layout, and the cast in onBindItemViewHolder relies
        // on its root being a CommonSettingItemView.
        val itemView = mInflater.inflate(R.layout.item_edit_setting_more, parent, false)
        return EditSettingMoreItemLayout(itemView)
    }

    class EditSettingMoreItemLayout(view: View) : ThemeViewHolder(view)
}
