/*
 * Shows a comment's body either cut to a few lines or in full, with a separate button that
 * switches between the two states. The constructor wires the content view's click to
 * mOnContentClickListener, dropping rapid repeats, and the button's click to flip mIsExpanded.
 * Callers set the starting state through updateTag. Each state change first notifies
 * mOnExpandStatusChangeListener, then sets the line limit and button text, and finally sets the
 * HTML content again. Top-level comments go through setHtmlWithImages with an EmojiImageGetter,
 * and child comments go through CommentImgUtil with their image count.
 */
package com.obrovan.jshulib.widget.comment.util

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.view.EmojiImageGetter
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.obrovan.jshulib.utils.CommentImgUtil

class CommentContentExpandHelper(
        var mContext: Context?,
        var mContentView: EmojiTextViewFixTouchConsume?,
        var mCommentInfo: ArticleComment?,
        var mExpandBtn: TextView?,
        var mIsChildComment: Boolean
) {
    /**
     * Current state; the button click sets the opposite of this value, so it reflects whatever
     * updateTag or the last click chose.
     */
    private var mIsExpanded = false
    var mOnExpandStatusChangeListener: ((Boolean) -> Unit) = { }
    var mOnContentClickListener: (() -> Unit) = { }


    init {
        mContentView?.setOnEmojiTextViewClickListener(object : EmojiTextViewFixTouchConsume.OnEmojiTextClickListener {
            override fun onEmojiTextClicked(v: View?) {
                if (ViewUtils.isRapidClick()) {
                    return
                }
                mOnContentClickListener.invoke()
            }
        })
        mExpandBtn?.setOnClickListener {
            shrinkOrExpandContent(!mIsExpanded)
        }
    }

    private fun shrinkOrExpandContent(isExpand: Boolean) {
        mIsExpanded = isExpand
        // The listener runs before any view changes, and it receives the new state.
        mOnExpandStatusChangeListener.invoke(isExpand)
        if (mIsExpanded) {
            mExpandBtn?.let {
                it.text = SHRINK_TIP_TEXT
                it.visibility = View.VISIBLE
            }
            mContentView?.maxLines = Integer.MAX_VALUE
        } else {
            // Length is counted on the text after HTML parsing, so markup does not count. For
            // example, 120 visible characters exceed MAX_COUNT (110), which shows the button with
            // EXPAND_TIP_TEXT and caps the text at 4 lines. With 80 characters the button is gone
            // and the text has no line limit.
            val contentStr = Html.fromHtml(mCommentInfo?.compiled_content)
            if ((contentStr?.length ?: 0) > MAX_COUNT) {
                mExpandBtn?.let {
                    it.text = EXPAND_TIP_TEXT
                    it.visibility = View.VISIBLE
                }
                mContentView?.maxLines= MAX_LINE
            } else {
                mExpandBtn?.visibility = View.GONE
                mContentView?.maxLines= Integer.MAX_VALUE
            }
        }
        // The content is set again on every toggle, not only the first time.
        if (!mIsChildComment) {
            mContentView?.setHtmlWithImages(mCommentInfo?.compiled_content, EmojiImageGetter(mContentView, mContentView?.context))
        } else {
            val imageLength: Int = mCommentInfo?.images?.size ?: 0
            CommentImgUtil.setContent(mContentView, imageLength, mCommentInfo?.compiled_content
                    ?: "")
        }
    }

    /**
     * Passing true always expands. Passing false with empty content skips the shrink logic and
     * leaves the button untouched: a child comment still gets its images laid out with an empty
     * string, and a top-level comment's content view is hidden.
     */
    fun updateTag(isExpanded: Boolean) {
        if (isExpanded) {
            shrinkOrExpandContent(true)
        } else {
            if (!TextUtils.isEmpty(mCommentInfo?.compiled_content)) {
                shrinkOrExpandContent(false)
            } else {
                if (mIsChildComment) {
                    val imageLength: Int = mCommentInfo?.images?.size ?: 0
                    CommentImgUtil.setContent(mContentView, imageLength, mCommentInfo?.compiled_content
                            ?: "")
                } else {
                    mContentView?.visibility = View.GONE
                }
            }
        }
    }

    companion object {
        const val SHRINK_TIP_TEXT = "收起"
        const val EXPAND_TIP_TEXT = "全文"
        /**
         * MAX_COUNT counts plain-text characters and MAX_LINE counts displayed lines, so short
         * text with many line breaks can still be cut.
         */
        const val MAX_COUNT = 110
        const val MAX_LINE = 4

    }

}
