/*
 * Holds an item view with no bindings, and its switchTheme is empty, so theme changes do nothing
 * here.
 */
package com.obrovan.wireless.group.report.viewholder

import android.util.TypedValue
import android.view.View

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter

class UnresolvedAllReportsViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
    override fun switchTheme(typedValue: TypedValue) {

    }
}
