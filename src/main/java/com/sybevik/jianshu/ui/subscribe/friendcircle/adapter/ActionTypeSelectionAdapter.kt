/*
 * Binds TypeSelectionModel items to TextView cells of equal width and styles them with selector
 * drawables and colors taken from the theme. The selected look comes from each model's selected
 * flag. A tap only reports the cell's position through onItemSelectedListener.
 */
package com.sybevik.jianshu.ui.subscribe.friendcircle.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.TypeSelectionModel
import com.obrovan.haruki.R
import jianshu.foundation.util.ScreenUtils

class ActionTypeSelectionAdapter(var mContext: Context) :
        AutoFlipOverRecyclerViewAdapter<TypeSelectionModel>() {
    private val mInflater: LayoutInflater by lazy { LayoutInflater.from(mContext) }
    var onItemSelectedListener: (selectedIndex: Int) -> Unit = {}
    /**
     * Worked once at construction. If dpToPx(75f) gives 225 px, a 1080 px screen yields (1080 -
     * 225) / 4, about 213 px per cell.
     */
    val mWidth = (ScreenUtils.getScreenWidth() - DeviceUiUtils.dpToPx(75f)) / 4

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        (holder?.itemView as? TextView)?.apply {
            with(getItem(position)) {
                // One TypedValue serves both lookups, since each resolveAttribute call overwrites
                // it.
                val value = TypedValue()
                mContext.theme.resolveAttribute(R.attr.selector_action_type_shape,value,true)
                setBackgroundResource(value.resourceId)
                mContext.theme.resolveAttribute(R.attr.selector_text_color_action_type,value,true)
                setTextColor(mContext.resources.getColorStateList(value.resourceId))
                text = title
                isSelected = selected
                setOnClickListener {
                    // Passes the position captured at bind time.
                    onItemSelectedListener(position)
                }
            }
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
        return mInflater.inflate(R.layout.item_action_type_selection, parent, false)
                .let {
                    // Overrides the inflated width so that every cell gets mWidth, whatever the
                    // layout file says.
                    it.layoutParams = it.layoutParams.apply { width = mWidth }
                    return ActionTypeSelectionViewHolder(it)
                }
    }

    class ActionTypeSelectionViewHolder(itemView: View) : ThemeViewHolder(itemView)
}
