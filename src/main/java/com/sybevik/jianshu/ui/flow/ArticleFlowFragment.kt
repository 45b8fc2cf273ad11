/*
 * Hosts a lazily loaded, pull-to-refresh list of article flow items whose data comes from an
 * injected presenter. Refreshes, spinner order changes and paging at the list end all ask the
 * presenter for data, and it answers through showArticleFlow, which either replaces or appends the
 * adapter's items. Deleting goes from a long-press menu to the presenter, and deleteItem then
 * posts a SubjectChangeEvent on the event bus that this fragment's own subscriber uses to drop the
 * item from the adapter. Impression tracking is left to the info flow wrapper rather than the
 * adapter.
 */
package com.sybevik.jianshu.ui.flow

import android.app.Dialog
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.rxjava.events.OnEditorNoteChangedEvent
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.FlowNoteV2
import com.sybevik.jianshu.jsuser.R
import com.sybevik.jianshu.ui.flow.presenter.ArticleFlowContract
import com.obrovan.jshulib.flow.InfoFlowWrapper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import jianshu.foundation.event.EventBus
import jianshu.foundation.event.SafeConsumer

class ArticleFlowFragment : LazyLoadFragment(), ArticleFlowContract.View, AdapterView.OnItemSelectedListener, ArticleFlowAdapter.OnItemLongClickListener {

    private var refreshLayout: JSSwipeRefreshLayout? = null
    private var spinner: Spinner? = null
    private var arrowImage: ImageView? = null
    private lateinit var mAdapter: ArticleFlowAdapter
    private lateinit var rvArticleFlow: RecyclerView
    private var mProgressDialog: CancelableProgressDialog? = null
    private var mInfoFlowWrapper: InfoFlowWrapper? = null
    /**
     * Must be set before initView runs, as newInstance does; otherwise every presenter call here
     * is silently skipped.
     */
    var mPresenter: ArticleFlowContract.Presenter? = null
    /**
     * Read only in initView, so it has to be set before the view is built to add the adapter
     * header.
     */
    var noteCount: Int? = null
    var source: String? = null
    /**
     * When false, the next onStartLoadData skips loading once and then turns itself back to true.
     */
    var isCanRefresh = true

    override fun getLayoutId(): Int = R.layout.fragment_article_flow

    override fun getReplaceableViewId(): Int = R.id.root_layout

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // Links the presenter back to this view before any data is requested, so its callbacks
        // have a target.
        mPresenter?.setFragment(this)
        refreshLayout = mViewBuilder.setId(R.id.refresh_layout).build() as JSSwipeRefreshLayout?
        rvArticleFlow = mViewBuilder.setId(R.id.rv_article_flow).build() as RecyclerView
        refreshLayout?.setOnRefreshListener { refresh() }

        mInfoFlowWrapper = InfoFlowWrapper(this, rvArticleFlow)

        mAdapter = ArticleFlowAdapter()
        mAdapter.fromType = FeedTraceEvent(source)
        // Adapter tracking is off because impressions go through mInfoFlowWrapper instead, after
        // each data load and in trackImps.
        mAdapter.trackImpEnable = false
        mAdapter.setEnableEmptyView(true)
        mAdapter.config = mPresenter?.itemViewConfig
        mAdapter.onItemLongClickListener = this
        mAdapter.onItemSelectedListener = this

        noteCount?.let {
            mAdapter.setHeader(it)
        }

        // Both reaching the list end and tapping the reload item ask the presenter for the next
        // page.
        mAdapter.setOnFlipOverListener(object : AutoFlipOverRecyclerViewAdapter.FlipOverListener {
            override fun onFlipOver(position: Int) {
                mPresenter?.loadMore()
            }
        })

        mAdapter.setOnReloadListener(object : AutoFlipOverRecyclerViewAdapter.ReloadListener {

            override fun onReload(position: Int) {
                mPresenter?.loadMore()
            }
        })

        rvArticleFlow.layoutManager = LinearLayoutManager(context)
        rvArticleFlow.adapter = mAdapter
    }

    override fun deleteItem(article: FlowNoteV2?) {
        article?.let { EventBus.getInstance().post(SubjectChangeEvent(it)) }
    }

    override fun onItemLongClick(position: Int) {
        // Vendor ads get no context menu.
        if (mAdapter.isVendorAd(position)) {
            return
        }
        val menuItems = ArrayList<ContextMenuDialog.MenuItem2>()
        val menuDialog = DividerContextMenuDialog(
                activity, object : ContextMenuDialog.MenuClickListener {
            override fun onContextMenuItemClicked(menuItem: ContextMenuDialog.MenuItem2?, dialog: Dialog?) {
                menuItem?.let {
                    if (it.code == R.id.menu_remove) {
                        // The adapter position stored in the menu item's data is read back here,
                        // so removal targets the row that was long-pressed.
                        val intValue = it.data as Int
                        mPresenter?.deleteArticle(mAdapter.getFlowNoteV2(intValue))
                    }
                }
                dialog?.dismiss()
            }
        })
        menuItems.add(ContextMenuDialog.MenuItem2().apply {
            code = R.id.menu_remove
            title = getString(R.string.remove)
            data = position
        })
        menuDialog.addItems(menuItems)
        menuDialog.show()
    }

    @SensorsDataInstrumented
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 sorts by share time and 1 by score; any other position keeps the current
        // order but still refreshes.
        when (position) {
            0 -> mPresenter?.setOrderBy("shared_at")
            1 -> mPresenter?.setOrderBy("score")
        }

        refresh()
        SensorsDataAutoTrackHelper.trackListView(parent, view, position)

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onStartLoadData() {
        if (isCanRefresh) {
            refresh()
        } else {
            // Clears the loaded flag without fetching, so that a later start can load again.
            resetHasLoadData()
            isCanRefresh = true
        }
    }

    override fun showArticleFlow(isRefresh: Boolean, articles: List<Flow>) {
        refreshLayout?.isRefreshing = false
        // The wrapper gets the list before the adapter does, and the list is cast to a mutable one
        // for it.
        mInfoFlowWrapper?.handleInfoFlowData(articles as MutableList<Flow>)
        // A refresh replaces every item, while a later page is appended to the existing ones.
        if (isRefresh) {
            mAdapter.setItems(articles)
        } else {
            mAdapter.addItems(articles)
        }
        mInfoFlowWrapper?.trackImpsAfterRefresh()
    }

    override fun showLoadErrorView() {
        refreshLayout?.isRefreshing = false
    }

    override fun onSwitchTheme(themeEnum: ThemeManager.THEME?, typedValue: TypedValue?) {
        super.onSwitchTheme(themeEnum, typedValue)
        if (typedValue != null) {
            // The same TypedValue is reused for both attributes, so each resourceId has to be read
            // right after its own resolve, before the next one overwrites it.
            activity?.theme?.resolveAttribute(R.attr.card_corner_frame, typedValue, true)
            spinner?.setPopupBackgroundResource(typedValue.resourceId)
            activity?.theme?.resolveAttribute(R.attr.icon_spinner_arrow, typedValue, true)
            arrowImage?.setImageResource(typedValue.resourceId)
        }
    }

    fun refresh() {
        // The indicator shown here is cleared by showArticleFlow on success or by
        // showLoadErrorView on failure.
        refreshLayout?.isRefreshing = true
        mPresenter?.refresh()
    }

    override fun showProgressDialog() {
        // Created once on first use and then reused on later calls.
        if (mProgressDialog == null) {
            mProgressDialog = CancelableProgressDialog(activity)
        }
        mProgressDialog?.show()
    }

    override fun hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog!!.dismiss()
        }
    }

    override fun registerRxBusEvents() {
        super.registerRxBusEvents()
        registerRxBusEvent(OnEditorNoteChangedEvent::class.java,
                object : SafeConsumer<OnEditorNoteChangedEvent>() {
                    override fun consume(onEditorNoteChangedEvent: OnEditorNoteChangedEvent) {
                        // Only deletions or privacy changes made from the note list trigger a
                        // reload, and that reload does not show the refresh indicator.
                        if (OnEditorNoteChangedEvent.TYPE_DELETE_FROM_NOTE_LIST == onEditorNoteChangedEvent.type ||
                                OnEditorNoteChangedEvent.TYPE_PRIVATE_FROM_NOTE_LIST == onEditorNoteChangedEvent.type) {
                            mPresenter?.refresh()
                        }
                    }
                })
        registerRxBusEvent(object : SafeConsumer<SubjectChangeEvent>() {
            override fun consume(event: SubjectChangeEvent?) {
                // Completes the delete path started in deleteItem by removing the note from the
                // adapter.
                mAdapter.removeItem(event?.flowNoteV2)
            }
        })
    }

    fun trackImps() {
        mInfoFlowWrapper?.trackImps()
    }

    companion object {

        fun newInstance(presenter: ArticleFlowContract.Presenter): ArticleFlowFragment {
            return ArticleFlowFragment().apply {
                this.mPresenter = presenter
            }
        }
    }
}
