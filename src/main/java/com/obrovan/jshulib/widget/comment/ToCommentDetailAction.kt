/*
 * A no-argument callback that asks the CommentItemLayout to open the detail of commentInfo.
 */
package com.obrovan.jshulib.widget.comment

import android.content.res.Resources
import android.util.TypedValue
import com.sybevik.jianshu.core.http.models.ArticleComment

internal class ToCommentDetailAction(private val appliedComment: ArticleComment,
                                     private val layout: CommentItemLayout,
                                     private val updateAuthorTag: AuthorTagUpdater,
                                     private val commentInfo: ArticleComment,
                                     private val theme: Resources.Theme,
                                     private val typedValue: TypedValue) : () -> Unit {
    override fun invoke() {
        // commentInfo, not appliedComment, is the comment whose detail is opened.
        layout.toCommentDetail(commentInfo)
    }
}
