/*
 * Wraps an item view without binding data, and its empty switchTheme skips the base theme handling
 * entirely.
 */
package com.obrovan.wireless.group.report.viewholder

import android.util.TypedValue
import android.view.View

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter

class UnresolvedReportsItemViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
    override fun switchTheme(typedValue: TypedValue) {
    }
}
