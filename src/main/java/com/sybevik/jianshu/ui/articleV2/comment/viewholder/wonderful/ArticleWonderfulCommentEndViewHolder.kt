package com.sybevik.jianshu.ui.articleV2.comment.viewholder.wonderful

import android.view.ViewGroup

import com.sybevik.jianshu.ui.articleV2.comment.viewholder.EndViewHolder
import com.obrovan.haruki.R

/**
 * 精彩评论列表中的尾部
 */

class ArticleWonderfulCommentEndViewHolder(parentView: ViewGroup) : EndViewHolder(
        parentView,
        R.layout.article_wonderful_comment_list_item_view_holder_end)
