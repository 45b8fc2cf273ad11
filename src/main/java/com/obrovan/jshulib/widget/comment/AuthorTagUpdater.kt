/*
 * Shows or hides the author tag on a comment item. The label is hidden first, then shown as "楼主"
 * when the commenter is the post's user, or else as "作者" when the commenter's id matches the
 * notebook's or note's user id.
 */
package com.obrovan.jshulib.widget.comment

import android.view.View
import android.widget.TextView
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.obrovan.jshulib.R
import com.obrovan.jshulib.widget.comment.util.CommentUIUtil

internal class AuthorTagUpdater(private val layout: CommentItemLayout) : (ArticleComment) -> Unit {

    override fun invoke(commentInfo: ArticleComment) {
        var authorTxt = layout.findViewById<TextView>(R.id.item_ic_author)
        // The tag is reset on every call, so a label set for an earlier comment does not stay when
        // neither case below matches.
        CommentUIUtil.updateViewVisible(authorTxt, View.GONE)
        //楼主
        if (null != commentInfo.post && null != commentInfo.post.user && null != commentInfo.user && commentInfo.post.user!!.id == commentInfo.user?.id) {
            layout.findViewById<TextView>(R.id.item_ic_author).setText("楼主")
            CommentUIUtil.updateViewVisible(layout.findViewById(R.id.item_ic_author), View.VISIBLE)
            // Returning here gives "楼主" priority, so a commenter who also owns the note still gets
            // only one label.
            return
        }

        //作者
        val userId = commentInfo.user?.id
        // The null check on userId stops a comment with no user from matching a missing notebook
        // or note through null == null.
        if (userId != null && (userId == commentInfo.notebook?.userId || userId == commentInfo.note?.user?.id)) {
            layout.findViewById<TextView>(R.id.item_ic_author).setText("作者")
            CommentUIUtil.updateViewVisible(layout.findViewById(R.id.item_ic_author), View.VISIBLE)
        }
    }
}
