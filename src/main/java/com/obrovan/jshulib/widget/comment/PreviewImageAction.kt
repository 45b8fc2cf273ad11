/*
 * When called with a string, collects the original and resized image URLs of
 * appliedComment.images. It then posts them together with that string to the
 * "article/callArticleImagePreviewActivity" route through BusinessBus, using the adapter's
 * context.
 */
package com.obrovan.jshulib.widget.comment

import android.content.res.Resources
import android.util.TypedValue
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.obrovan.jshulib.adapters.comment.CommentItemImgAdapter
import com.obrovan.jshulib.utils.CommentImgUtil
import jianshu.foundation.bus.BusinessBus

internal class PreviewImageAction(private val adapter: CommentItemImgAdapter,
                                  private val appliedComment: ArticleComment,
                                  private val layout: CommentItemLayout,
                                  private val updateAuthorTag: AuthorTagUpdater,
                                  private val commentInfo: ArticleComment,
                                  private val theme: Resources.Theme,
                                  private val typedValue: TypedValue) : (String) -> Unit {

    override fun invoke(it: String) {
        val imgSet = CommentImgUtil.buildUrlsForPreview(appliedComment.images)
        // When buildUrlsForPreview returns null, nothing is posted and the call does nothing.
        if (imgSet != null) {
            BusinessBus.post(adapter.mContext, "article/callArticleImagePreviewActivity",
                    imgSet.originalImgUrls,
                    imgSet.resizzeImgUrls, it)
        }
    }
}
