/*
 * Shows the header row above an article's comment list: the comment count, a sort-order spinner, a
 * "just author" toggle and a button that closes comments. onFinishInflate wires the listeners and
 * an empty spinner adapter once, and bindData then fills the adapter, sets which controls are
 * enabled and re-applies theme colours. User actions go out through three function-typed
 * properties that default to no-ops. Closing comments calls ApiManager, and the header only
 * switches to its disabled state when that request succeeds.
 */
package com.obrovan.wireless.articleV2.comment.itemview

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.CommentHeadData
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.obrovan.article.R
import com.obrovan.wireless.tracker.EventTracker

import jianshu.foundation.AppState

class ArticleCommentHeaderItemLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * 关闭评论
     */
    var onCloseCommentClickListener: () -> Unit = { }

    /**
     * 排序改变
     */
    var onCommentOrderChangedListener: (sort: String, position: Int) -> Unit = { _: String, _: Int -> }

    /**
     * 只看作者
     */
    var onShowAuthorStatusChangedListener: (isShow: Boolean) -> Unit = { _: Boolean -> }

    /**
     * Last article passed to bindData. The close request reads its id, and sends 0 if no article
     * has been bound yet.
     */
    private var mArticleData: ArticleDetailModel? = null
    /**
     * Holds the head data built on the last bind. Its sortKeyList turns a spinner position into
     * the sort key passed to the listener.
     */
    private var mData: CommentHeadData? = null
    /**
     * The sort-name array now loaded in the adapter. Kotlin compares arrays by reference here, so
     * the adapter is refilled unless bindData gets back the very same array instance.
     */
    private var mOrderNames: Array<String>? = null
    private var mArrayAdapter: ArrayAdapter<String>? = null
    var mContext: Context = context

    /**
     * The count string is clamped: commentsCount -3 gives "0". commentCount is then forced to "0"
     * for non-commentable articles, so 12 comments with isCommentable false gives "0".
     */
    private fun extractCommentHeadData(articleInfo: ArticleDetailModel)
            = CommentHeadData(
            if (articleInfo.commentsCount <= 0) "0" else articleInfo.commentsCount.toString(),
            articleInfo.isCommentable,
            false
    ).also {
        it.commentCount = if (articleInfo.commentsCount > 0 && articleInfo.isCommentable) {
            articleInfo.commentsCount.toString()
        } else {
            "0"
        }
        // Owner id, which bindData compares with the session user to decide whether the close
        // button is shown.
        it.articleUserId = articleInfo.user.id
    }

    private fun initViewFunction() {
        //关闭文章评论功能
        val changeViewStatus = {
            findViewById<TextView>(R.id.close_comment).visibility = View.GONE
            findViewById<TextView>(R.id.text_just_author).isEnabled = false
            findViewById<Spinner>(R.id.spinner_order).isEnabled = false
        }
        val closeComment = findViewById<TextView>(R.id.close_comment)
        closeComment?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Ignores clicks that come too soon after the previous one.
                if (ViewUtils.isRapidClick()) {
                    return
                }
                // Blocks further clicks until the request finishes. onCompleted makes the button
                // clickable again and logs the event, whether the request succeeded or not.
                closeComment.isClickable = false
                ApiManager.getInstance().updateArticleTag((mArticleData?.id?: 0L).toString(), "uncommentable", object : DefaultHttpCallback<ResponseBean>(){
                    override fun onCompleted() {
                        super.onCompleted()
                        findViewById<TextView>(R.id.close_comment).isClickable = true
                        EventTracker.trackEventAndLog(mContext,"close_comment")
                    }

                    override fun onSuccess(model: ResponseBean?) {
                        super.onSuccess(model)
                        // Only a successful response disables the controls and notifies
                        // onCloseCommentClickListener.
                        changeViewStatus()
                        onCloseCommentClickListener()
                    }
                })
            }
        })
        findViewById<TextView>(R.id.text_just_author).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Flips the view's selected state and reports the new value, so repeated taps
                // alternate true and false.
                val selected = !v.isSelected
                v.isSelected = selected
                onShowAuthorStatusChangedListener(selected)
            }
        })
        // Created only once. It stays empty until bindData adds the sort names.
        if (mArrayAdapter == null) {
            mArrayAdapter = ArrayAdapter(context, R.layout.textview3)
        }
        mArrayAdapter?.setDropDownViewResource(R.layout.textview5)
        findViewById<Spinner>(R.id.spinner_order).adapter = mArrayAdapter
        findViewById<Spinner>(R.id.spinner_order).setSelection(0)
        // Shifts the dropdown 35dp below the spinner.
        findViewById<Spinner>(R.id.spinner_order).dropDownVerticalOffset = DeviceUiUtils.dpToPx(35f)
        findViewById<Spinner>(R.id.spinner_order).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Maps the position to a sort key, falling back to "asc" when no head data or key
                // list is present.
                onCommentOrderChangedListener(mData?.sortKeyList?.get(position)?:"asc",position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
    }

    fun bindData(articleInfo: ArticleDetailModel?) {
        // A null article leaves the header exactly as the last bind left it.
        if (articleInfo == null) return
        mArticleData = articleInfo
        val data = extractCommentHeadData(articleInfo)
        val sortList = data.sortList
        mData = data
        if (mOrderNames != sortList) {
            mOrderNames = sortList
            // Replaces the entries in place, so the spinner keeps using the same adapter.
            mArrayAdapter?.clear()
            mArrayAdapter?.addAll(*sortList)
            mArrayAdapter?.notifyDataSetChanged()
        }
        if (data.iscommentAble()) {
            findViewById<Spinner>(R.id.spinner_order).isEnabled = true
            // Copies the show-author-only flag into the spinner's selected state.
            findViewById<Spinner>(R.id.spinner_order).setSelected(data.showAuthorOnly())
            findViewById<TextView>(R.id.text_just_author).isEnabled = true
            findViewById<TextView>(R.id.text_comment_count).text = data.commentCount
            // Shows the close button only when the logged-in user owns the article.
            findViewById<TextView>(R.id.close_comment).visibility = if(UserSessionManager.getInstance().isUserId(data.articleUserId)) View.VISIBLE else View.GONE
        } else {
            findViewById<TextView>(R.id.close_comment).visibility = View.GONE
            findViewById<TextView>(R.id.text_just_author).isEnabled = false
            findViewById<Spinner>(R.id.spinner_order).isEnabled = false
            // Formats the title string with "(0)" instead of the real count.
            findViewById<TextView>(R.id.text_comment_count).text = AppState.getContext().getString(R.string.article_comment_title, "(0)")
        }
        // Re-applies the colours of the current theme on every bind.
        switchTheme(TypedValue(), mContext.theme)
    }

    /**
     * The child views exist only after inflation, so the listeners are wired here and not in the
     * constructor.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initViewFunction()
    }

    /**
     * Each theme attribute is resolved into the one shared TypedValue and its resourceId is used
     * at once, before the next resolve overwrites it. A null theme changes nothing.
     */
    fun switchTheme(typedValue: TypedValue, theme: Resources.Theme?) {
        theme?.let {
            theme.resolveAttribute(R.attr.gray50, typedValue, true)
            findViewById<ArticleCommentHeaderItemLayout>(R.id.linear_comment)
                    .setBackgroundResource(typedValue.resourceId)

            theme.resolveAttribute(R.attr.gray900, typedValue, true)
            findViewById<TextView>(R.id.text_comment_count)
                    .setTextColor(mContext.resources.getColorStateList(typedValue.resourceId))

            theme.resolveAttribute(R.attr.just_see_author_frame, typedValue, true)
            findViewById<TextView>(R.id.text_just_author)
                    .setBackgroundResource(typedValue.resourceId)

            theme.resolveAttribute(R.attr.just_see_author_txt_color, typedValue, true)
            findViewById<TextView>(R.id.text_just_author).isSelected = findViewById<TextView>(R.id.text_just_author).isSelected
            findViewById<TextView>(R.id.text_just_author)
                    .setTextColor(mContext.resources.getColorStateList(typedValue.resourceId))

            theme.resolveAttribute(R.attr.gray500, typedValue, true)
            findViewById<TextView>(R.id.close_comment)
                    .setTextColor(mContext.resources.getColorStateList(typedValue.resourceId))

            // setPopupBackgroundResource needs API 16 (JELLY_BEAN) or later, so on older devices
            // the popup keeps its default background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                theme.resolveAttribute(R.attr.card_corner_frame, typedValue, true)
                findViewById<Spinner>(R.id.spinner_order)
                        .setPopupBackgroundResource(typedValue.resourceId)
            }

            theme.resolveAttribute(R.attr.gray75, typedValue, true)
            findViewById<View>(R.id.head_divider)
                    .setBackgroundResource(typedValue.resourceId)

            // The spinner arrow is a separate ImageView, so its icon is switched along with the
            // theme.
            theme.resolveAttribute(R.attr.arrow_down, typedValue, true)
            findViewById<ImageView>(R.id.spinner_arrow).setImageResource(typedValue.resourceId)
        }
    }
}
