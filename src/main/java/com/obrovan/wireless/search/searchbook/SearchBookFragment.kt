/*
 * Shows paged book search results for a keyword and lets the user change their sort order. The
 * presenter reads the keyword and sort order back from this view and requests a page. It then
 * calls showBooks, displayError and the refresh-progress methods. Page 1 replaces the adapter's
 * items, while later pages come from the adapter's flip-over or reload listeners and are appended.
 * Choosing a sort, pulling to refresh, retrying and the first load all restart at page 1. An
 * event-bus subscription made in onAttach and dropped in onDetach keeps each listed book's
 * subscribed flag in step with follow changes.
 */
package com.obrovan.wireless.search.searchbook

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.callback.RequestState
import com.sybevik.jianshu.core.http.models.SearchBook
import com.obrovan.search.R
import com.obrovan.wireless.search.BaseSearchResultFragment
import com.obrovan.wireless.search.widget.SortPopWindow
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import io.reactivex.disposables.Disposable

import jianshu.foundation.event.EventBus
import jianshu.foundation.event.SafeConsumer

class SearchBookFragment : BaseSearchResultFragment(), SearchBookContact.View, View.OnClickListener {

    companion object {
        /**
         * Puts the possibly null keyword into the fragment arguments under "searchKeyWord", which
         * Android keeps when it recreates the fragment.
         */
        fun getInstance(searchKey: String?): SearchBookFragment {
            val fragment = SearchBookFragment()
            val bundle = Bundle()
            bundle.putString("searchKeyWord", searchKey)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val mAdapter = SearchBookAdapter()

    /**
     * The presenter holds this fragment directly and calls its view methods from request
     * callbacks.
     */
    private val mPresenter = SearchBookPresenter(this)

    // 搜索参数
    private var orderBy: String = ""

    /**
     * Set in onAttach and cleared in onDetach; every use goes through a safe call, so those calls
     * do nothing while the fragment is detached.
     */
    private var mActivity: Activity? = null
    private var onFollowChangedSubscription: Disposable? = null

    // 弹出排序切换弹框
    private fun showSortPopWindows() {
        // With no attached activity the pop-up is null, and the rest of this method does nothing.
        val sortPopWindow = mActivity?.let { SortPopWindow(it) }
        sortPopWindow?.setOnSortSelectListener(object: SortPopWindow.OnSortSelectListener {
            override fun onSelectSort(sort: String) {
                // The presenter reads orderBy through getOrderBy, and the list restarts at page 1
                // so results in the old order are replaced rather than mixed in.
                orderBy = sort
                mPresenter.start()
            }
        })
        sortPopWindow?.show(requireView().findViewById(R.id.recyclerView))
    }

    override fun displayError() {
        // An empty list has nothing worth keeping, so the whole area switches to the failed view.
        // When items are already shown, only the footer is marked as failed, and its reload
        // listener can retry that page.
        if (mAdapter.isEmpty) {
            showFailedView()
        } else {
            mAdapter.showFooterViewAsLoadingFailed()
        }
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        TODO("not implemented")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_book
    }

    override fun getOrderBy(): String {
        return orderBy
    }

    override fun getReplaceableViewId(): Int {
        return R.id.refresh_view
    }

    override fun getSearchKey(): String {
        return mSearchKeyword
    }

    override fun hideRefreshProgress() {
        // Only touches the view while isActive holds; requireView throws when the fragment has no
        // view.
        if (isActive) {
            (requireView().findViewById(R.id.refresh_view) as JSSwipeRefreshLayout).isRefreshing = false
        }
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)

        refreshLayout.isEnabled = false
        (getViewById(R.id.toolbar_tv) as TextView).text = getString(R.string.associated_novel)

        val tv_nav = getViewById(R.id.iv_nav) as ImageView
        val tv_Add = getViewById(R.id.toolbar_add) as TextView
        tv_nav.setOnClickListener(this)
        tv_Add.visibility = View.VISIBLE
        // Resolved through the activity, so if the activity is null the sort button gets no icon.
        val drawable = mActivity?.resources?.getDrawable(R.drawable.icon_sort)
        tv_Add.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        tv_Add.setOnClickListener(this)
        // The adapter asks for the page after its last one when scrolled to the end. The
        // presenter's result reaches showBooks and is appended, because that page is not 1.
        mAdapter.setOnFlipOverListener(object : AutoFlipOverRecyclerViewAdapter.FlipOverListener {
            override fun onFlipOver(page: Int) {
                mPresenter.requestSearchBooks(page)
            }
        })
        // Retries the page that failed, after displayError put the footer into its failed state.
        mAdapter.setOnReloadListener(object : AutoFlipOverRecyclerViewAdapter.ReloadListener {
            override fun onReload(page: Int) {
                mPresenter.requestSearchBooks(page)
            }
        })
        (requireView().findViewById(R.id.refresh_view) as JSSwipeRefreshLayout).setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mPresenter.start()
            }
        })
        (requireView().findViewById(R.id.recyclerView) as RecyclerView).layoutManager = LinearLayoutManager(mActivity)
        (requireView().findViewById(R.id.recyclerView) as RecyclerView).adapter = mAdapter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host context is not an Activity.
        this.mActivity = (context as Activity)
        // 关注状态变化时同步更新列表中对应的文集
        this.onFollowChangedSubscription = EventBus.getInstance().subscribeByType(RequestState::class.java, object : SafeConsumer<RequestState>(){
            override fun consume(requestState: RequestState?) {
                if (requestState != null) {
                    var i = 0
                    for (book in mAdapter.getAllItems()) {
                        // Compares each book's notebook_id with RequestState.lastUpdated. Every
                        // match takes the new enabled flag and only its row is redrawn. For
                        // example, a match at index 3 of getAllItems calls notifyItemChanged(3).
                        if (book.notebook_id == requestState.lastUpdated) {
                            book.setIs_subscribed(requestState.enabled)
                            mAdapter.notifyItemChanged(i)
                        }
                        i++
                    }
                }
            }
        })
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_nav ->
                mActivity?.onBackPressed()
            R.id.toolbar_add ->
                showSortPopWindows()
        }
        // Runs after the action for every click, including ids not handled above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onDetach() {
        mActivity = null
        // Pairs with the subscription made in onAttach, so a detached fragment no longer gets
        // follow events, and the field is cleared for a later attach.
        EventBus.getInstance().unsubscribe(onFollowChangedSubscription)
        onFollowChangedSubscription = null
        super.onDetach()
    }

    override fun onRetryClicked() {
        mPresenter.start()
    }

    override fun onStartLoadData() {
        mPresenter.start()
    }

    override fun onSwitchTheme(themeEnum: ThemeManager.THEME, typedValue: TypedValue) {
        super.onSwitchTheme(themeEnum, typedValue)
        val theme = mActivity?.theme
        if (theme != null) {
            // Resolves the attribute into typedValue, whose resourceId becomes the background of
            // the root, the toolbar and the sort button.
            theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true)
            (requireView().findViewById(R.id.ll_root) as LinearLayout).setBackgroundResource(typedValue.resourceId)
            (getViewById(R.id.toolbar) as Toolbar).setBackgroundResource(typedValue.resourceId)
            (getViewById(R.id.toolbar_add) as TextView).setBackgroundResource(typedValue.resourceId)

            // Reuses typedValue, so the sort button's background set just above is replaced by the
            // press selector.
            theme.resolveAttribute(R.attr.press_selector, typedValue, true)
            (getViewById(R.id.toolbar_add) as TextView).setBackgroundResource(typedValue.resourceId)

            (getViewById(R.id.refresh_view) as JSSwipeRefreshLayout).refreshTheme()
        }
        // Runs even when no activity is attached, so the list rows still follow the theme.
        mAdapter.notifyThemeChanged(themeEnum)
    }

    /**
     * Empty: requests always use the mPresenter field, so a presenter passed in here is ignored.
     */
    override fun setPresenter(presenter: SearchBookContact.Presenter?) {
    }

    override fun showBooks(page: Int, books: List<SearchBook>) {
        // An empty first page means no results at all, so the empty view is shown and the adapter
        // keeps what it held. An empty later page goes to addItems and adds nothing.
        if (page == 1 && books.isEmpty()) {
            showEmptyView()
            return
        }
        if (page == 1) {
            showNormalView()
            mAdapter.setItems(books)
        } else {
            mAdapter.addItems(books)
        }
    }

    /**
     * The presenter calls this at the start of every request, so the indicator also shows while
     * later pages load.
     */
    override fun showRefreshProgress() {
        if (isActive) {
            (requireView().findViewById(R.id.refresh_view) as JSSwipeRefreshLayout).isRefreshing = true
        }
    }

}
