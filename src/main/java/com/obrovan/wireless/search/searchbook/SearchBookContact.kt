/*
 * Contract between the book search screen and its presenter. The view exposes its search key and
 * sort order and shows progress, errors and books per page, while the presenter requests a page.
 */
package com.obrovan.wireless.search.searchbook

import com.sybevik.jianshu.common.mvp2.BasePresenter
import com.sybevik.jianshu.common.mvp2.BaseView
import com.sybevik.jianshu.core.http.models.SearchBook

interface SearchBookContact {
    interface View : BaseView<Presenter> {
        fun showRefreshProgress()
        fun hideRefreshProgress()
        fun displayError()
        fun showBooks(page: Int, books: List<SearchBook>)
        fun getSearchKey(): String
        fun getOrderBy(): String
    }

    interface Presenter : BasePresenter {
        fun requestSearchBooks(page: Int)
    }
}
