package com.sybevik.jianshu.ui.user.userinfo.presenters

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.FlowNoteV2
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.ui.flow.presenter.ArticleFlowContract
import com.obrovan.jshulib.flow.util.ItemViewConfig

/**
 * Loads one user's published articles page by page, 15 per request, in the given order.
 */
class UserArticleFlowPresenter @JvmOverloads constructor(private val userId: String?,
                                                         private var orderBy: String = ArticleFlowContract.ORDER_BY_SHARE_AT) : ArticleFlowContract.Presenter {

    private var mView: ArticleFlowContract.View? = null
    private var flowFragment: BaseJianShuFragment? = null
    private var page = 1
    var origin: String? = ""

    /**
     * The author sees no nickname on the own articles but may long-press them.
     */
    override val itemViewConfig: ItemViewConfig
        get() = ItemViewConfig(false, true, isMine(), false)

    private fun isMine(): Boolean = UserSessionManager.getInstance().isUserId(userId?.toLongOrNull() ?: 0)

    override fun refresh() {
        page = 1
        loadUserArticles(true)
    }

    override fun loadMore() {
        page++
        loadUserArticles(false)
    }

    private fun loadUserArticles(isFresh: Boolean) {
        val fragment = flowFragment ?: return
        val params = HashMap<String, String>()
        params["page"] = page.toString()
        params["count"] = 15.toString()
        params["order_by"] = orderBy
        params["t_source"] = if ("关注" == origin) "follow" else "other"
        HttpClientManager.getApiService()
                .getUserNotes(userId ?: "", params)
                .compose(HttpClientManager.wrapResponse())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<List<Flow>>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (!isFresh && page > 1) page--
                        mView?.showLoadErrorView()
                    }

                    override fun onSuccess(data: List<Flow>?) {
                        data ?: return
                        mView?.showArticleFlow(isFresh, data)
                    }
                })
    }

    /**
     * Only the author's own articles are deleted.
     */
    override fun deleteArticle(article: FlowNoteV2?) {
        if (article == null || !isMine()) return
        val fragment = flowFragment ?: return
        mView?.showProgressDialog()
        HttpClientManager.getApiService()
                .deleteDraftNote(article.id.toString())
                .compose(HttpClientManager.wrapResponse())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<ResponseBean>() {
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<com.sybevik.jianshu.core.http.error.Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        mView?.hideProgressDialog()
                    }

                    override fun onSuccess(t: ResponseBean?) {
                        mView?.hideProgressDialog()
                        mView?.deleteItem(article)
                    }
                })
    }

    override fun setOrderBy(orderBy: String) {
        this.orderBy = orderBy
    }

    override fun setFragment(fragment: BaseJianShuFragment) {
        flowFragment = fragment
        mView = fragment as? ArticleFlowContract.View
    }
}
