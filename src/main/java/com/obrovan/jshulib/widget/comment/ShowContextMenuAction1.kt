/*
 * A no-argument callback that asks the CommentItemLayout to show the context menu for commentInfo.
 */
package com.obrovan.jshulib.widget.comment

import android.content.res.Resources
import android.util.TypedValue
import com.sybevik.jianshu.core.http.models.ArticleComment

internal class ShowContextMenuAction1(private val appliedComment: ArticleComment,
                                      private val layout: CommentItemLayout,
                                      private val updateAuthorTag: AuthorTagUpdater,
                                      private val commentInfo: ArticleComment,
                                      private val theme: Resources.Theme,
                                      private val typedValue: TypedValue) : () -> Unit {

    override fun invoke() {
        // The menu is built for commentInfo, not appliedComment, so the comment passed in that
        // slot decides the menu's entries.
        layout.showCommentContextMenu(commentInfo)
    }
}
