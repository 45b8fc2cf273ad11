/*
 * Empty subclass of the themed base holder that only wraps the given item view.
 */
package com.obrovan.wireless.group.recommend.viewholder

import android.view.View
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter

class GroupRecommendItemHeadHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
}
