/*
 * Paged adapter for a comment detail list mixing comment rows and a divider row, choosing the
 * layout from each ArticleComment's adapterItemType. Comment rows bind to a CommentItemLayout with
 * the page source, top-divider flag and shared listener, while the divider row shows the child
 * comment count and is remembered in mDividerData. Any other view type falls back to the base
 * adapter's holder.
 */
package com.obrovan.jshulib.adapters.comment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.obrovan.jshulib.R
import com.obrovan.jshulib.widget.CommentDetailDividerItemLayout
import com.obrovan.jshulib.widget.comment.CommentItemLayout

class CommentDetailAdapter(var mContext: Context) : AutoFlipOverRecyclerViewAdapter<ArticleComment>() {
    var mDividerData: ArticleComment? = null

    var mInfalter: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Copied into each comment row's mFromType at bind time, so changing it affects only rows
     * bound afterwards.
     */
    var mAdapterFromPage: Int = 2006

    var mItemComemntListener: CommentItemLayout.OnCommentListener? = null

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        val item = getItem(position)
        // A null item skips binding, so a recycled holder keeps whatever it showed before.
        if(item == null)return
        when (item.adapterItemType) {
            CONST_ADAPTER_ITEM_TYPE_COMMENT -> {
                // The cast assumes the root of item_novel_comment is a CommentItemLayout; any
                // other root throws ClassCastException here.
                val itemLayout = holder?.itemView as CommentItemLayout
                //第一条评论是父级评论，不显示分割线
                itemLayout.showTopDivider(!isFirstChildComment(position))
                itemLayout.mFromType = mAdapterFromPage
                itemLayout.setItemData(item)
                itemLayout.setOnCommentListener(mItemComemntListener)
            }

            CONST_ADAPTER_ITEM_TYPE_DIVIDER -> {
                val itemLayout = holder?.itemView as CommentDetailDividerItemLayout
                // Holds the divider item bound most recently.
                mDividerData = item
                itemLayout.setItemData(item.child_comments_count)
            }
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
        var holder: ThemeViewHolder
        when (viewType) {
            CONST_ADAPTER_ITEM_TYPE_COMMENT -> {
                var itemView = mInfalter.inflate(R.layout.item_novel_comment, parent, false)
                holder = CommentNormalViewHolder(itemView)
            }
            CONST_ADAPTER_ITEM_TYPE_DIVIDER -> {
                var itemView = mInfalter.inflate(R.layout.item_comment_detail_divider, parent, false)
                holder = CommentDividerViewHolder(itemView)
            }
            else -> {
                holder = super.onCreateItemViewHolder(parent, viewType)
            }
        }
        return holder
    }

    override fun getViewType(position: Int): Int {
        // The type comes straight from the data, so items must carry 1001 or 1002 to get a custom
        // row.
        val item = getItem(position) as ArticleComment
        return item.adapterItemType
    }

    /**
     * 0 + 2 gives 2.
     */
    private fun isFirstChildComment(postion: Int): Boolean {
        // 子评论的第一条评论的position为2
        return postion == (CONST_PARENT_COMMENT_POSITON + 2)
    }

    class CommentNormalViewHolder(itemView: View) : ThemeViewHolder(itemView) {

    }

    class CommentDividerViewHolder(itemView: View) : ThemeViewHolder(itemView) {

    }

    /**
     * These values must match the adapterItemType carried by data items, since getViewType returns
     * that field unchanged.
     */
    companion object {
        // 自定义adapter type
        const val CONST_ADAPTER_ITEM_TYPE_COMMENT = 1001
        const val CONST_ADAPTER_ITEM_TYPE_DIVIDER = 1002

        // 第一条评论是父级评论
        const val CONST_PARENT_COMMENT_POSITON = 0
    }


}
