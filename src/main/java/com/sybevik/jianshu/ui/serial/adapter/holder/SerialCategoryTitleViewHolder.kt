/*
 * Shows a category name as a section title row and lets callers read that name back from the bound
 * TextView.
 */
package com.sybevik.jianshu.ui.serial.adapter.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.http.models.BookCategoryModel
import com.obrovan.haruki.R

class SerialCategoryTitleViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

    var tvCategoryName: TextView? = null

    init {
        mViewBuilder.setUnusedAttr(R.id.tv_category_name)
        mViewBuilder.setColor2fb1Text()
        tvCategoryName = mViewBuilder.build() as TextView
    }

    /**
     * A null model or name reaches setTextOrEmpty as null, and that helper decides what the title
     * shows.
     */
    fun bindData(categoryModel: BookCategoryModel?) {
        ViewUtils.setTextOrEmpty(categoryModel?.name, tvCategoryName)
    }

    /**
     * Reads the name from the TextView rather than from a stored model, so it reflects the last
     * bindData call.
     */
    fun getCategoryName(): String? {
        return tvCategoryName?.text?.toString()
    }

    companion object {
        fun newInstance(parent: ViewGroup?): SerialCategoryTitleViewHolder {
            val view = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_serial_category_title, parent, false)
            return SerialCategoryTitleViewHolder(view)
        }
    }
}
