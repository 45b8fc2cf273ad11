/*
 * Sizes and binds badge cards for a gallery list built on BaseGallaryListAdapter. The inflater,
 * side offset and item rate come from that base class, and each card is a BadgeGallarylItemLayout.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.view.cardslideview.BaseGallaryListAdapter
import com.sybevik.jianshu.core.http.models.article.BadgeModel
import com.sybevik.jianshu.jsuser.R
import com.sybevik.jianshu.ui.user.userinfo.adapter.itemview.BadgeGallarylItemLayout
import kotlin.math.roundToInt

class BadgeListGallaryAdatper(mContext: Context) : BaseGallaryListAdapter<BadgeModel>(mContext) {
    var mContext: Context = mContext

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder, position: Int) {
        val itemView = (holder.itemView as? BadgeGallarylItemLayout)

        // A view of another type is skipped by the safe cast and stays unbound.
        itemView?.setData(getItem(position), position)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        val itemView = mInflater.inflate(R.layout.item_badge_gallary_list, parent, false)

        // Card width leaves the side offset on both sides; height follows the item rate
        val layoutParams = (itemView.layoutParams as RecyclerView.LayoutParams)
        // The parent must already be measured, or the width comes out 0. With a 1080 px parent and
        // an offset of 0.1, width is 1080 / 1.2 = 900. An item rate of 1.5 then gives a height of
        // 1350.
        layoutParams.width = (parent.measuredWidth / (1 + 2 * mSideOffsetPercent)).roundToInt()
        layoutParams.height = (layoutParams.width * mItemRate).roundToInt()
        return BadgeListGallaryItemViewHolder(itemView)
    }

    class BadgeListGallaryItemViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView)
}
