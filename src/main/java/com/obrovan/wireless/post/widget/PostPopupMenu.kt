/*
 * Shows a drop-down PopupWindow that lists the post actions passed in as MENUITEM values and
 * reports which one was tapped. The constructor inflates the layout. getMatchViewIds then pairs
 * each requested item with its label TextView and divider View, and tags the label with the enum.
 * init makes each label visible, copies the enum's current text onto it and wires a click that
 * calls mItemClickListener and then dismisses. Labels come from MENUITEM.text, so that text must
 * be set before construction. showLocation anchors the popup under a view of mActivity.
 */
package com.obrovan.wireless.post.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.obrovan.group.R
import com.obrovan.wireless.post.widget.PostPopupMenuItemFactory.MENUITEM

/**
 * mMenuItems is read only once, during init, so changing it afterwards does not rebuild the items
 * already shown.
 */
class PostPopupMenu(
        var mActivity: Activity?,
        var mMenuItems: List<MENUITEM>
) : PopupWindow(mActivity) {

    /**
     * Read when an item is clicked, not during init, so it can be assigned after construction; the
     * default does nothing, but the popup still dismisses.
     */
    var mItemClickListener: (item: MENUITEM) -> Unit = {}

    /**
     * The result follows the order of mMenuItems, not the layout order, and a repeated item yields
     * a repeated pair for the same views. Each label's tag is set to its enum here so the click
     * handler in init can read it back.
     */
    fun getMatchViewIds(rootView: View): List<Pair<TextView, View>> {
        val list = mutableListOf<Pair<TextView, View>>()

        this.mMenuItems.forEach {
            when (it) {
                MENUITEM.SHARE -> {
                    val pair = Pair(R.id.tv_sharepost, R.id.v_line_share)
                    list.add(Pair((rootView.findViewById(pair.first) as TextView).apply { tag = it }, rootView.findViewById(pair.second) as View))
                }
                MENUITEM.DISMISS -> {
                    val pair = Pair(R.id.tv_dismisspost, R.id.v_line_dismiss)
                    list.add(Pair((rootView.findViewById(pair.first) as TextView).apply { tag = it }, rootView.findViewById(pair.second) as View))
                }
                MENUITEM.FORBIDDEN_REPLY -> {
                    val pair = Pair(R.id.tv_forbiddenreply, R.id.v_line_forbiddenreply)
                    list.add(Pair((rootView.findViewById(pair.first) as TextView).apply { tag = it }, rootView.findViewById(pair.second) as View))
                }
                MENUITEM.AS_BEST -> {
                    val pair = Pair(R.id.tv_set_best, R.id.v_line_set_top)
                    list.add(Pair((rootView.findViewById(pair.first) as TextView).apply { tag = it }, rootView.findViewById(pair.second) as View))
                }
                MENUITEM.AS_TOP -> {
                    val pair = Pair(R.id.tv_set_top, R.id.v_line_set_best)
                    list.add(Pair((rootView.findViewById(pair.first) as TextView).apply { tag = it }, rootView.findViewById(pair.second) as View))
                }
                MENUITEM.REPORT -> {
                    val pair = Pair(R.id.tv_reportpost, R.id.v_line_reportpost)
                    list.add(Pair((rootView.findViewById(pair.first) as TextView).apply { tag = it }, rootView.findViewById(pair.second) as View))
                }
                MENUITEM.SHUT_AUTHOR_UP -> {
                    val pair = Pair(R.id.tv_shut_author_up, R.id.v_line_shut_author_up)
                    list.add(Pair((rootView.findViewById(pair.first) as TextView).apply { tag = it }, rootView.findViewById(pair.second) as View))
                }
                MENUITEM.IN_BLACKLIST -> {
                    val pair = Pair(R.id.tv_thorw_in_blacklist, R.id.v_line_thorw_in_blacklist)
                    list.add(Pair((rootView.findViewById(pair.first) as TextView).apply { tag = it }, rootView.findViewById(pair.second) as View))
                }
                MENUITEM.DELETE -> {
                    val pair = Pair(R.id.tv_delete_post, R.id.v_line_delete_post)
                    list.add(Pair((rootView.findViewById(pair.first) as TextView).apply { tag = it }, rootView.findViewById(pair.second) as View))
                }
            }
        }
        return list
    }

    /**
     * Anchors below the view with resourId in mActivity, with an x offset of 0 and shifted up by
     * 8dp.
     */
    fun showLocation(resourId: Int) {
        showAsDropDown(this.mActivity?.findViewById(resourId),
                DeviceUiUtils.dpToPx(0f),
                DeviceUiUtils.dpToPx(-8f))
    }

    init {

        // Inflated with no parent, so the root's own layout params are not applied; the window's
        // width and height are set below instead.
        val rootView = LayoutInflater.from(mActivity).inflate(R.layout.post_popup_menu, null) as View

        this.contentView = rootView
        this.width = DeviceUiUtils.dpToPx(120f)
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.isFocusable = true
        this.isTouchable = true
        this.isOutsideTouchable = true

        // A non-null background drawable is set alongside isOutsideTouchable so taps outside the
        // popup can close it; being transparent, it leaves the layout's own background visible.
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val matchViewIds = getMatchViewIds(rootView)
        // Example: for [SHARE, REPORT], index 0 keeps its divider, and index 1 (size - 1) hides
        // it.
        matchViewIds.forEachIndexed { index, p ->
            p.first.apply {
                val tag = this.tag
                (tag as MENUITEM).text?.let {
                    if (!TextUtils.isEmpty(it)) {
                        this.setText(it)
                    }
                }

                // Only the items in mMenuItems are made visible here; the others keep whatever
                // visibility the layout gives them.
                visibility = View.VISIBLE
                // The tag is read at click time, and the listener runs before the popup is
                // dismissed.
                setOnClickListener { this.tag.let { mItemClickListener.invoke(it as MENUITEM); this@PostPopupMenu.dismiss() } }
            }
            // the divider after the last visible item is hidden
            p.second.visibility = if (index == matchViewIds.size - 1) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

}
