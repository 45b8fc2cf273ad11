package com.obrovan.jshulib.widget.comment

import android.content.res.Resources
import android.util.TypedValue
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.UserRB
import com.obrovan.jshulib.adapters.comment.CommentItemImgAdapter

/**
 * 评论条目上作者标签、点击与长按动作的创建
 */
internal object CommentUserSilenceTagUpdater {

    fun defaultTagExtraShowCondition(): () -> Boolean = TagExtraShowCondition

    fun authorTagUpdater(layout: CommentItemLayout) = AuthorTagUpdater(layout)

    fun avatarClickListener(user: UserRB, applied: ArticleComment, layout: CommentItemLayout, updater: AuthorTagUpdater,
                            commentInfo: ArticleComment, theme: Resources.Theme, typedValue: TypedValue) =
            AuthorClickListener(user, applied, layout, updater, commentInfo, theme, typedValue)

    fun authorNameClickListener(user: UserRB, applied: ArticleComment, layout: CommentItemLayout, updater: AuthorTagUpdater,
                                commentInfo: ArticleComment, theme: Resources.Theme, typedValue: TypedValue) =
            AuthorClickListenerSecond(user, applied, layout, updater, commentInfo, theme, typedValue)

    fun emojiClickListener(applied: ArticleComment, layout: CommentItemLayout, updater: AuthorTagUpdater,
                           commentInfo: ArticleComment, theme: Resources.Theme, typedValue: TypedValue) =
            CommentEmojiClickListener(applied, layout, updater, commentInfo, theme, typedValue)

    fun expandStatusListener(applied: ArticleComment, layout: CommentItemLayout, updater: AuthorTagUpdater,
                             commentInfo: ArticleComment, theme: Resources.Theme, typedValue: TypedValue) =
            ExpandedStateListener(applied, layout, updater, commentInfo, theme, typedValue)

    fun expandContentClickListener(applied: ArticleComment, layout: CommentItemLayout, updater: AuthorTagUpdater,
                                   commentInfo: ArticleComment, theme: Resources.Theme, typedValue: TypedValue) =
            ShowContextMenuAction1(applied, layout, updater, commentInfo, theme, typedValue)

    fun imageLongClickListener(applied: ArticleComment, layout: CommentItemLayout, updater: AuthorTagUpdater,
                               commentInfo: ArticleComment, theme: Resources.Theme, typedValue: TypedValue) =
            ShowContextMenuAction2(applied, layout, updater, commentInfo, theme, typedValue)

    fun imageClickListener(adapter: CommentItemImgAdapter?, applied: ArticleComment, layout: CommentItemLayout, updater: AuthorTagUpdater,
                           commentInfo: ArticleComment, theme: Resources.Theme, typedValue: TypedValue) =
            PreviewImageAction(adapter!!, applied, layout, updater, commentInfo, theme, typedValue)

    /**
     * 折叠的第三张图（"+N"）点开评论详情
     */
    fun blurPicClickListener(applied: ArticleComment, layout: CommentItemLayout, updater: AuthorTagUpdater,
                             commentInfo: ArticleComment, theme: Resources.Theme, typedValue: TypedValue) =
            ToCommentDetailAction(applied, layout, updater, commentInfo, theme, typedValue)
}
