/*
 * Binds the like and reply controls of one comment row. A null comment leaves the views as they
 * are. Otherwise the like view gets its selected state and count. Its click either starts login or
 * asks CommentItemLayout to toggle the like, and the comment view's click asks the layout to
 * reply.
 */
package com.obrovan.jshulib.widget.comment

import android.widget.TextView

import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.jshulib.R
import com.obrovan.jshulib.widget.comment.util.CommentUIUtil

import jianshu.foundation.bus.BusinessBus

internal class ActionButtonsBinder(private val layout: CommentItemLayout) : (ArticleComment?) -> Unit {
    override fun invoke(comment: ArticleComment?) {
        comment?.let { comment ->
            layout.findViewById<TextView>(R.id.item_ic_like).isSelected = comment.is_liked
            CommentUIUtil.updateTextView(
                layout.mContext,
                layout.findViewById<TextView>(R.id.item_ic_like),
                if (comment.likes_count == 0) ""
                else comment.likes_count.toString(),
                R.attr.gray400
            )
            layout.findViewById<TextView>(R.id.item_ic_like).setOnClickListener {
                // The like and unlike request is only sent for a logged-in user. Otherwise the
                // click only posts the login route.
                if (!LoginChecker.isLoggedIn()) {
                    BusinessBus.post(layout.mContext, "login/start_login")
                } else {
                    // is_liked is read when the click happens, not at bind time, so a liked
                    // comment requests an unlike.
                    layout.requestLikeOrUnLikeComment(comment, !comment.is_liked)
                }
            }
            layout.findViewById<TextView>(R.id.item_ic_comment).setOnClickListener {
                layout.replyComment(comment)
            }
        }
    }
}
