/*
 * Lists phone contacts in three row styles inside an auto-paging adapter. getViewType reads the
 * viewType carried by each RegistedContactModel and falls back to 1001. View creation and binding
 * both switch on the same three codes. Registered and unregistered rows hand the raw item to their
 * custom item layout, while a divider row only shows the model's dividerText.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter.ThemeViewHolder
import com.sybevik.jianshu.core.http.models.RegistedContactModel
import com.sybevik.jianshu.ui.home.main.follow.makefriend.view.UserRegistedItemLayout
import com.sybevik.jianshu.ui.home.main.follow.makefriend.view.UserUnRegistedItemLayout
import com.obrovan.haruki.R

/**
 * 功能描述：通讯录好友ADAPTER
 */
class PhoneBookFriendAdapter(var mContext: Context) : AutoFlipOverRecyclerViewAdapter<Any>() {
    private val mInflater: LayoutInflater by lazy {
        LayoutInflater.from(mContext)
    }

    // 1001: registered contact, 1002: unregistered contact, 1003: text divider
    override fun getViewType(position: Int): Int {
        val item = getItem(position)
        // For example, a RegistedContactModel with viewType 1003 becomes a divider row, one with a
        // null viewType becomes 1001, and an item of any other class also becomes 1001.
        return when (item) {
            is RegistedContactModel -> item.viewType ?: 1001
            else -> {
                1001
            }
        }
    }

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        val viewType = getViewType(position)
        when (viewType) {
            // The item is passed untyped; the item layout decides how to read it.
            1001 -> {
                (holder?.itemView as UserRegistedItemLayout).setItemData(getItem(position))
            }
            1002 -> {
                (holder?.itemView as UserUnRegistedItemLayout).setItemData(getItem(position))
            }
            // An empty string replaces a missing dividerText or a non-contact item, so a recycled
            // TextView does not keep the text of an earlier divider.
            1003 -> {
                (holder?.itemView as TextView).text = (getItem(position) as? RegistedContactModel)?.dividerText
                        ?: ""
            }
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder? {
        when (viewType) {
            1001 -> {
                val view = mInflater.inflate(R.layout.view_contacts_registed, parent, false)
                return UserRegistedThemeViewHolder(view)
            }
            1002 -> {
                val view = mInflater.inflate(R.layout.view_contacts_unregisted, parent, false)
                return UserUnRegistedThemeViewHolder(view)
            }
            1003 -> {
                val view = mInflater.inflate(R.layout.view_text_divider, parent, false)
                return UserTextDividerThemeViewHolder(view)
            }
        }
        // Reached for any code other than the three layouts above.
        return null
    }

    /**
     * These holders carry no extra state; each class only marks which layout it wraps.
     */
    class UserRegistedThemeViewHolder(itemView: View) : ThemeViewHolder(itemView)

    class UserUnRegistedThemeViewHolder(itemView: View) : ThemeViewHolder(itemView)

    class UserTextDividerThemeViewHolder(itemView: View) : ThemeViewHolder(itemView)
}
