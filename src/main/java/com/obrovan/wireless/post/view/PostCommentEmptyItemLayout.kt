/*
 * Shows the empty-comments line under a post. bindData picks the author tip or the reader tip. For
 * the reader tip, part of the text becomes a clickable span that checks login and then calls
 * onTextSpanClickListener. The icon above the text comes from a theme attribute, and switchTheme
 * recolours the text.
 */
package com.obrovan.wireless.post.view

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sybevik.jianshu.common.widget.ColorClickableSpan
import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.group.R
import jianshu.foundation.bus.BusinessBus

class PostCommentEmptyItemLayout
@JvmOverloads constructor(
        var mContext: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(mContext, attrs, defStyleAttr) {

    var onTextSpanClickListener: () -> Unit = {}

    private fun extractEmptyData(isArticleAuthor: Boolean): String {
        return mContext.getString(if (isArticleAuthor) R.string.author_no_comment_tips else R.string.no_comment_tips)
    }

    // Resolves attrId against the fixed R.style.AppTheme style, not the context's current theme; a
    // missing attribute yields resource id 0. The TypedArray is recycled before the drawable is
    // loaded.
    private fun getDrawableFromAttr(attrId: Int): Drawable {
        val typedArray = mContext.theme.obtainStyledAttributes(
                R.style.AppTheme,
                intArrayOf(attrId)
        )
        val drawableId = typedArray.getResourceId(0, 0)
        typedArray.recycle()
        return mContext.resources.getDrawable(drawableId)
    }

    // When logged out, posts the common login route through BusinessBus and returns false, so the
    // span click goes no further.
    private fun isLogin(): Boolean {
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(mContext, "login/callCommonLoginActivity")
            return false
        }
        return true
    }

    fun bindData(isArticleAuthor: Boolean) {
        val data = extractEmptyData(isArticleAuthor)
        // The branch is chosen by comparing the text itself, so only the reader tip gets the
        // clickable span; the author tip stays plain.
        if (data == mContext.getString(R.string.no_comment_tips)) {
            val ss = SpannableStringBuilder(data)
            // The span runs from the first 发 through the first 法 inclusive, hence length+1 as the
            // exclusive end. If either character is absent, the method returns with the text and
            // icon left unset.
            val index = data.indexOf("发")
            val length = data.indexOf("法")
            if (index == -1 || length == -1) return
            ss.setSpan(object: ColorClickableSpan() {
                override fun onClick(v: View) {
                    if (isLogin()) {
                        onTextSpanClickListener()
                    }
                }
            }, index, length+1, 0)
            findViewById<TextView>(R.id.text_end_tag).setText(ss, TextView.BufferType.SPANNABLE)
            findViewById<TextView>(R.id.text_end_tag).setCompoundDrawablesWithIntrinsicBounds(null, getDrawableFromAttr(R.attr.icon_no_comment), null, null)
            // Without this movement method the span would not receive clicks.
            findViewById<TextView>(R.id.text_end_tag).movementMethod = ClickableSpanMovementMethod.getInstance()
        } else {
            findViewById<TextView>(R.id.text_end_tag).text = data
            findViewById<TextView>(R.id.text_end_tag).setCompoundDrawablesWithIntrinsicBounds(null, getDrawableFromAttr(R.attr.icon_author_not_comment), null, null)
        }
    }

    fun switchTheme(typedValue: TypedValue, theme: Resources.Theme) {
        theme.resolveAttribute(R.attr.text_b1_color, typedValue, true)
        findViewById<TextView>(R.id.text_end_tag).setTextColor(mContext.resources.getColor(typedValue.resourceId))
    }
}
