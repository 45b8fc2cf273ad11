/*
 * Shows an article's closed-comments state and lets the user reopen comments. bindData stores the
 * article and recolors the background and two text views from the theme's gray75 and gray500
 * attributes. It must run after inflation, because switchTheme looks those views up by id. Tapping
 * open_comment sends the "commentable" tag update, calls onOpenCommentClickListener on success and
 * logs an "open_comment" event on completion.
 */
package com.obrovan.wireless.articleV2.comment.itemview

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.obrovan.article.R
import com.obrovan.wireless.tracker.EventTracker

/*
 * 关闭评论，开启后后直接显示
 */
class ArticleCloseOrOpenItemLayout : LinearLayout {
    private var mArticleData: ArticleDetailModel? = null
    /**
     * Assigned in the three-argument constructor, which both shorter constructors delegate to, so
     * bindData and switchTheme always have a theme and resources to read.
     */
    lateinit var mContext: Context
    var onOpenCommentClickListener: () -> Unit = { }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null, 0)

    /**
     * Each call replaces the stored article, so a later tap targets the most recently bound one,
     * or id "0" when null was bound.
     */
    fun bindData(articleInfo: ArticleDetailModel?) {
        mArticleData = articleInfo
        val typedValue = TypedValue()
        val theme = mContext.getTheme()
        switchTheme(typedValue, theme)
    }


    private fun initViewFunction() {
        findViewById<TextView>(R.id.open_comment).setOnClickListener {
            if(ViewUtils.isRapidClick()){
                return@setOnClickListener
            }
            ApiManager.getInstance().updateArticleTag((mArticleData?.id ?: 0L).toString(), "commentable",
                    object : DefaultHttpCallback<ResponseBean>() {
                        override fun onSuccess(model: ResponseBean?) {
                            super.onSuccess(model)
                            onOpenCommentClickListener()

                        }

                        override fun onFailure(code: Int, msg: String?) {
                            super.onFailure(code, msg)

                        }

                        override fun onCompleted() {
                            super.onCompleted()
                            EventTracker.trackEventAndLog(mContext, "open_comment")
                        }
                    })
        }
    }


    override fun onFinishInflate() {
        super.onFinishInflate()
        initViewFunction()

    }

    fun switchTheme(typedValue: TypedValue, theme: Resources.Theme) {
        // The passed TypedValue is shared: each resolveAttribute call overwrites it, so its
        // resourceId must be read right after the matching lookup.
        theme.resolveAttribute(R.attr.gray75, typedValue, true)
        findViewById<ArticleCloseOrOpenItemLayout>(R.id.close_comment_ly).setBackgroundResource(typedValue.resourceId)

        theme.resolveAttribute(R.attr.gray500, typedValue, true)
        // resourceId is passed to getColor, so gray500 must resolve to a color resource; a literal
        // color value would leave resourceId at 0.
        findViewById<TextView>(R.id.comment_des).setTextColor(mContext.resources.getColor(typedValue.resourceId))

        theme.resolveAttribute(R.attr.gray500, typedValue, true)
        findViewById<TextView>(R.id.open_comment).setTextColor(mContext.resources.getColor(typedValue.resourceId))


    }
}
