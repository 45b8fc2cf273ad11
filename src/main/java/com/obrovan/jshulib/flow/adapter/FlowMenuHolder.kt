/*
 * Binds one menu row in a recycler list using one of two layouts, picked by the mGroupPage string
 * ("firstPage" or "secondPage"). bindData runs three steps in a fixed order. clear wipes text and
 * icon left over from a recycled row. switchItemType sets the row height and which child views
 * show. fillDataByGroupPageType writes the text, icon and arrow and attaches the click handler. A
 * row click passes its item to mFlowItemClickListener, which does nothing until a caller assigns
 * it. Any other mGroupPage value leaves the layout and content alone and only sets the click
 * handler.
 */
package com.obrovan.jshulib.flow.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.flow.Menu
import com.obrovan.jshulib.R

/**
 * 对于第一个Page，一级页面, 第二个Page，二级页面的ViewHolder
 */
class FlowMenuHolder(
        itemView: View,
        /**
         * 该ViewHolder的表现形式，firstPage代表一级页面，secondPage代表二级页面
         */
        var mGroupPage: String) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

    /**
     * Codes compared against menu.icon; a value outside 0..4 falls back to the default drawable,
     * the same one used for ICON_DEFAULT.
     */
    companion object {
        const val ICON_DEFAULT = 0
        const val ICON_OPEN_LINK = 1
        const val ICON_SHIELD_ACCURATE = 2
        const val ICON_SHIELD_AUTHOR = 3
        const val ICON_NOT_SHOW = 4
    }

    private val tv_menu_main = itemView.findViewById<TextView>(R.id.tv_menu_main)
    private val tv_menu_sub = itemView.findViewById<TextView>(R.id.tv_menu_sub)
    private val rl_menu_root = itemView.findViewById<RelativeLayout>(R.id.rl_menu_root)
    private val iv_menu_rightarrow = itemView.findViewById<ImageView>(R.id.iv_menu_rightarrow)
    private val iv_menu = itemView.findViewById<ImageView>(R.id.iv_menu)


    /**
     * Replaced from outside; the handler set in fillDataByGroupPageType reads this field at click
     * time, so a later assignment still takes effect.
     */
    var mFlowItemClickListener: (Menu.ItemsBean) -> Unit = {}

    /**
     * 重置所有View
     */
    private fun clear() {
        tv_menu_main.text = ""
        iv_menu.setImageDrawable(null)
        tv_menu_sub.text = ""
    }

    /**
     * 根据data的数据，以及当前页面的情况，填充数据
     */
    private fun fillDataByGroupPageType(menu: Menu.ItemsBean) {
        when (mGroupPage) {
            "firstPage" -> {
                tv_menu_main.text = menu.text
                // switchItemType has already made the subtitle visible on firstPage, so this hides
                // it again when hint_text is null or empty.
                tv_menu_sub.visibility = if (!TextUtils.isEmpty(menu.hint_text)) {
                    tv_menu_sub.text = menu.hint_text
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // For example, icon 3 shows the dislike-user drawable and icon 7 shows the default
                // one.
                iv_menu.setImageResource(when (menu.icon) {
                    ICON_OPEN_LINK -> R.drawable.icon_discover_link
                    ICON_SHIELD_AUTHOR -> R.drawable.icon_discover_dislike_user
                    ICON_SHIELD_ACCURATE -> R.drawable.icon_discover_dislike_group
                    ICON_NOT_SHOW -> R.drawable.icon_discover_dislike
                    ICON_DEFAULT -> R.drawable.icon_flowmenu_default
                    else -> R.drawable.icon_flowmenu_default
                })
                //设置二级页面的右箭头
                iv_menu_rightarrow.visibility = if (menu.hasSecondaryGroup()) {
                    View.VISIBLE
                } else View.GONE
            }
            "secondPage" -> {
                // On secondPage only the main text is filled, because switchItemType has already
                // hidden the icon, subtitle and arrow.
                tv_menu_main.text = menu.text
            }
        }

        //对点击事件进行点击接口封装
        rl_menu_root.setOnClickListener { mFlowItemClickListener.invoke(menu) }
    }

    /**
     * 切换不同类型的Item展示
     */
    private fun switchItemType() {
        when (mGroupPage) {
            "firstPage" -> {
                // Changes the existing layout params object in place, converting 65 dp to pixels.
                rl_menu_root.layoutParams.height = DeviceUiUtils.dpToPx(65f)
                iv_menu.visibility = View.VISIBLE
                tv_menu_sub.visibility = View.VISIBLE
            }

            "secondPage" -> {
                rl_menu_root.layoutParams.height = DeviceUiUtils.dpToPx(55f)
                iv_menu.visibility = View.GONE
                tv_menu_sub.visibility = View.GONE
                iv_menu_rightarrow.visibility = View.GONE
            }
        }
    }

    /**
     * 外部绑定数据使用的入口
     */
    fun bindData(menu: Menu.ItemsBean) {
        // The order matters: switchItemType forces the subtitle visible on firstPage, and
        // fillDataByGroupPageType then hides it when there is no hint. Reversing the two calls
        // would leave an empty subtitle showing.
        clear()
        switchItemType()
        fillDataByGroupPageType(menu)
    }


}
