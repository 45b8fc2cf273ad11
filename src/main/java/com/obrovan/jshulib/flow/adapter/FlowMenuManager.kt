/*
 * Decides how a feed item's menu opens. When there are two or more items, it shows
 * FlowPrimaryDialogFragment and reports the removal after an item in the dialog is clicked.
 * Otherwise it reports the first item's click engagement and signals the removal straight away.
 * The report goes through QianEventReporter with the action and val values of the item's action
 * data.
 */
package com.obrovan.jshulib.flow.adapter

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.sybevik.jianshu.core.http.models.flow.Menu
import com.obrovan.jshulib.flow.dialog.FlowPrimaryDialogFragment
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.wireless.tracker.QianEventReporter
import java.util.HashMap

object FlowMenuManager {
    fun showMenu(context: Context, menu: Menu, listener: IRemovedItemListener?) {
        // 多于一个item时弹出菜单，否则直接上报并移除
        val validMenu = if (menu.items != null && menu.items.size > 1) {
            menu
        } else {
            null
        }
        // validMenu is null when items is null or holds zero or one entry, so a single-item menu
        // goes to the run branch and skips the dialog.
        validMenu?.apply {
            FlowPrimaryDialogFragment.newInstance(menu).also {
                it.mItemClickListener = {
                    listener?.onItemRemoved()
                }
                // Throws ClassCastException unless context is an AppCompatActivity; the dialog tag
                // is the menu class name.
                it.show((context as AppCompatActivity).supportFragmentManager, menu::class.java.toString())
            }
        } ?: run {
            uploadEngagementEvent(menu.firstItem)
            listener?.onItemRemoved()
        }
    }

    /**
     * Menu中有一个节点item只有一条点击数据的将其上报
     */
    fun uploadEngagementEvent(itemData: Menu.ItemsBean?) {
        // Returns without reporting when the item, its action or the action's data is null.
        val action = itemData?.action ?: return
        val actionData = action.data ?: return
        val params = HashMap<String, String>()
        params["action"] = actionData.action
        params["val"] = actionData.`val`
        itemData.mon?.let {
            val list = it.clickUrls
            // Only the first click URL is reported, and nothing is sent when mon or its list is
            // null or empty.
            if (list != null && !list.isEmpty()) {
                QianEventReporter.upload(QianEventReporter.QianEventBuilder.feedback(it.clickUrls[0], params).build())
            }
        }
    }

}
