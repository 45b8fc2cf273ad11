/*
 * Shows a list of categories as a grid of tappable cells inside a recycler item, or an empty-state
 * layout when there are none. newInstance inflates the layout, and init looks up the grid and the
 * empty layout once. bindData then rebuilds the grid from scratch on every bind. Each cell, real
 * or blank, gets layout params with zero width and a column weight of one third, so the cells
 * share the row width. Taps go to the caller's OnAddCategoryListener along with the tapped
 * category.
 */
package com.sybevik.jianshu.ui.serial.adapter.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.http.models.CategoryModel
import com.obrovan.haruki.R

class SerialRecommendCategoryViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
    private var recommendCategoryLayout: GridLayout? = null
    private var emptyLayout: LinearLayout? = null

    /**
     * Pixel size of spacing_10dp, read once in init and used as each cell's left and bottom
     * margin; getLayoutParams falls back to 0 if it is null.
     */
    private var margin: Int? = null

    companion object {
        fun newInstance(parent: ViewGroup?): SerialRecommendCategoryViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.footer_serial_recommend_category, parent, false)
            return SerialRecommendCategoryViewHolder(view)
        }
    }

    init {
        recommendCategoryLayout = mViewBuilder.setUnusedAttr(R.id.gl_recommend_category).build() as GridLayout?
        emptyLayout = mViewBuilder.setUnusedAttr(R.id.ll_empty_layout).build() as LinearLayout?

        margin = itemView.context.resources.getDimensionPixelSize(com.sybevik.jianshu.R.dimen.spacing_10dp)
    }

    /**
     * A null or empty list shows only the empty layout; otherwise the grid is shown and refilled
     * from the list.
     */
    fun bindData(categoryList: List<CategoryModel>?, onAddCategoryListener: OnAddCategoryListener?) {
        if (categoryList.isNullOrEmpty()) {
            emptyLayout?.visibility = View.VISIBLE
            recommendCategoryLayout?.visibility = View.GONE
        } else {
            emptyLayout?.visibility = View.GONE
            recommendCategoryLayout?.visibility = View.VISIBLE
            // The holder is reused across binds, so old cells must be cleared first or each bind
            // would add to the previous ones.
            recommendCategoryLayout?.removeAllViews()

            for (category in categoryList) {
                addCategoryView(category, onAddCategoryListener)
            }

            // Fill the row with blank cells so each item keeps a third of the width
            if (categoryList.size == 1) {
                addSpaceView()
                addSpaceView()
            } else if (categoryList.size == 2) {
                addSpaceView()
            }
        }
    }

    private fun addCategoryView(category: CategoryModel, onAddCategoryListener: OnAddCategoryListener?) {
        // Inflated with no root, so its size and margins come only from the params passed to
        // addView.
        val view = LayoutInflater.from(itemView.context).inflate(R.layout.item_recommend_serial_category, null)
        recommendCategoryLayout?.addView(view, getLayoutParams())

        val categoryTv = view.findViewById<TextView>(R.id.tv_category)
        ViewUtils.setTextOrEmpty(category.name, categoryTv)

        view.setOnClickListener {
            onAddCategoryListener?.onAddCategory(category)
        }
    }

    /**
     * A plain blank View that takes up a weighted slot and has no click handling.
     */
    private fun addSpaceView() {
        val view = View(itemView.context)
        recommendCategoryLayout?.addView(view, getLayoutParams())
    }

    /**
     * Builds a fresh params object on each call so every child gets its own. An undefined row and
     * column let the grid place the cells in order, and width 0 with weight 1/3 splits the free
     * space evenly between the cells.
     */
    private fun getLayoutParams(): GridLayout.LayoutParams {
        val rowSpec = GridLayout.spec(GridLayout.UNDEFINED)
        val columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f/3f)
        val layoutParams = GridLayout.LayoutParams(rowSpec, columnSpec)
        layoutParams.width = 0
        layoutParams.leftMargin = margin ?: 0
        layoutParams.bottomMargin = margin ?: 0
        return layoutParams
    }

    /**
     * Callback from bindData, fired with the category whose cell was tapped.
     */
    interface OnAddCategoryListener {
        fun onAddCategory(category: CategoryModel)
    }
}
