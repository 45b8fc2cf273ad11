/*
 * Defines the View/Presenter pair for notebook note search: the presenter's search(page) works
 * with a view that supplies the search key, order and adapter, toggles progress, and receives
 * result lists via fistDisplayNote or displayNote.
 */
package com.sybevik.jianshu.ui.user.notebook.normal.contract

import com.sybevik.jianshu.common.mvp2.BasePresenter
import com.sybevik.jianshu.core.http.models.SearchingResultItem
import com.sybevik.jianshu.ui.user.notebook.normal.adapter.NotebookSearchNotesAdapter

class NotebookSearchNotesContract {
    interface View {
        fun getSearchKey(): String
        fun getAdapter(): NotebookSearchNotesAdapter
        fun getOrderBy(): String
        fun fistDisplayNote(itemList: List<SearchingResultItem>)
        fun displayNote(itemList: List<SearchingResultItem>)
        fun showProgress()
        fun hideProgress()
    }

    interface Presenter : BasePresenter {
        fun search(page: Int)
    }
}
