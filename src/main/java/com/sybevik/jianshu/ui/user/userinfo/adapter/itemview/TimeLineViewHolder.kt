/*
 * Holds a timeline item view and keeps the base theme view holder's behavior unchanged.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter.itemview

import android.view.View
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter

class TimeLineViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView)
