/*
 * Binds the header row of the wonderful-comment list. The title shows the comment count, and two
 * dividers are colored from theme attributes. initView must run before bindData, because it caches
 * the context and the three views. Every bind reapplies the theme colors, so a recycled row picks
 * up the current theme.
 */
package com.sybevik.jianshu.ui.articleV2.comment.viewholder.wonderful

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sybevik.jianshu.widget.recyclerview.adapter.AbsViewHolder
import com.obrovan.haruki.R

/**
 * 精彩评论列表中的头部
 */
class ArticleWonderfulCommentHeaderViewHolder(itemView: ViewGroup) : AbsViewHolder<Int>(itemView, R.layout.item_article_wonderful_comment_header) {

    var tvTitle: TextView? = null
    var mDivider: View? = null
    var mBottomDivider: View? = null
    var mContext: Context? = null

    override fun initView(itemView: View?) {
        super.initView(itemView)
        itemView?.let {
            mContext = it.context
            tvTitle = it.findViewById(R.id.tv_title_wonderful_comment_head)
            mDivider = it.findViewById(R.id.top_divider)
            mBottomDivider = it.findViewById(R.id.bottom_divider)
        }
    }

    override fun bindData(count: Int?, position: Int) {
        // A null count is shown as 0.
        tvTitle?.text = context.getString(R.string.title_wonderful_comment, count ?: 0)
        switchTheme(TypedValue(), mContext?.theme)
    }


    /**
     * One TypedValue is reused for both dividers. The second resolveAttribute overwrites the
     * first, so each setBackgroundResource must follow its own resolve. With a null theme, both
     * dividers get resourceId 0 and lose their background.
     */
    override fun switchTheme(typedValue: TypedValue, theme: Resources.Theme?) {
        theme?.resolveAttribute(com.sybevik.jianshu.R.attr.gray75, typedValue, true)
        mDivider?.setBackgroundResource(typedValue.resourceId)

        theme?.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true)
        mBottomDivider?.setBackgroundResource(typedValue.resourceId)
    }

}
