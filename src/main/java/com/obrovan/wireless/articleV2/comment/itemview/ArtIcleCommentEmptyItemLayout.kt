/*
 * Renders the placeholder shown when an article has no comments to list. It picks a tip string
 * from the article's state and whether the viewer is the author. For the no-comment and
 * closed-comment tips, it turns part of the text into a tappable span. The span either opens the
 * comment dialog or opens a chat with the author, after a login check. bindData is the entry point
 * and needs a TextView with id text_end_tag among this layout's children. switchTheme recolours
 * the same view.
 */
package com.obrovan.wireless.articleV2.comment.itemview

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sybevik.jianshu.common.util.AppPreferences
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.ColorClickableSpan
import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.article.R
import com.obrovan.jshulib.comment.activity.CommentDialogActivity
import jianshu.foundation.bus.BusinessBus

/**
 * mContext is kept as a property because all string, drawable and colour lookups go through it.
 */
class ArtIcleCommentEmptyItemLayout (var mContext: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : LinearLayout(mContext, attrs, defStyleAttr) {

        var onTextSpanClickListener: () -> Unit = {}

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * A null article or comments turned off gives the closed tip. A paid restriction gives a
     * serial or a plain limit tip. Otherwise the author or reader tip is chosen. For example, a
     * commentable, unrestricted article viewed by a non-author gives no_comment_tips.
     */
    private fun extractEmptyData(articleData: ArticleDetailModel?, isAuthor : Boolean): String {
        return articleData?.let {
            return if(it.isCommentable) {
                if(it.isCannotCommentPaidContent) {
                    if (it.isPaidSerial) {
                        mContext.getString(R.string.limit_write_serial_comment)
                    } else {
                        mContext.getString(R.string.limit_write_comment)
                    }
                }else {
                    if(isAuthor) mContext.getString(R.string.author_no_comment_tips) else mContext.getString(R.string.no_comment_tips)
                }
            }else {
                mContext.getString(R.string.closed_comment_tips)
            }
        } ?: run {
            mContext.getString(R.string.closed_comment_tips)
        }

    }

    private fun getDrawableFromAttr(id : Int) : Drawable{
        // The attribute is read from the R.style.AppTheme style, not from the current context
        // theme. The TypedArray is recycled before the drawable is loaded.
        var typeArray = mContext.theme.obtainStyledAttributes(R.style.AppTheme , intArrayOf(id))
        var drawable = typeArray.getResourceId(0, 0)
        typeArray.recycle()
        var drawableId = mContext.resources.getDrawable(drawable)
        return drawableId
    }

    /**
     * When the user is logged out, it starts the login route and returns false, so click handlers
     * stop there.
     */
    private fun isLogin(): Boolean{
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(mContext, "login/callCommonLoginActivity")
            return false
        }
        return true
    }

    fun bindData(articleData : ArticleDetailModel?, isAuthor: Boolean){
        articleData.let {
            val tips = extractEmptyData(articleData, isAuthor)
            // The branch is chosen by comparing against the same resource strings extractEmptyData
            // returns. The author and paid-limit tips fall through to the plain-text branch.
            if(tips == mContext.getString(R.string.no_comment_tips)){
                val style = SpannableStringBuilder(tips)
                val start = tips.indexOf("发")
                var end = tips.indexOf("法")
                // If either marker character is missing, it returns early and leaves text_end_tag
                // as it was.
                if (start != -1 && end != -1) {
                    val colorSpan = object : ColorClickableSpan() {
                        override fun onClick(widget: View) {
                            if (!isLogin()) return
                            // The dialog opens only for a null or commentable article. It receives
                            // the article id, or 0, and any draft saved in AppPreferences under
                            // that id.
                            if (articleData== null || articleData.isCommentable) {
                                // The cast requires mContext to be an Activity.
                                CommentDialogActivity.launchForArticle(mContext as Activity, "底部评论栏",
                                        (articleData?.getId()?:0L).toString(), AppPreferences.getArticleCommentContent(mContext, (articleData?.getId()?:0L).toString()), 0L, false)
                            }
                        }
                    }
                    // end + 1 makes the span include the end marker character itself.
                    style.setSpan(colorSpan, start, end + 1, 0)
                    findViewById<TextView>(R.id.text_end_tag).setText(style, TextView.BufferType.SPANNABLE)
                    findViewById<TextView>(R.id.text_end_tag).setCompoundDrawablesWithIntrinsicBounds(null, getDrawableFromAttr(R.attr.icon_no_comment), null, null)
                    // Without this movement method, taps on the span would not reach onClick.
                    findViewById<TextView>(R.id.text_end_tag).movementMethod = ClickableSpanMovementMethod.getInstance()
                } else {
                    return
                }
            }else if(tips == mContext.getString(R.string.closed_comment_tips)){
                val style = SpannableStringBuilder(tips)
                val start = tips.indexOf("与")
                var end = tips.indexOf("流")
                if (start != -1 && end != -1) {
                    val colorSpan = object : ColorClickableSpan() {
                        override fun onClick(widget: View) {
                            if (!isLogin()) return
                            // Builds the chat target from the article's author, using 0 and an
                            // empty nickname when they are missing.
                            var rb: UserRB = UserRB()
                            rb.id = articleData?.getUser()?.getId() ?: 0L
                            rb.nickname = articleData?.getUser()?.getNickname() ?: ""
                            // When the author is the current user, a toast is shown instead of
                            // opening a chat.
                            if (UserManager.getInstance().getCurrentUserId() != rb.id) {
                                BusinessBus.post(mContext, "mainApps/callChatMessagesActivity", rb)
                            } else {
                                SafeToast.showShort(mContext, mContext.resources.getString(R.string.no_message_forself))
                                return
                            }
                        }
                    }
                    style.setSpan(colorSpan, start, end + 1, 0)
                    findViewById<TextView>(R.id.text_end_tag).setText(style, TextView.BufferType.SPANNABLE)
                    findViewById<TextView>(R.id.text_end_tag).setCompoundDrawablesWithIntrinsicBounds(null, getDrawableFromAttr(R.attr.icon_no_comment), null, null)
                    findViewById<TextView>(R.id.text_end_tag).movementMethod = ClickableSpanMovementMethod.getInstance()
                } else {
                    return
                }
            }else {
                findViewById<TextView>(R.id.text_end_tag).text = tips
                findViewById<TextView>(R.id.text_end_tag).setCompoundDrawablesWithIntrinsicBounds(null, getDrawableFromAttr(R.attr.icon_author_not_comment), null, null)
            }
        }
    }

    /**
     * typedValue is reused as an out parameter. The resolved text_b1_color resource is applied to
     * text_end_tag's text.
     */
    fun switchTheme(typedValue: TypedValue, theme: Resources.Theme) {
        theme.resolveAttribute(R.attr.text_b1_color, typedValue, true)
        findViewById<TextView>(R.id.text_end_tag).setTextColor(mContext.resources.getColor(typedValue.resourceId))
    }
}
