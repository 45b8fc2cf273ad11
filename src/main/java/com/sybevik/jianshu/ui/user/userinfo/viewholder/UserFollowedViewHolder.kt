/*
 * Declares a view holder with no members of its own, so it behaves exactly as
 * BaseRecyclerViewAdapter.ThemeViewHolder with its own distinct type.
 */
package com.sybevik.jianshu.ui.user.userinfo.viewholder

import android.view.View
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter

class UserFollowedViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
}
