/*
 * Defines the contract between an article list screen and its presenter. The presenter loads pages
 * through refresh and loadMore, deletes articles and takes a sort key. It then drives the view to
 * show results, a load error or a progress dialog. The companion constants are sort key strings.
 */
package com.sybevik.jianshu.ui.flow.presenter

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.FlowNoteV2
import com.obrovan.jshulib.flow.util.ItemViewConfig

interface ArticleFlowContract {
    interface View {
        fun showArticleFlow(isRefresh: Boolean, articles: List<Flow>)
        fun deleteItem(article: FlowNoteV2?)
        fun showLoadErrorView()
        fun showProgressDialog()
        fun hideProgressDialog()
    }

    interface Presenter {
        fun refresh()
        fun loadMore()
        fun deleteArticle(article: FlowNoteV2?)
        fun setOrderBy(orderBy: String)
        fun setFragment(fragment: BaseJianShuFragment)
        val itemViewConfig: ItemViewConfig
    }

    companion object {
        const val ORDER_BY_SCORE = "score"
        const val ORDER_BY_CREATED_AT = "created_at"
        const val ORDER_BY_SHARE_AT = "shared_at"
        const val ORDER_BY_COMMENT_UPDATED_AT = "comment_updated_at"
    }
}
