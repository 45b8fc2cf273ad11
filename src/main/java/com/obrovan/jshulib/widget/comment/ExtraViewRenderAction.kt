/*
 * Fills the item_article text view under a comment with one of three labels, or hides it. The
 * cases are tried in a fixed order: a comment attached to a post, then a note with a non-empty
 * title, then a fallback label. Theme colors are resolved into the shared typedValue, so each
 * resourceId must be read right after its own resolveAttribute call.
 */
package com.obrovan.jshulib.widget.comment

import android.content.res.Resources
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.Note
import com.obrovan.jshulib.R
import com.obrovan.jshulib.manager.ArticleClickedCache

import jianshu.foundation.bus.BusinessBus

internal class ExtraViewRenderAction(
    private val layout: CommentItemLayout,
    private val theme: Resources.Theme,
    private val typedValue: TypedValue,
    private val commentInfo: ArticleComment?
) : (Note?) -> Unit {
    override fun invoke(note: Note?) {
        // Fallback for when there is neither a post nor a titled note. It sets only text and color
        // and does not touch the listener or background.
        val showFullText = {
            theme.resolveAttribute(R.attr.gray400, typedValue, true)
            val extraView = layout.findViewById<TextView>(R.id.item_article)
            extraView.text = "评 " + "全文"
            extraView.setTextColor(layout.mContext.resources.getColor(typedValue.resourceId))
        }
        // For the title "Intro" the text becomes "评 Intro", of length 7, so the span covers
        // indices 2 to 7, which is the title itself.
        val showNoteTitle = { title: String? ->
            val realTitle = "评 $title"
            val span = SpannableString(realTitle)
            // Highlight everything after the two-character prefix
            span.setSpan(
                ForegroundColorSpan(
                    layout.mContext.resources.getColor(R.color.color_3194d0)
                ), 2, realTitle.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            layout.findViewById<TextView>(R.id.item_article).apply {
                // gray400 becomes the base text color, and the span above overrides it for the
                // title characters.
                theme.resolveAttribute(R.attr.gray400, typedValue, true)
                text = span
                setTextColor(
                    this@ExtraViewRenderAction.layout.mContext.resources.getColor(
                        typedValue.resourceId
                    )
                )
                // This reuses typedValue, overwriting the color id that was already consumed by
                // setTextColor above.
                theme.resolveAttribute(
                    R.attr.shape_comment_item_bg, typedValue, true
                )
                setBackgroundResource(typedValue.resourceId)
                setOnClickListener {
                    // This branch runs only when note has a non-empty title, so note is non-null
                    // and its id is sent as a string.
                    BusinessBus.post(
                        this@ExtraViewRenderAction.layout.mContext,
                        "article/callArticleDetailActivityForResult",
                        note?.id.toString(),
                        this@ExtraViewRenderAction.layout.mFromType
                    )
                    // The click is recorded under the same string id that was passed to the
                    // article detail route.
                    ArticleClickedCache.getInstance().markClicked(note?.id.toString())
                }
            }
        }
        val showOriginalPost = {
            layout.findViewById<TextView>(R.id.item_article).apply {
                // This branch uses a fixed color resource instead of a theme attribute and keeps
                // the view's current background.
                text = "查看原帖"
                setTextColor(
                    this@ExtraViewRenderAction.layout.mContext.resources.getColor(
                        R.color.color_49689b
                    )
                )
                setOnClickListener {
                    // Opens the post detail by the post's slug, together with a fixed source
                    // label.
                    BusinessBus.post(
                        this@ExtraViewRenderAction.layout.mContext,
                        "group/startPostDetail/",
                        commentInfo?.post?.slug,
                        "评论详情"
                    )
                }
            }
        }
        // Both conditions come from the layout and are checked on every bind. If either is false,
        // the view is hidden whatever the data holds.
        if (layout.needShowFromTag() && layout.mTagExtraShowCondition()) {
            layout.findViewById<TextView>(R.id.item_article).visibility = View.VISIBLE
            // A post takes priority, so a note title is ignored whenever the comment has a post.
            if (commentInfo?.post != null) {
                showOriginalPost()
            } else if (!TextUtils.isEmpty(note?.title)) {
                showNoteTitle(note?.title)
            } else {
                showFullText()
            }
        } else {
            layout.findViewById<TextView>(R.id.item_article).visibility = View.GONE
        }
    }
}
