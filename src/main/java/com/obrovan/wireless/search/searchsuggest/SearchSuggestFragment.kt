/*
 * Shows search suggestions in a list. requestSearchSuggest fetches them for a key through
 * ApiManager, and its callback merges users, collections, books and notes into one list for the
 * adapter. The host activity is kept from onAttach to onDetach and is used in initView to build
 * the list's layout manager.
 */
package com.obrovan.wireless.search.searchsuggest

import android.app.Activity
import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.SearchSuggestModel
import com.obrovan.search.R
import kotlinx.android.synthetic.main.fragment_suggest.view.*

class SearchSuggestFragment : BaseJianShuFragment() {

    // Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached.
    var activity: Activity? = null

    val searchSuggestAdapter=SearchSuggestAdapter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_suggest
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity=context as Activity?
    }


    override fun initView(rootView: View?) {
        super.initView(rootView)
        // Reads the list through the fragment's view, so this throws if the view is not yet set
        // when initView runs.
        view!!.rl.layoutManager = LinearLayoutManager(activity)
        // The footer is disabled before the adapter is attached to the list.
        searchSuggestAdapter.disableFooter()
        view!!.rl.adapter = searchSuggestAdapter
    }

    override fun onDetach() {
        super.onDetach()
        activity = null
    }

    fun requestSearchSuggest(key: String) {

        ApiManager.getInstance().getSearchSuggest(key, object : DefaultHttpCallback<SearchSuggestModel>() {
            override fun onSuccess(model: SearchSuggestModel?) {
                // Stays empty when the model is null, so the adapter is then handed an empty list.
                val dataList = ArrayList<SearchSuggestModel.BaseSuggestBean>()
                if (model != null) {

                    searchSuggestAdapter.updateSearchKey(model.keyword)

                    // Each bean is tagged with the adapter's TYPE_ constant for its kind, since
                    // all four kinds are merged into one list of BaseSuggestBean.
                    for (usersBean: SearchSuggestModel.UsersBean in model.users) {
                        usersBean.type = SearchSuggestAdapter.TYPE_USER
                    }
                    for (collectionsBean: SearchSuggestModel.CollectionsBean in model.collections) {
                        collectionsBean.type = SearchSuggestAdapter.TYPE_COLLECTION
                    }
                    for (booksBean: SearchSuggestModel.BooksBean in model.books) {
                        booksBean.type = SearchSuggestAdapter.TYPE_BOOK
                    }

                    for (noteBean: SearchSuggestModel.NotesBean in model.notes) {
                        noteBean.type = SearchSuggestAdapter.TYPE_NOTE
                    }


                    // Rows are grouped in this order: users, collections, books, then notes. For
                    // example, 2 users and 3 notes put the users at 0–1 and the notes at 2–4.
                    dataList.addAll(model.users)
                    dataList.addAll(model.collections)
                    dataList.addAll(model.books)
                    dataList.addAll(model.notes)

                }



                searchSuggestAdapter.setItems(dataList)
            }
        })
    }

    companion object {
        fun getInstance(): SearchSuggestFragment {
            return SearchSuggestFragment()
        }
    }

}
