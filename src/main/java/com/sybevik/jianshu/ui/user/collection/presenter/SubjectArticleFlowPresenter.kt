/*
 * Loads pages of article flows for one subject and removes articles from it, reporting results to
 * an article-flow view. setFragment must be called first, because it supplies both the view and
 * the lifecycle binding; without it, refresh, loadMore and deleteArticle send nothing. refresh
 * resets to page 1 and loadMore advances the page, and both go through loadSubjectArticle, which
 * sends page, count, order and a source tag. Both the load and delete requests are composed with
 * the fragment's bindUntilDestroy.
 */
package com.sybevik.jianshu.ui.user.collection.presenter

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.CollectionSubmissionRB
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.FlowNoteV2
import com.sybevik.jianshu.ui.flow.ArticleFlowFragment
import com.sybevik.jianshu.ui.flow.presenter.ArticleFlowContract
import com.obrovan.jshulib.flow.util.ItemViewConfig

class SubjectArticleFlowPresenter(subjectId: String, orderBy: String) : ArticleFlowContract.Presenter {
    /**
     * Built anew on each read, so a later change to isManager shows up the next time the config is
     * read.
     */
    override val itemViewConfig: ItemViewConfig get() {
        return ItemViewConfig(true, false, isManager, false)
    }

    private var mView: ArticleFlowContract.View? = null
    private var flowFragment: ArticleFlowFragment? = null
    /**
     * The 1-based index of the last requested page. It is rolled back when a load-more request
     * fails.
     */
    private var page = 1
    private var subjectId: String
    private var orderBy: String
    var isManager = false
    /**
     * Compared against one fixed string to choose t_source; any other value, including the default
     * empty string, sends "other".
     */
    var origin: String = ""

    init {
        this.subjectId = subjectId
        this.orderBy = orderBy
    }

    override fun refresh() {
        page = 1
        loadSubjectArticle(true)
    }

    private fun loadSubjectArticle(isFresh: Boolean) {
        // Nothing is requested until setFragment has supplied an ArticleFlowFragment.
        val fragment = flowFragment ?: return
        val params = HashMap<String, String>()
        params["page"] = page.toString()
        // Fixed page size of 15 items per request.
        params["count"] = 15.toString()
        params["order_by"] = orderBy ?: "score"
        if ("关注" == origin) {
            params["t_source"] = "follow"
        } else {
            params["t_source"] = "other"
        }

        HttpClientManager.getApiService()
                .getCollectionFlows(subjectId, params)
                .compose(HttpClientManager.wrapResponse())
                .compose(fragment.bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<List<Flow>>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Undoes loadMore's increment so the next loadMore retries the same page:
                        // page 3 fails, page returns to 2, and the next loadMore asks for 3 again.
                        // A failed refresh leaves page at 1.
                        if (!isFresh && page > 1) page--
                        mView?.showLoadErrorView()
                    }

                    override fun onSuccess(data: List<Flow>?) {
                        // A null body is dropped without telling the view, so neither items nor an
                        // error view are shown for it.
                        data ?: return
                        // isFresh is true for refresh and false for loadMore, which lets the view
                        // choose between replacing and extending its list.
                        mView?.showArticleFlow(isFresh, data)
                    }
                })
    }

    override fun setFragment(fragment: BaseJianShuFragment) {
        // Other fragment types are ignored, which leaves the presenter without a view.
        if (fragment is ArticleFlowFragment) {
            flowFragment = fragment
            mView = fragment
        }
    }

    override fun setOrderBy(orderBy: String) {
        // Only stored here; it takes effect on the next refresh or loadMore request.
        this.orderBy = orderBy
    }

    override fun loadMore() {
        // Incremented before the request; onError rolls it back if the request fails.
        page++
        loadSubjectArticle(false)
    }

    override fun deleteArticle(article: FlowNoteV2?) {
        if (article == null) return
        if (flowFragment == null) return
        // The dialog is hidden in onSuccess and in the coded-error onError override.
        mView?.showProgressDialog()
        HttpClientManager.getApiService()
                .removeNoteFromCollection(subjectId, article!!.id.toString())
                .compose(HttpClientManager.wrapResponse())
                .compose(flowFragment!!.bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<CollectionSubmissionRB>() {
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<com.sybevik.jianshu.core.http.error.Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        mView?.hideProgressDialog()
                    }

                    override fun onSuccess(t: CollectionSubmissionRB?) {
                        mView?.hideProgressDialog()
                        // The article leaves the view only after the server confirms the removal,
                        // and a toast from a string resource follows.
                        mView?.deleteItem(article)
                        SafeToast.showResId(flowFragment!!.context, com.sybevik.jianshu.R.string.remove_note_from_collection)
                    }
                })

    }
}
