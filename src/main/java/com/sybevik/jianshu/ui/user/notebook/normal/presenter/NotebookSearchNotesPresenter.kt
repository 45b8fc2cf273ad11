/*
 * Runs a note search inside one notebook and hands the results back to the activity, which
 * supplies the key and the sort order. search builds one request and sends it to one of two
 * endpoints, chosen by mIsMyNotebook. A separate callback is built for each request and keeps the
 * page number it was made for. That page decides where results or failures go: page 1 uses the
 * full-screen display or failed view, and later pages use the list or the adapter footer. Both
 * callbacks turn each response item into a SearchingResultItem and skip any item that fails
 * conversion.
 */
package com.sybevik.jianshu.ui.user.notebook.normal.presenter

import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.SearchNoteRequestModel
import com.sybevik.jianshu.core.http.models.SearchingResultItem
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.FlowSearch
import com.sybevik.jianshu.ui.user.notebook.normal.activity.NotebookSearchNotesActivity
import com.sybevik.jianshu.ui.user.notebook.normal.contract.NotebookSearchNotesContract
import com.obrovan.jshulib.search.SearchUtil

class NotebookSearchNotesPresenter(
        var mActivity: NotebookSearchNotesActivity,
        var mNotebookId: String,
        var mIsMyNotebook: Boolean
) : NotebookSearchNotesContract.Presenter {

    override fun start() {
    }

    override fun search(page: Int) {
        // The progress indicator is hidden only by each callback's onCompleted.
        mActivity.showProgress()
        val model = SearchNoteRequestModel().apply {
            q = mActivity.getSearchKey()
            // Every page asks for 10 results.
            count = 10
            this.page = page
            order_by = mActivity.getOrderBy()
            notebook_id = mNotebookId
        }
        // When the notebook is your own, the request gets shared = "none" and goes to searchFlows.
        // Otherwise it goes to searchFlowList and shared is left unset.
        if (mIsMyNotebook) {
            model.shared = "none"
            ApiManager.getInstance().searchFlows(model, getMySearchNoteCallback(page))
        } else {
            ApiManager.getInstance().searchFlowList(model, getSearchArticleCallback(page))
        }
    }

    /**
     * The page is captured when the callback is built, so the request for page 3 answers as page 3
     * even if another search starts first.
     */
    private fun getMySearchNoteCallback(page: Int) = object : DefaultHttpCallback<List<FlowSearch>>() {
        override fun onCompleted() {
            mActivity.hideProgress()
        }

        override fun onFailure(code: Int, msg: String) {
            super.onFailure(code, msg)
            // A first-page failure replaces the screen with the failed view. On later pages the
            // list already shown stays, and only the footer reports the error.
            if (page == 1) {
                mActivity.showFailedView()
            } else {
                mActivity.getAdapter().showFooterViewAsLoadingFailed()
            }
        }

        override fun onSuccess(notes: List<FlowSearch>) {
            val list = ArrayList<SearchingResultItem>()
            notes.forEach {
                SearchingResultItem(260).apply {
                    // Items whose note cannot be converted are skipped
                    SearchUtil.convertFlowSearchToSearchNote(it)?.let { note ->
                        note.shared = false
                        this.note = note
                        list.add(this)
                    }
                }
            }
            // Page 1 goes to fistDisplayNote and any other page to displayNote, so page 1 can
            // reset what earlier searches showed.
            if (page == 1) {
                mActivity.fistDisplayNote(list)
            } else {
                mActivity.displayNote(list)
            }
        }
    }

    private fun getSearchArticleCallback(page: Int) = object : DefaultHttpCallback<List<Flow>>() {
        override fun onCompleted() {
            mActivity.hideProgress()
        }

        override fun onFailure(code: Int, msg: String) {
            super.onFailure(code, msg)
            if (page == 1) {
                mActivity.showFailedView()
            } else {
                mActivity.getAdapter().showFooterViewAsLoadingFailed()
            }
        }

        override fun onSuccess(notes: List<Flow>) {
            val list = ArrayList<SearchingResultItem>()
            notes.forEach {
                SearchingResultItem(260).apply {
                    // Items whose note cannot be converted are skipped
                    SearchUtil.convertFlowToSearchNote(it)?.let { note ->
                        note.shared = true
                        this.note = note
                        list.add(this)
                    }
                }
            }
            if (page == 1) {
                mActivity.fistDisplayNote(list)
            } else {
                mActivity.displayNote(list)
            }
        }
    }
}
