/*
 * Binds the "more replies" entry in the wonderful-comment list. initView caches the context and
 * the text view. bindData sets the text from the model's count and wires a click that opens
 * ArticleCommentDetailActivity for that comment. It also sets the row background from the theme's
 * gray75 attribute.
 */
package com.sybevik.jianshu.ui.articleV2.comment.viewholder.wonderful

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sybevik.jianshu.core.http.models.Note
import com.sybevik.jianshu.core.http.models.WonderfulCommentMoreModel
import com.sybevik.jianshu.ui.articleV2.comment.ArticleCommentDetailActivity
import com.sybevik.jianshu.widget.recyclerview.adapter.AbsViewHolder
import com.obrovan.haruki.R

/**
 * 精彩评论中的 更多评论入口
 */

class ArticleWonderfulCommentMoreViewHolder(itemView: ViewGroup) : AbsViewHolder<WonderfulCommentMoreModel>(itemView, R.layout.item_article_wonderful_comment_more) {
    var mContext: Context? = null
    var mMoreTv: TextView? = null

    override fun initView(itemView: View?) {
        super.initView(itemView)
        itemView?.let {
            mContext = it.context
            mMoreTv = it.findViewById(R.id.tv_wonderful_more)
        }
    }

    override fun bindData(moreModel: WonderfulCommentMoreModel?, position: Int) {
        mMoreTv?.text = mContext?.getString(R.string.comment_replay_count, moreModel?.count)

        mMoreTv?.setOnClickListener {
            // The Note passed on carries only the article title.
            val note = Note()
            note.title = moreModel?.articleTitle
            // At click time, mContext must be an Activity and moreModel and its commentId must be
            // non-null. Otherwise the cast or the !! check throws.
            ArticleCommentDetailActivity.startWithFlags(
                    mContext as Activity, moreModel?.commentId!!, note,
                    moreModel!!.isCanComment, moreModel.isSerial
            )
        }
        switchTheme(TypedValue(), mContext?.theme)
    }

    override fun switchTheme(typedValue: TypedValue, theme: Resources.Theme?) {
        theme?.resolveAttribute(com.sybevik.jianshu.R.attr.gray75, typedValue, true)
        // If theme is null, resourceId stays 0, and the row background is removed.
        itemView.setBackgroundResource(typedValue.resourceId)
    }
}
