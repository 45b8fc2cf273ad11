/*
 * Wraps an inflated layout whose open_comment text view, when tapped, asks the server through
 * ApiManager to set the "commentable" tag on the held article and then notifies the host. The
 * click wiring happens in onFinishInflate, so it applies only when the view is inflated from XML
 * with that child present. A successful request invokes onOpenCommentClickListener, and completion
 * logs an "open_comment" tracking event.
 */
package com.obrovan.wireless.articleV2.comment.itemview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.obrovan.article.R
import com.obrovan.wireless.tracker.EventTracker

class ArticleAdsItemLayout : FrameLayout {
    private var mArticleData: ArticleDetailModel? = null
    /**
     * Set by the three-argument constructor, which the other two delegate to, so it is initialized
     * before any other member runs.
     */
    lateinit var mContext: Context
    /**
     * The host replaces this callback to react once the server accepts the tag change; by default
     * it does nothing.
     */
    var onOpenCommentClickListener: () -> Unit = { }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null, 0)




    private fun initViewFunction() {
        findViewById<TextView>(R.id.open_comment).setOnClickListener {
            if(ViewUtils.isRapidClick()){
                return@setOnClickListener
            }
            // With no article held, the id falls back to 0L, so the request is sent with id "0".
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

    fun bindData(articleInfo: ArticleDetailModel?) {


    }

}
