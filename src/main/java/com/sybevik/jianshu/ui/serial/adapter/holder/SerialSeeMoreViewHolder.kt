/*
 * Binds a single "see more" row for a book category. The label is a fixed prefix, the category
 * name and a trailing arrow, and tapping the row opens SerialListActivity for that category. init
 * applies the theme's text colour to the label and the divider background once, and bindData only
 * sets the text and the click target.
 */
package com.sybevik.jianshu.ui.serial.adapter.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.http.models.BookCategoryModel
import com.sybevik.jianshu.ui.serial.SerialListActivity
import com.obrovan.haruki.R

class SerialSeeMoreViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
    private var tvSeeMore: TextView? = null
    private var divider: View? = null

    companion object {
        fun newInstance(parent: ViewGroup?): SerialSeeMoreViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_serial_see_more, parent, false)
            return SerialSeeMoreViewHolder(view)
        }
    }

    init {
        tvSeeMore = mViewBuilder.setUnusedAttr(R.id.tv_see_more).setColor2fb1Text().build() as TextView?
        divider = mViewBuilder.setUnusedAttr(com.sybevik.jianshu.R.id.divider).setListDividerBackground().build() as View?
    }

    fun bindData(categoryModel: BookCategoryModel?) {
        // A null model or a null name gives the prefix with no name between it and the arrow.
        ViewUtils.setTextOrEmpty("查看更多${categoryModel?.name ?: ""} ›", tvSeeMore)
        itemView?.setOnClickListener {
            // The category is converted with toCategory when clicked; if the model was null, null
            // is passed on.
            SerialListActivity.start(ActivityUtils.getActivity(itemView.context), categoryModel?.toCategory())
        }
    }
}
