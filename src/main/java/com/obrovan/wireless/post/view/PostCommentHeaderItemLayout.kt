/*
 * Renders the header above a post's comments: the comment count, a just-the-author toggle and a
 * spinner of sort orders. onFinishInflate wires the toggle and spinner once. bindData then derives
 * a CommentHeadData from the post and refills the spinner's names when a new array arrives. It
 * also enables or disables the controls by whether comments are allowed, and reapplies theme
 * colours. User actions leave through the two listener properties: the toggle reports its new
 * selected state, and the spinner reports the sort key and position.
 */
package com.obrovan.wireless.post.view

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
import com.sybevik.jianshu.core.http.models.CommentHeadData
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.obrovan.group.R
import jianshu.foundation.AppState

class PostCommentHeaderItemLayout
@JvmOverloads constructor(
        var mContext: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(mContext, attrs, defStyleAttr) {
    private var mPostInfo: PostDetailResp? = null
    // Holds the latest derived header data; the spinner listener reads its sortKeyList to map a
    // position to a sort key.
    private var mData: CommentHeadData? = null
    private var mOrderNames: Array<String?>? = null
    private var mArrayAdapter: ArrayAdapter<String>? = null

    var onCommentOrderChangedListener:(String, Int) -> Unit = {_, _ ->}
    var onShowAuthorStatusChangedListener: (Boolean) -> Unit = {}

    // Builds the header data in two steps. First, the constructor count is the comment count if
    // positive, else "0", and commentable defaults to true. Then commentCount is overwritten with
    // "0" whenever comments are also disabled. For example, 12 comments with commentable false
    // gives a constructor count of "12" but a commentCount of "0". A null user gives an
    // articleUserId of 0.
    private fun extractCommentHeadData(postInfo: PostDetailResp): CommentHeadData {
        val data = CommentHeadData(
                if (postInfo.comments_count?.toInt() ?: 0 > 0) postInfo.comments_count?.toInt().toString() else "0",
                postInfo.commentable?:true,
                false).apply {
            commentCount = if ((postInfo.comments_count?.toInt()
                            ?: 0) > 0 && postInfo.commentable != false
            ) postInfo.comments_count.toString() else "0"
            articleUserId = postInfo.user?.id ?: 0
        }
        return data
    }

    private fun initViewFunction() {
        findViewById<TextView>(R.id.text_just_author).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // Flips the toggle first, so the listener receives the new state, e.g. true when
                // switching on.
                v.isSelected = !v.isSelected
                onShowAuthorStatusChangedListener(v.isSelected)
            }
        })

        // Reuses an existing adapter, which starts empty. bindData fills it only once it exists,
        // so bindData relies on this having run in onFinishInflate.
        mArrayAdapter = if (mArrayAdapter == null) ArrayAdapter(context, R.layout.textview3) else mArrayAdapter
        mArrayAdapter?.setDropDownViewResource(R.layout.textview5)
        findViewById<Spinner>(R.id.spinner_order).adapter = mArrayAdapter
        findViewById<Spinner>(R.id.spinner_order).setSelection(0)
        findViewById<Spinner>(R.id.spinner_order).dropDownVerticalOffset = DeviceUiUtils.dpToPx(35f)
        findViewById<Spinner>(R.id.spinner_order).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Maps the chosen position to a key from sortKeyList, falling back to "asc" when
                // no data or key list has been bound.
                onCommentOrderChangedListener(mData?.sortKeyList?.get(position) ?: "asc", position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    fun bindData(postInfo: PostDetailResp?) {
        if (postInfo != null) {
            mPostInfo = postInfo
            val data = extractCommentHeadData(postInfo)
            mData = data
            val orderArrays = data.sortList
            // Arrays compare by reference here, so the adapter is cleared and refilled whenever a
            // different array instance arrives, even one with equal contents.
            if (mOrderNames != orderArrays) {
                mOrderNames = orderArrays
                mArrayAdapter?.run {
                    clear()
                    addAll(* mOrderNames!!)
                    notifyDataSetChanged()
                }
            }
            if (data.iscommentAble()) {
                findViewById<Spinner>(R.id.spinner_order).isEnabled = true
                findViewById<Spinner>(R.id.spinner_order).isSelected = data.showAuthorOnly()
                findViewById<TextView>(R.id.text_just_author).isEnabled = true
                findViewById<TextView>(R.id.text_comment_count).text = data.commentCount
            } else {  // 关闭评论功能
                findViewById<TextView>(R.id.text_just_author).isEnabled = false
                findViewById<Spinner>(R.id.spinner_order).isEnabled = false
                // The disabled state shows a fixed "(0)" title from the application context
                // instead of the computed count.
                findViewById<TextView>(R.id.text_comment_count).text = AppState.getContext().getString(R.string.article_comment_title, "(0)")
            }
            // Reapplies theme colours after every bind, using a fresh TypedValue and the view's
            // own context theme.
            switchTheme(TypedValue(), mContext.theme)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViewFunction()
    }

    // Resolves each theme attribute into the one shared TypedValue and applies its resourceId at
    // once, since the next resolve overwrites it. A null theme leaves the views untouched.
    fun switchTheme(typedValue: TypedValue, theme: Resources.Theme?) {
        theme?.let {
            it.resolveAttribute(R.attr.gray50, typedValue, true)
            findViewById<PostCommentHeaderItemLayout>(R.id.linear_comment).setBackgroundResource(typedValue.resourceId)
            it.resolveAttribute(R.attr.gray900, typedValue, true)
            findViewById<TextView>(R.id.text_comment_count).setTextColor(mContext.resources.getColorStateList(typedValue.resourceId))

            it.resolveAttribute(R.attr.just_see_author_frame, typedValue, true)
            findViewById<TextView>(R.id.text_just_author).setBackgroundResource(typedValue.resourceId)

            it.resolveAttribute(R.attr.just_see_author_txt_color, typedValue, true)
            findViewById<TextView>(R.id.text_just_author).isSelected = findViewById<TextView>(R.id.text_just_author).isSelected
            findViewById<TextView>(R.id.text_just_author).setTextColor(mContext.resources.getColorStateList(typedValue.resourceId))

            // setPopupBackgroundResource exists only from API 16, so older devices keep the
            // default popup background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                it.resolveAttribute(R.attr.card_corner_frame, typedValue, true)
                findViewById<Spinner>(R.id.spinner_order).setPopupBackgroundResource(typedValue.resourceId)
            }

            typedValue.run {
                it.resolveAttribute(R.attr.gray75, this, true)
                findViewById<View>(R.id.head_divider).setBackgroundResource(resourceId)

                it.resolveAttribute(R.attr.arrow_down, this, true)
                findViewById<ImageView>(R.id.spinner_arrow).setImageResource(resourceId)
            }
        }
    }
    
}
