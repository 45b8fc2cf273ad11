/*
 * Shows either the user's purchased articles or their purchased serials, depending on the type
 * argument read in onAttach. On the first lazy load it creates a PaidContentPresenter and asks for
 * the first page. Further pages are requested when the adapter's flip-over listener fires:
 * articles are loaded by page index, and serials by a cursor taken from the last row shown. The
 * two public success methods fill the adapter, replacing its rows on a first request and appending
 * them otherwise.
 */
package com.sybevik.jianshu.ui.user.account.wallet.fragment

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.multistate.BaseStateProvider
import com.sybevik.jianshu.common.multistate.PaidEmptyState
import com.sybevik.jianshu.core.http.models.paid.MinePaidArticleModel
import com.sybevik.jianshu.core.http.models.paid.MinePaidNovelModel
import com.sybevik.jianshu.ui.user.account.paid.presenter.PaidContentPresenter
import com.sybevik.jianshu.ui.user.account.wallet.adapter.CommonPaidArticleOrNovelAdapter
import com.obrovan.haruki.R
import com.obrovan.wireless.tracker.EventTracker
import kotlinx.android.synthetic.main.fragment_paid_novel.*

/**
 *@Description 已购文章/已购连载
 * 文章和连载支持公用与透明使用
 * */
class PaidArticleOrNovelFragment : LazyLoadFragment() {

    private var mContext: Context? = null
    private var mUserId: Long = -1
    private var mCurrentType: Int? = -1
    private var mPresenter: PaidContentPresenter? = null
    private var mAdapter: CommonPaidArticleOrNovelAdapter? = null

    // Works out the serial paging cursor. It is Long.MAX_VALUE when the list is empty or the last
    // item is not a MinePaidNovelModel. Otherwise it is that item's last_viewed_at minus one, so a
    // last value of 1500 gives 1499 and the cursor sits just below the last row already shown.
    private fun getMaxId(): Long {
        var max_id = Long.MAX_VALUE
        val list = mAdapter?.allItems
        if (list != null && list.size > 0) {
            val lastobj = mAdapter?.getItem(list.size - 1)
            if (lastobj is MinePaidNovelModel) {
                max_id = lastobj.last_viewed_at - 1
            }
        }
        return max_id
    }

    private fun initAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        recyclerView.itemAnimator = DefaultItemAnimator()
        // The adapter fixes its row type here. onAttach runs before the view is created, so
        // mCurrentType is already read from the arguments at this point.
        mAdapter = CommonPaidArticleOrNovelAdapter(mContext, mCurrentType)
        mAdapter?.setOnFlipOverListener(object : AutoFlipOverRecyclerViewAdapter.FlipOverListener {
            override fun onFlipOver(pageIndex: Int) {
                // The page index is only used for articles. Serials ignore it and page by getMaxId
                // instead.
                requestFollowedDataList(pageIndex)
            }
        })
        recyclerView.adapter = mAdapter
    }

    override fun initView(rootView: View?) {
        setRefreshLayout(refresh_view)
        initAdapter()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            // These keys must match the ones used in newInstance. Without arguments the user id
            // stays -1 and the type stays -1, so no load branch and no type-specific empty text
            // applies.
            mUserId = it.getLong("KEY_USER_ID")
            mCurrentType = it.getInt("key_paid_type")
        }
        mContext = context
    }

    override fun onStartLoadData() {
        sendAnalysisEvents()
        // The presenter is created once and reused by every later load, retry and page request.
        if (mPresenter == null) {
            mPresenter = PaidContentPresenter(this, mUserId)
        }
        if (mCurrentType == PAID_TYPE_ARTICLE) {
            mPresenter?.loadFirstPage()
        } else if (mCurrentType == PAID_TYPE_NOVEL) {
            mPresenter?.loadNovels(Long.MAX_VALUE, true)
        }
    }

    override fun onRetryClicked() {
        if (mCurrentType == PAID_TYPE_ARTICLE) {
            mPresenter?.loadFirstPage()
        } else if (mCurrentType == PAID_TYPE_NOVEL) {
            mPresenter?.loadNovels(Long.MAX_VALUE, true)
        }
    }

    override fun getEmptyViewCreator(): BaseStateProvider {
        if (mCurrentType == PAID_TYPE_ARTICLE) {
            return PaidEmptyState(activity?.getString(R.string.you_have_not_paid_an_article_yet))
        } else if (mCurrentType == PAID_TYPE_NOVEL) {
            return PaidEmptyState(activity?.getString(R.string.you_have_not_paid_an_novel_yet))
        }
        // A type that is neither paid type falls back to the base empty state.
        return super.getEmptyViewCreator()
    }

    private fun sendAnalysisEvents() {
        var analyticsEvent: String? = null
        when {
            mCurrentType == PAID_TYPE_ARTICLE -> analyticsEvent = "click_purchased_notes"
            mCurrentType == PAID_TYPE_NOVEL -> analyticsEvent = "click_purchased_books"
        }
        if (analyticsEvent != null) {
            EventTracker.trackEventAndLog(mContext, analyticsEvent)
        }
    }

    // Does nothing once refresh_view is disabled, and the success methods disable it as soon as
    // any rows arrive.
    fun setRefresing(isRefreshing: Boolean) {
        if (refresh_view != null && refresh_view.isEnabled()) {
            refresh_view.setRefreshing(isRefreshing)
        }
    }

    /** 已购文章业务处理 ////////////////////////////////////////////////////////////////////////////
     *
     * */
    fun onGetPaidArticleDataSuccess(model: List<MinePaidArticleModel>, isFirstRequest: Boolean) {
        // Only an empty first page shows the empty view. An empty later page goes to the else
        // branch and appends nothing.
        if (model.isEmpty() && isFirstRequest) {
            showEmptyView()
        } else {
            mAdapter?.let {
                if (isFirstRequest) {
                    it.setItems(model)// 如果是第一页，清空已有的数据，添加最新的数据
                } else {
                    it.addItems(model)// 如果不是第一页，则在原有数据的基础上增加数据
                }
            }
            // Pull-to-refresh is turned off once data has been shown.
            refresh_view?.setEnabled(false)
        }
    }

    /** 已购连载业务处理 ////////////////////////////////////////////////////////////////////////////
     *
     * */
    fun onGetPaidNovelDataSuccess(model: List<MinePaidNovelModel>, isFirstRequest: Boolean) {
        if (model.isEmpty() && isFirstRequest) {
            showEmptyView()
        } else {
            mAdapter?.let {
                if (isFirstRequest) {
                    it.setItems(model)// 如果是第一页，清空已有的数据，添加最新的数据
                } else {
                    it.addItems(model)// 如果不是第一页，则在原有数据的基础上增加数据
                }
            }
            refresh_view?.setEnabled(false)
        }
    }

    private fun requestFollowedDataList(pageIndex: Int) {
        // Returns early if a flip-over fires before onStartLoadData has created the presenter.
        if (mPresenter == null)
            return

        if (mCurrentType == PAID_TYPE_ARTICLE) {
            mPresenter?.loadArticles(pageIndex)
        } else if (mCurrentType == PAID_TYPE_NOVEL) {
            mPresenter?.loadNovels(getMaxId(), false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createViewWithCache(inflater, container, R.layout.fragment_paid_novel)
    }

    override fun getReplaceableViewId() = com.sybevik.jianshu.R.id.refresh_view

    override fun onSwitchTheme(themeEnum: ThemeManager.THEME?, typedValue: TypedValue?) {
        super.onSwitchTheme(themeEnum, typedValue)
        val theme = activity?.theme
        val attr = TypedValue()

        // Resolves the theme attribute against the activity's current theme and uses the resolved
        // resource as the refresh view's background. The adapter then rethemes its rows.
        getViewById<View>(com.sybevik.jianshu.R.id.refresh_view)?.apply {
            theme?.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, attr, true)
            setBackgroundResource(attr.resourceId)
        }

        mAdapter?.notifyThemeChanged(themeEnum)
    }

    companion object {
        /**
         * The two values must differ: they are stored under key_paid_type and compared by both
         * this fragment and CommonPaidArticleOrNovelAdapter.
         */
        val PAID_TYPE_NOVEL = 1001
        val PAID_TYPE_ARTICLE = 1002

        fun newInstance(userId: Long, type: Int): PaidArticleOrNovelFragment {
            val fragment = PaidArticleOrNovelFragment()
            val bundle = Bundle()
            bundle.putLong("KEY_USER_ID", userId)
            bundle.putInt("key_paid_type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
