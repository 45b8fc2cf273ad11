/*
 * Comment list adapter with two view types, chosen from each item's modelType: 1001 for ordinary
 * comment rows and 1002 for 10dp divider rows. setWonderfulComments clears both kept lists and
 * shows the featured comments followed by one divider item. addComments appends ordinary comments
 * to mNormalCommentList and to the displayed items. setComments and addWonderfulComments are
 * empty, so only those two methods change what is shown.
 */
package com.sybevik.jianshu.novel.adapter

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.novel.R
import com.obrovan.jshulib.widget.comment.BaseCommentListAdapter
import com.obrovan.jshulib.widget.comment.CommentItemLayout
import org.jetbrains.anko.backgroundResource

class InteractionCommentAdapter(var context: Context) : BaseCommentListAdapter(context) {

    /**
     * Passed to each ordinary row when it is bound, so a new listener reaches only rows bound
     * after setOnCommentListener.
     */
    var mItemComemntListener: CommentItemLayout.OnCommentListener? = null
    init {
        adapterType = 1001
    }

    override fun setComments(normalCommentList: List<ArticleComment>?) {
    }

    override fun addComments(normalCommentList: List<ArticleComment>?) {
        if (normalCommentList != null) {
            mNormalCommentList.addAll(normalCommentList)
            addItems(normalCommentList)
        }
    }

    /**
     * Given 3 featured comments, mWonderfulCommentList keeps those 3, while the displayed items
     * become 4 with a divider at the end. A null or empty list leaves everything as it was.
     */
    override fun setWonderfulComments(wonderfulCommentList: List<ArticleComment>?) {
        // Appends a divider item after a non-empty list
        val setModelType = { items: MutableList<ArticleComment>? ->
            val list = if (items != null && items.isNotEmpty()) {
                val workNoteLable = ArticleComment()
                workNoteLable.modelType = 1002
                items.add(workNoteLable)
                items
            } else ArrayList<ArticleComment>()
            list
        }
        if (wonderfulCommentList != null && wonderfulCommentList.isNotEmpty()) {
            mWonderfulCommentList.clear()
            mNormalCommentList.clear()
            mWonderfulCommentList.addAll(wonderfulCommentList)
            // The divider is added to the caller's own list object, after the copy into
            // mWonderfulCommentList, so that copy never holds the divider.
            setItems(setModelType(wonderfulCommentList as MutableList<ArticleComment>))
        }
    }


    override fun addWonderfulComments(wonderfulCommentList: List<ArticleComment>?) {

    }

    /**
     * A position with no item is treated as an ordinary comment row.
     */
    override fun getViewType(position: Int): Int {
        val item = getItem(position)
        return if (item != null) item.modelType else 1001
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        when (viewType) {
            1001 -> {
                val itemView = mInfalter.inflate(R.layout.item_novel_comment, parent, false)
                return NovelCommentNormalViewHolder(itemView)
            }

            1002 -> {
                val view = View(mContext)
                // The divider is a plain view, full width and 10dp tall, with no layout to
                // inflate.
                view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUiUtils.dpToPx(10f))
                return NovelCommentDividerViewHolder(view)
            }

            else -> return super.onCreateItemViewHolder(parent, viewType)
        }
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        when (getViewType(position)) {
            1001 -> {
                val item = holder?.itemView as CommentItemLayout
                item.mFromType = 2002
                item.setItemData(getItem(position))
                item.setOnCommentListener(mItemComemntListener)
            }

            1002 -> {
                if (holder != null && holder.itemView != null) {
                    val value = TypedValue()
                    // The gray75 attribute is resolved on every bind, so each divider takes its
                    // background from the current theme.
                    mContext.theme.resolveAttribute(R.attr.gray75, value, true)
                    holder.itemView.backgroundResource = value.resourceId
                }
            }
        }
        super.onBindItemViewHolder(holder, position)
    }


    fun setOnCommentListener(itemListener: CommentItemLayout.OnCommentListener?) {
        mItemComemntListener = itemListener
    }

    class NovelCommentNormalViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView)
    class NovelCommentDividerViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView)
}
