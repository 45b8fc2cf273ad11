/*
 * Shows typed search suggestions in a single RecyclerView. The host calls requestSearchSuggest
 * with a keyword, and ApiClient fetches the suggestions. On success, the users, collections, books
 * and notes are tagged with an adapter item type and merged into one list for
 * SearchSuggestAdapter. The activity reference is held only between onAttach and onDetach, and
 * initView builds the adapter's data before attaching it.
 */
package com.sybevik.jianshu.ui.search.views.searchsuggest

import android.app.Activity
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.core.http.ApiClient
import com.sybevik.jianshu.core.http.callback.HttpCallback
import com.sybevik.jianshu.core.http.models.SearchSuggestModel
import com.sybevik.jianshu.jsuser.R
import kotlinx.android.synthetic.main.fragment_suggest.*

class SearchSuggestFragment : BaseJianShuFragment() {
    var activity: Activity? = null
    val searchSuggestAdapter: SearchSuggestAdapter = SearchSuggestAdapter()

    companion object {
        fun newInstance(): SearchSuggestFragment {
            var searchFragment: SearchSuggestFragment = SearchSuggestFragment()
            return searchFragment
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Used by initView as the layout manager's context; it is null when the fragment is
        // detached.
        this.activity = context as Activity?
    }

    override fun onDetach() {
        super.onDetach()
        activity = null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_suggest
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        rl.layoutManager = LinearLayoutManager(activity)
        // Initialised before the adapter is attached, so the first layout pass sees the prepared
        // data.
        searchSuggestAdapter.initData()
        rl.adapter = searchSuggestAdapter
    }

    fun requestSearchSuggest(key: String) {
        val apiClient: ApiClient = ApiClient.getInstance()
        apiClient.searchSuggest(key, object : HttpCallback<SearchSuggestModel>() {
            override fun onSuccess(model: SearchSuggestModel?) {
                // Starts empty, so a null model ends in setItems with an empty list.
                val baseSuggestList: MutableList<SearchSuggestModel.BaseSuggestBean> = mutableListOf<SearchSuggestModel.BaseSuggestBean>()
                if (model != null) {
                    searchSuggestAdapter.setKeyword(model.keyword)
                    for (user: SearchSuggestModel.UsersBean in model.users) {
                        // Each bean is tagged so the adapter can pick a row type from the mixed
                        // list.
                        user.type = SearchSuggestAdapter.ItemType.USER
                    }
                    for (collection: SearchSuggestModel.CollectionsBean in model.collections) {
                        collection.type = SearchSuggestAdapter.ItemType.COLLECTION
                    }
                    for (book: SearchSuggestModel.BooksBean in model.books) {
                        book.type = SearchSuggestAdapter.ItemType.BOOK
                    }
                    for (note: SearchSuggestModel.NotesBean in model.notes) {
                        note.type = SearchSuggestAdapter.ItemType.NOTE
                    }
                    // The merge order fixes the display order. Example: 2 users, 0 collections, 1
                    // book and 1 note fill positions 0–1, 2 and 3.
                    baseSuggestList.addAll(model.users)
                    baseSuggestList.addAll(model.collections)
                    baseSuggestList.addAll(model.books)
                    baseSuggestList.addAll(model.notes)
                }
                searchSuggestAdapter.setItems(baseSuggestList)
            }

        })
    }

}
