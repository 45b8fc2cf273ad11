/*
 * Shows book search results for a search key passed in through the fragment arguments, using
 * SearchBookPresenter to load pages into SearchBookAdapter. The presenter is built with this
 * fragment as its view and reads the current key and sort through getSearchKey and getOrderBy. It
 * answers through showBooks, showRefreshProgress and hideRefreshProgress. Swipe refresh, adapter
 * paging and reload, and the sort popup all call back into loadData. Between onAttach and onDetach
 * an EventBus subscription patches the subscribed flag of listed books when a follow change
 * arrives.
 */
package com.sybevik.jianshu.ui.search.views.searchbook

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.appcompat.widget.Toolbar
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.FlipOverAdapter.OnFlipOverListener
import com.sybevik.jianshu.common.base.adapter.FlipOverAdapter.OnReloadListener
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.callback.FollowChangedEvent
import com.sybevik.jianshu.core.http.models.SearchBook
import com.sybevik.jianshu.jsuser.R
import com.sybevik.jianshu.ui.search.views.SortPopWindow
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import io.reactivex.disposables.Disposable
import jianshu.foundation.bus.BusEventCallback
import jianshu.foundation.bus.EventBus
import kotlinx.android.synthetic.main.fragment_search_book.*

class SearchBookFragment : BaseJianShuFragment(), View.OnClickListener, SearchBookContract.View {

    // The argument is ignored; the presenter is the field below, built when the fragment is
    // created.
    override fun setPresenter(presenter: SearchBookContract.Presenter?) {}

    private var mActivity: Activity? = null
    private val mAdapter: SearchBookAdapter = SearchBookAdapter()
    // Built at construction with this fragment as its view, so it exists before onAttach and
    // initView.
    private val mPresenter: SearchBookPresenter = SearchBookPresenter(this)
    // Stays empty unless the arguments carry "KEY_DATA"; it is read in onAttach, before initView
    // starts the first load.
    private var searchKey: String = ""
    // Empty until a sort is picked in the popup.
    private var orderBy: String = ""
    private var onFollowChangedSubscription: Disposable? = null

    companion object {
        fun newInstance(searchKey: String): SearchBookFragment {
            val fragment:SearchBookFragment = SearchBookFragment()
            val bundle: Bundle = Bundle()
            // "KEY_DATA" must match the key onAttach reads back.
            bundle.putString("KEY_DATA", searchKey)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getSearchKey(): String {
        return searchKey
    }

    override fun getOrderBy(): String {
        return orderBy
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Assumes the host context is an Activity; any other context makes this cast throw.
        mActivity = context as Activity
        val bundle: Bundle? = arguments
        if (bundle != null) {
            searchKey = bundle.getString("KEY_DATA")
        }
        // Keeps the subscription state of the listed books in sync with follow changes
        onFollowChangedSubscription = EventBus.getInstance().subscribe(FollowChangedEvent::class.java, object : BusEventCallback<FollowChangedEvent> {
            override fun onEvent(t: FollowChangedEvent?) {
                t?.let {
                    // Every matching row is updated, not only the first, and each change redraws
                    // only that row's position.
                    for((index, searchBook) in mAdapter.getAllItems().withIndex())
                        if (searchBook.notebook_id == t.notebookId) {
                            searchBook.is_subscribed = t.isSubscribed
                            mAdapter.notifyItemChanged(index)
                        }
                }
            }
        })
    }

    override fun onDetach() {
        mActivity = null
        // Pairs with the subscribe in onAttach, so each attach/detach cycle holds exactly one
        // subscription.
        EventBus.getInstance().unsubscribe(onFollowChangedSubscription)
        onFollowChangedSubscription = null
        super.onDetach()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_book
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        val refreshView: JSSwipeRefreshLayout = refresh_view
        refreshView.isRefreshing = false
        val toolbarTv: TextView = getViewById(R.id.toolbar_tv) as TextView
        val ivNav: ImageView = getViewById(R.id.iv_nav) as ImageView
        val toolbarAdd: TextView = getViewById(R.id.toolbar_add) as TextView
        toolbarTv.text = getString(R.string.associated_novel)
        ivNav.setOnClickListener(this)
        toolbarAdd.visibility = View.VISIBLE
        var drawable: Drawable? = null
        // If the fragment is not attached, drawable stays null and the sort button shows no icon.
        if (mActivity != null) {
            if (mActivity?.resources != null) {
                drawable = mActivity?.resources?.getDrawable(R.drawable.icon_sort)
            }
        }
        toolbarAdd.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        toolbarAdd.setOnClickListener(this)
        mAdapter.setOnFlipOverListener(object : OnFlipOverListener {
            override fun onFlipOver(page: Int) {
                // Paging passes the requested page number straight to the presenter.
                mPresenter.loadData(page)
            }
        })
        mAdapter.setOnReloadListener(object : OnReloadListener {
            override fun onReload(action: Int) {
                mPresenter.loadData(action)
            }
        })
        refresh_view.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The no-argument load is also used by the first load and by sort changes.
                // showBooks replaces the list only when the result comes back as page 1.
                mPresenter.loadData()
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.adapter = mAdapter
        mPresenter.loadData()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_nav) {
            mActivity?.onBackPressed()
        } else if (v?.id == R.id.toolbar_add) {
            showSortPopWindows()
        }
        // Runs for every click, including ids that match neither branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun showSortPopWindows() {
        var pop: SortPopWindow? = null
        // Without an attached activity no popup is created, and the calls below do nothing through
        // the safe calls.
        if (mActivity != null) {
            pop = SortPopWindow(mActivity!!)
        }
        pop?.setOnSortSelectListener(object : SortPopWindow.OnSortSelectListener {
            override fun onSelect(sort: String) {
                // Stored before reloading so that getOrderBy returns the new sort during the
                // request.
                orderBy = sort
                mPresenter.loadData()
            }

        })
        pop?.show(recyclerView)
    }

    // Example: page 1 with no books shows the empty view; page 1 with 10 books shows the normal
    // view and replaces the list; page 3 appends, even when books is empty.
    override fun showBooks(page: Int, books: List<SearchBook>) {
        if (page == 1 && books.isEmpty()) {
            showEmptyView()
        } else if (page == 1) {
            showNormalView()
            mAdapter.setItems(books)
        } else {
            mAdapter.addItems(books)
        }
    }

    override fun showRefreshProgress() {
        // Skips the synthetic view lookup when the fragment is not active.
        if (isActive()) {
            val refreshView:  JSSwipeRefreshLayout = refresh_view
            refreshView.isRefreshing = true
        }
    }

    override fun hideRefreshProgress() {
        if (isActive()) {
            val refreshView:  JSSwipeRefreshLayout = refresh_view
            refreshView.isRefreshing = false
        }
    }

    override fun onSwitchTheme(themeEnum: ThemeManager.THEME?, typedValue: TypedValue?) {
        super.onSwitchTheme(themeEnum, typedValue)
        val theme: Resources.Theme? = mActivity?.theme
        if (theme != null && typedValue != null) {
            // typedValue is reused, so each resolveAttribute overwrites resourceId, and each value
            // must be read right after it is resolved.
            theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true)
            ll_root.setBackgroundResource(typedValue.resourceId)
            val toolbar: Toolbar = getViewById(R.id.toolbar) as Toolbar
            toolbar.setBackgroundResource(typedValue.resourceId)
            val toolbarAdd: TextView = getViewById(R.id.toolbar_add) as TextView
            toolbarAdd.setBackgroundResource(typedValue.resourceId)
            // This replaces the plain background just set on toolbarAdd with the press selector.
            theme.resolveAttribute(R.attr.press_selector, typedValue, true)
            toolbarAdd.setBackgroundResource(typedValue.resourceId)
            val refreshView: JSSwipeRefreshLayout = getViewById(R.id.refresh_view) as JSSwipeRefreshLayout
            refreshView.applyTheme()
        }
        // The adapter theme is updated even when theme or typedValue is null.
        mAdapter.setTheme(themeEnum)
    }

}
