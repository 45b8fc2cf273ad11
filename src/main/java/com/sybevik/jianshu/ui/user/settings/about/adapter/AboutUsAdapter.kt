/*
 * Recycler adapter that always shows a single row. The item count is one and the view type equals
 * the position, so position 0 maps to ABOUT_US_MAIN and inflates the about-us layout into an
 * AboutUsMainViewHolder.
 */
package com.sybevik.jianshu.ui.user.settings.about.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.ui.user.settings.about.view.AboutUsMainItemLayout
import com.obrovan.haruki.R

class AboutUsAdapter(mContext: Context) : BaseRecyclerViewAdapter<Any>() {
    companion object {
        const val ABOUT_US_MAIN = 0    //主模块的视图类型

        const val ABOUTUS_MODULE_COUNT = 1 //ModuleCount表示几块内容
    }

    private var mInflater: LayoutInflater
    var mContext: Context

    init {
        mInflater = LayoutInflater.from(mContext)
        this.mContext = mContext
    }

    /**
     * The view is inflated without attaching it to parent, because RecyclerView attaches rows
     * itself. Any view type other than ABOUT_US_MAIN yields null.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder? {
        if (viewType == ABOUT_US_MAIN) {
            val view = mInflater.inflate(R.layout.item_aboutus_main, parent, false)//根据模块布局ID实例化 View 对象，这里就是导入布局
            return AboutUsMainViewHolder(view)
        }
        return null

    }

    /**
     * The inflated layout's root must be an AboutUsMainItemLayout or this cast fails. The holder's
     * mViewBuilder is then handed to that layout.
     */
    class AboutUsMainViewHolder(itemView: View) : ThemeViewHolder(itemView) {
        init {
            (itemView as AboutUsMainItemLayout).setViewBuilder(mViewBuilder)
        }
    }


    override fun getItemCount(): Int {
        return ABOUTUS_MODULE_COUNT
    }

    override fun getViewType(position: Int): Int {
        return position
    }
}
