/*
 * Builds the tag views for a novel's category labels in a flow layout, reading categories from the
 * list handed to the TagAdapter base. Each view is a NovelTagLabelItemLayout marked as a paid or
 * normal label depending on isPaidNovel.
 */
package com.sybevik.jianshu.novel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.sybevik.jianshu.common.view.flowlayout.FlowLayout
import com.sybevik.jianshu.common.view.flowlayout.TagAdapter
import com.sybevik.jianshu.core.http.models.Notebook
import com.sybevik.jianshu.novel.R
import com.sybevik.jianshu.novel.view.NovelTagLabelItemLayout

class NovelLabelTagAdapter(var mActivity: Context, var categories: List<Notebook.CategoryModel>, var isPaidNovel: Boolean): TagAdapter<Notebook.CategoryModel>(categories) {

    private fun createTextView(categoryModel: Notebook.CategoryModel?): View? {
        var finalCategoryModel = categoryModel
        // A null category or one with a null or empty name yields no view, so that position shows
        // nothing.
        if (finalCategoryModel?.name?.isNotEmpty() != true) {
            finalCategoryModel = null
        }

        return finalCategoryModel?.let {
            (LayoutInflater.from(mActivity).inflate(R.layout.item_novel_label, null, false) as NovelTagLabelItemLayout).apply {
                // 1002 marks a label of a paid novel, 1001 a normal one
                setLabelData(it,
                    if (isPaidNovel) 1002
                    else 1001 )
            }
        }
    }

    override fun getCount(): Int {
        // With no data the adapter reports zero items rather than failing.
        return allData?.size ?: 0
    }

    override fun getItem(position: Int): Notebook.CategoryModel? {
        return allData?.get(position)
    }

    override fun getView(parent: FlowLayout, position: Int, notebook: Notebook.CategoryModel?): View? {
        return createTextView(getItem(position))
    }

}
