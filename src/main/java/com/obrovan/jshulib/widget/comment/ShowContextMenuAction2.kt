/*
 * A no-argument callback that, like ShowContextMenuAction1, asks the CommentItemLayout to show the
 * context menu for commentInfo.
 */
package com.obrovan.jshulib.widget.comment

import android.content.res.Resources
import android.util.TypedValue
import com.sybevik.jianshu.core.http.models.ArticleComment

internal class ShowContextMenuAction2(private val appliedComment: ArticleComment,
                                      private val layout: CommentItemLayout,
                                      private val updateAuthorTag: AuthorTagUpdater,
                                      private val commentInfo: ArticleComment,
                                      private val theme: Resources.Theme,
                                      private val typedValue: TypedValue) : () -> Unit {

    override fun invoke() {
        // Of the constructor values, only layout and commentInfo are read here. The menu content
        // depends on commentInfo.
        layout.showCommentContextMenu(commentInfo)
    }
}
