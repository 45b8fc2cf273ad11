/*
 * Lists the users who share one hobby, in pages that load as the list scrolls. newInstance stores
 * the HobbyModel in the arguments, and onCreate reads it back into mData. initView wires the
 * RecyclerView, the adapter's flip-over callback and pull-to-refresh. Every load goes through
 * requestInfo: page 1 replaces the adapter's items, and any later page appends. Each request is
 * bound to the fragment lifecycle with bindUntilDestroy, and progress is hidden on success and on
 * error.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.HobbyModel
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.ui.home.main.follow.makefriend.adapter.SameInterestsAuthorsAdapter
import com.obrovan.haruki.R

class SameInterestsFragment : LazyLoadFragment() {
    companion object {
        fun newInstance(hobbyModel: HobbyModel?): SameInterestsFragment {
            return SameInterestsFragment().apply {
                val bundle = Bundle()
                // The key must match the one read in onCreate; a null model is stored as null and
                // later sends an empty key.
                bundle.putSerializable("KEY_DATA", hobbyModel)
                arguments = bundle
            }
        }
    }

    var mAdapter: SameInterestsAuthorsAdapter? = null
    var mData: HobbyModel? = null


    override fun initView(rootView: View?) {
        // Views are looked up through the fragment's view, so initView must run after the view
        // exists, or view!! throws.
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.rv_authors)

        // activity as Context throws if the fragment is not attached to an activity.
        mAdapter = SameInterestsAuthorsAdapter(activity as Context).apply {
            setOnFlipOverListener(object : AutoFlipOverRecyclerViewAdapter.FlipOverListener {
                override fun onFlipOver(page: Int) {
                    // The adapter reports the next page number, which is never 1 here, so those
                    // results are appended.
                    requestInfo(page)

                }

            })
        }

        recyclerView.run {

            adapter = mAdapter

            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)


            // Tells RecyclerView that item changes do not alter its own size, so it skips a
            // relayout of itself.
            this.setHasFixedSize(true)

            // Keeps up to 20 off-screen rows bound before handing them to the recycled pool.
            setItemViewCacheSize(20)

        }

        view!!.findViewById<JSSwipeRefreshLayout>(R.id.refresh_layout_authors).apply {
            // Pull-to-refresh restarts from page 1, replacing the current list.
            setOnRefreshListener {
                onStartLoadData()
            }

        }

        setRefreshLayout(view!!.findViewById<JSSwipeRefreshLayout>(R.id.refresh_layout_authors))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_same_interest_author
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // as? leaves mData null when the argument is missing or of another type.
        mData = arguments?.getSerializable("KEY_DATA") as? HobbyModel
    }

    override fun onStartLoadData() {
        showProgress()

        requestInfo(1)

    }

    fun requestInfo(page: Int) {

        // A missing model or key sends an empty string as the hobby key.
        val key = mData?.key ?: ""
        HttpClientManager.getApiService().getHobbyUsers(key, page)
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<UserRB>>() {

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)

                        // Progress is hidden on failure too, so the spinner does not stay up.
                        hideProgress()
                    }

                    override fun onSuccess(models: List<UserRB>?) {

                        // For example, after page 1 gives 10 users, page 2's users are added after
                        // them, while a refresh's page 1 discards both pages.
                        if (page == 1) {
                            mAdapter?.setItems(models)
                        } else {
                            mAdapter?.addItems(models)
                        }

                        hideProgress()
                    }

                })
    }

    override fun getReplaceableViewId(): Int {
        return R.id.nestedScrollView
    }

}
