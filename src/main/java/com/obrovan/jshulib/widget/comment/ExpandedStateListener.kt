/*
 * Copies a view's expanded or collapsed state onto the comment model, so the flag is kept on the
 * data.
 */
package com.obrovan.jshulib.widget.comment

import android.content.res.Resources
import android.util.TypedValue

import com.sybevik.jianshu.core.http.models.ArticleComment

internal class ExpandedStateListener(
    private val thisApplyInlined: ArticleComment,
    private val layout: CommentItemLayout,
    private val updateAuthorTag: AuthorTagUpdater,
    private val commentInfo: ArticleComment,
    private val theme: Resources.Theme,
    private val typedValue: TypedValue
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        // Only commentInfo is written, and thisApplyInlined is left unchanged.
        commentInfo.isExpanded = expanded
    }

}
