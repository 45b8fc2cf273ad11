/*
 * Handles taps on an emoji-capable text view by opening the owning layout's context menu for one
 * comment.
 */
package com.obrovan.jshulib.widget.comment

import android.content.res.Resources
import android.util.TypedValue
import android.view.View

import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.core.http.models.ArticleComment

internal class CommentEmojiClickListener(
    private val thisApplyInlined: ArticleComment,
    private val layout: CommentItemLayout,
    private val updateAuthorTag: AuthorTagUpdater,
    private val commentInfo: ArticleComment,
    private val theme: Resources.Theme,
    private val typedValue: TypedValue
) : EmojiTextViewFixTouchConsume.OnEmojiTextClickListener {
    override fun onEmojiTextClicked(textView: View) {
        // Whenever ViewUtils.isRapidClick reports a rapid click, the tap returns early and no menu
        // is shown.
        if (ViewUtils.isRapidClick()) {
            return
        }
        // The menu target is commentInfo from construction, and the tapped view is not consulted.
        layout.showCommentContextMenu(commentInfo)
    }

}
