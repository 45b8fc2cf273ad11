package com.obrovan.jshulib.widget.comment

import android.view.View
import android.widget.TextView
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.obrovan.jshulib.R

/**
 * The small tags after a comment's header: "图片" when the comment carries images, and "作者赞过"
 * ("楼主赞过" on post pages) when the note's or post's author liked it.
 */
object CommentItemTagHelper {

    fun showCommentImageTag(layout: CommentItemLayout, commentInfo: ArticleComment?) {
        val tag = layout.findViewById<TextView>(R.id.tv_comment_image_tag) ?: return
        tag.visibility = if (commentInfo?.images.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun showCommentVoteTag(layout: CommentItemLayout, commentInfo: ArticleComment?, fromType: Int) {
        val tag = layout.findViewById<TextView>(R.id.tv_comment_vote_tag) ?: return
        if (commentInfo?.isLiked_by_note_user != true) {
            tag.visibility = View.GONE
            return
        }
        val fromPost = fromType == CommentItemLayout.FROM_TYPE_POST_DETAIL ||
                fromType == CommentItemLayout.FROM_TYPE_POST_COMMENT_DETAIL
        tag.text = if (fromPost) "楼主赞过" else "作者赞过"
        tag.visibility = View.VISIBLE
    }
}
