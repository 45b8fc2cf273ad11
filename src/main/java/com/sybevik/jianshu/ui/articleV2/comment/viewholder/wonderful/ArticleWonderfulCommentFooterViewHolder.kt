/*
 * Binds the footer row of an article's wonderful-comment list. initView must run first, because it
 * caches the context, the more-comments text view and the top divider from the inflated row.
 * bindData then makes the whole row open ArticleWonderfulCommentListActivity for the bound article
 * and record an analytics event, and it recolors the divider from the theme.
 */
package com.sybevik.jianshu.ui.articleV2.comment.viewholder.wonderful

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.sybevik.jianshu.ui.articleV2.comment.ArticleWonderfulCommentListActivity
import com.sybevik.jianshu.widget.recyclerview.adapter.AbsViewHolder
import com.obrovan.haruki.R
import com.obrovan.jshulib.Analytics

/**
 * 文章精彩评论的脚部
 */

class ArticleWonderfulCommentFooterViewHolder(itemView: ViewGroup) : AbsViewHolder<ArticleDetailModel>(itemView, R.layout.item_article_wonderful_comment_footer) {
    var mContext: Context? = null
    private var tvMoreWonderful: TextView? = null
    private var mDivider: View? = null

    override fun initView(itemView: View?) {
        super.initView(itemView)
        itemView?.let {
            mContext = it.context
            tvMoreWonderful = it.findViewById(R.id.tv_more_wonderful)
            mDivider = it.findViewById(R.id.top_divider)
        }
    }

    override fun bindData(article: ArticleDetailModel?, position: Int) {
        // The listener captures the article passed to this bind, so rebinding the recycled row
        // replaces it.
        itemView.setOnClickListener {
            ArticleWonderfulCommentListActivity.start(context, article)
            Analytics.track(context, "click_more_top_comment")
        }
        switchTheme(TypedValue(), mContext?.theme)
    }


    /**
     * If theme is null, typedValue keeps resourceId 0, and setBackgroundResource(0) removes the
     * divider background.
     */
    override fun switchTheme(typedValue: TypedValue, theme: Resources.Theme?) {
        theme?.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true)
        mDivider?.setBackgroundResource(typedValue.resourceId)
    }

}
