/*
 * Loads one page of book search results for the fragment's keyword and sort order and hands it
 * back to the fragment. Each request first shows the refresh indicator and builds query
 * parameters. A successful page goes to showBooks and an error goes to displayError, while
 * onComplete hides the indicator. start always begins at page 1.
 */
package com.obrovan.wireless.search.searchbook

import android.text.TextUtils

import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.SearchBook

import java.util.HashMap

class SearchBookPresenter(val view: SearchBookFragment) : SearchBookContact.Presenter {
    override fun requestSearchBooks(page: Int) {
        view.showRefreshProgress()
        val params = HashMap<String, String>()
        params["q"] = "${view.getSearchKey()}"
        params["page"] = page.toString()
        // Each page asks for 15 books.
        params["count"] = 15.toString()
        // order_by is only sent once a sort has been picked; an empty orderBy leaves it out.
        if (!TextUtils.isEmpty(view.getOrderBy())) {
            params["order_by"] = view.getOrderBy()
        }
        HttpClientManager.getApiService().searchBooks(params)
            .compose(HttpClientManager.wrapResponse())
            .subscribe(object : BaseResponseObserver<List<SearchBook>>() {
                // Hides the indicator that was shown at the start of this request.
                override fun onComplete() {
                    view.hideRefreshProgress()
                }

                override fun onError(
                    errorCode: Int,
                    errorMsg: String?,
                    errorList: MutableList<Error>?
                ) {
                    // The base observer's handling runs first; then the fragment picks either the
                    // failed view or a failed footer.
                    super.onError(errorCode, errorMsg, errorList)
                    view.displayError()
                }

                override fun onSuccess(model: List<SearchBook>?) {
                    // A null body is dropped, leaving the list as it was.
                    if (model == null) return
                    // Passes back the page number this request asked for, so showBooks can tell a
                    // first page from a later one.
                    view.showBooks(page, model)
                }
            })
    }

    override fun start() {
        requestSearchBooks(1)
    }

}
