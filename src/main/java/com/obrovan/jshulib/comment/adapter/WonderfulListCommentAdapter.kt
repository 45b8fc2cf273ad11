/*
 * Adapter that shows only the wonderful comments of one article: its normal-comment add and set
 * methods do nothing, while wonderful lists are kept in both mWonderfulCommentList and the
 * displayed items. Each item of view type 1001 is bound to a CommentItemLayout whose comment
 * receives a Note built from mArticleInfo. Other view types are created and bound by
 * BaseCommentListAdapter. mArticleInfo and mCommentListener are read at bind time, so they must be
 * set before the items are shown.
 */
package com.obrovan.jshulib.comment.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.Note
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.obrovan.jshulib.R
import com.obrovan.jshulib.widget.comment.BaseCommentListAdapter
import com.obrovan.jshulib.widget.comment.CommentItemLayout

class WonderfulListCommentAdapter(context: Context, var mArticleInfo: ArticleDetailModel?) : BaseCommentListAdapter(context) {

    var mCommentListener: CommentItemLayout.OnCommentListener? = null

    /**
     * Copied into each bound layout's mFromType.
     */
    var mWonderFulAdapterFromPage = 2008

    init {
        adapterType = 1002
    }


    class WonderCommentViewHolder constructor(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView)

    override fun getViewType(position: Int): Int {
        /**
         * Falls back to 1001 when getItem gives null, so such positions get the comment layout.
         */
        return getItem(position)?.modelType ?: 1001
    }

    /**
     * Left empty, so normal comments never reach this adapter's items.
     */
    override fun addComments(normalCommentList: List<ArticleComment>?) {
    }

    override fun setComments(normalCommentList: List<ArticleComment>?) {
    }

    override fun addWonderfulComments(wonderfulCommentList: List<ArticleComment>?) {
        wonderfulCommentList?.let {
            // Appends to both the base list and the displayed items, keeping the two in the same
            // order.
            mWonderfulCommentList.addAll(it)
            addItems(it)
        }
    }

    override fun setWonderfulComments(wonderfulCommentList: List<ArticleComment>?) {
        wonderfulCommentList?.let {
            // Clearing first makes this a replace rather than an append; a null list leaves both
            // lists as they were.
            mWonderfulCommentList.clear()
            mWonderfulCommentList.addAll(it)
      setItems(it)
    }
  }

  override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
    return when (viewType) {
      1001 -> {
        // Not attached here because RecyclerView attaches the item view itself.
        val inflate = mInfalter.inflate(R.layout.item_novel_comment, parent, false)
        WonderCommentViewHolder(inflate)
      }

      else -> {
        super.onCreateItemViewHolder(parent, viewType)
      }
    }
  }

  override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
    if (getViewType(position) == 1001) {
      (holder?.itemView as CommentItemLayout).let {
        it.mFromType = mWonderFulAdapterFromPage
        val comment = getItem(position)
        // A fresh Note is made on every bind from the current mArticleInfo; missing ids become 0.
        val note = Note()
        note.title = mArticleInfo?.title
        note.slug = mArticleInfo?.slug
        note.id = mArticleInfo?.id ?: 0
        note.user = UserRB().apply {
          id = mArticleInfo?.user?.id ?: 0
          nickname = mArticleInfo?.user?.nickname
        }
        // Changes the item itself, so the Note stays on the comment after it is bound.
        comment.note = note
        // With no article info the comment counts as commentable.
        comment.isCommentable = mArticleInfo?.isCommentable ?: true
        it.setItemData(comment)

        it.setOnCommentListener(mCommentListener)
      }
    }
    // Runs for every view type, after the comment setup above.
    super.onBindItemViewHolder(holder, position)
  }
}
