/*
 * Shows a keyword-filtered, paged list of a group's topics and lets the user pick one. initView
 * casts the host activity to ManageTopicContract.View, SearchTopicView and IGroupData. These
 * supply the group id and role, the screens for adding and managing topics, and the callback that
 * receives the picked topic. A keyboard search stores the keyword and calls refresh, which loads
 * page 1. The adapter's flip-over callback then loads later pages with the same keyword. On both
 * success and error the tips row is shown and the refresh spinner is stopped.
 */
package com.obrovan.wireless.topic.fragment

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.multistate.BaseStateProvider
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.TopicModel
import com.obrovan.group.R
import com.obrovan.wireless.post.view.EmptyTopicView
import com.obrovan.wireless.topic.adapter.TopicListAdapter
import com.obrovan.wireless.topic.contract.IGroupData
import com.obrovan.wireless.topic.contract.ManageTopicContract
import com.obrovan.wireless.topic.contract.SearchTopicView

class SearchTopicFragment : BaseJianShuFragment(), View.OnClickListener,
    AutoFlipOverRecyclerViewAdapter.FlipOverListener, BaseRecyclerViewAdapter.OnItemClickedListener {

    /**
     * Builds the empty state shown when page 1 has no topics and keeps it in emptyTopicView, so
     * that showManageTopic can update its leader flag later. isGroupLeader returns false while
     * mData is still null.
     */
    override fun getEmptyViewCreator(): BaseStateProvider {
        return EmptyTopicView().apply {
            isGroupLeader = isGroupLeader()
            onAddTopicListener = View.OnClickListener {
                mManageView.showAddTopicFragment()
            }
        }.also {
            emptyTopicView = it
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_topic
    }

    override fun getReplaceableViewId(): Int {
        return R.id.rv_topics
    }

    private lateinit var mManageView: ManageTopicContract.View

    private lateinit var mSearchView: SearchTopicView

    private lateinit var mAdapter: TopicListAdapter

    private var mKeyword: String? = null

    private var mData: IGroupData? = null

    private var emptyTopicView: EmptyTopicView? = null

    private lateinit var refreshLayout: JSSwipeRefreshLayout

    private lateinit var rvTopic: RecyclerView

    private lateinit var etSearchTopic: EditText

    private lateinit var llTopicTips: LinearLayout

    private lateinit var tvManageTopic: TextView

    /**
     * Clears the spinner 300 ms later through the layout's message queue rather than at once.
     */
    private fun finishRefresh() {
        refreshLayout.postDelayed({ refreshLayout.isRefreshing = false }, 300)
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // Each cast throws ClassCastException if the host activity does not implement that
        // interface.
        mManageView = activity as ManageTopicContract.View
        mSearchView = activity as SearchTopicView
        mData = activity as IGroupData
        refreshLayout = mViewBuilder.setId(R.id.refresh_layout).build<JSSwipeRefreshLayout>().apply {
            // The pull gesture is off, so the layout serves only as a spinner that refresh and
            // finishRefresh toggle.
            isEnabled = false
        }
        llTopicTips = mViewBuilder.setId(R.id.ll_topic_tips).build()
        rvTopic = mViewBuilder.setId(R.id.rv_topics).build()
        etSearchTopic = mViewBuilder.setId(R.id.et_search_topic).build()
        rvTopic.layoutManager = LinearLayoutManager(context)
        tvManageTopic = mViewBuilder.setId(R.id.tv_manage_topic).build()
        val tvBack = mViewBuilder.setId(R.id.tv_back).build<TextView>()
        tvManageTopic.setOnClickListener(this)
        tvBack.setOnClickListener(this)
        mAdapter = TopicListAdapter()
        mAdapter.setOnFlipOverListener(this)
        mAdapter.itemClickedListener = this
        rvTopic.adapter = mAdapter
        // Only the IME search action is consumed by returning true; other actions return false and
        // keep their default handling. The keyword is the raw field text, so an empty field sends
        // an empty string rather than null.
        etSearchTopic.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mKeyword = etSearchTopic.text.toString()
                // activity!! throws if the fragment is no longer attached.
                DeviceUiUtils.hideKeyboard(activity!!)
                refresh()
                true
            } else {
                false
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load runs before any search, with mKeyword still null.
        refresh()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_manage_topic -> mManageView.showManageTopicFragment()
            R.id.tv_back -> activity?.finish()
        }
    }

    /**
     * The adapter passes the next page number; page 1 is only requested by refresh.
     */
    override fun onFlipOver(nextPage: Int) {
        loadTopicList(nextPage)
    }

    /**
     * Requests pages of 15 topics for the host's group id and the current keyword. mData!! throws
     * if initView has not run.
     */
    private fun loadTopicList(page: Int) {
        val service = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
        service.getTopicList(mData!!.groupId, mKeyword, page, 15)
            .compose(bindUntilDestroy())
            .compose(HttpClientManager.wrapResponse())
            .subscribe(object : BaseResponseObserver<List<TopicModel>>() {
                override fun onSuccess(data: List<TopicModel>?) {
                    llTopicTips.visibility = View.VISIBLE
                    finishRefresh()
                    // If page 1 comes back null or empty, the empty state is shown. For a later
                    // page, an empty list is still passed to addItems and null is skipped.
                    if (data == null || data.isEmpty()) {
                        if (page == 1) {
                            showEmptyView()
                        } else {
                            data?.let { mAdapter.addItems(it) }
                        }
                        return
                    }
                    // Page 1 replaces the list, so a new search discards the old results. Later
                    // pages append, so page 2 adds topics 16 to 30.
                    if (page == 1) {
                        mAdapter.setItems(data)
                    } else {
                        mAdapter.addItems(data)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                    super.onError(errorCode, errorMsg, errorList)
                    llTopicTips.visibility = View.VISIBLE
                    finishRefresh()
                }
            })
    }

    override fun onItemClicked(itemView: View?, position: Int) {
        // The topic at the clicked position is handed to the host activity through
        // SearchTopicView.
        val topic = mAdapter.getItem(position) as TopicModel
        mSearchView.pickTopic(topic)
    }

    /**
     * Needs initView to have run, because refreshLayout is lateinit. The spinner is posted to the
     * view's queue, while the request starts at once.
     */
    fun refresh() {
        loadTopicList(1)
        refreshLayout.post {
            refreshLayout.isRefreshing = true
        }
    }

    // group roles 2 and 1 may manage topics
    private fun isGroupLeader(): Boolean {
        return mData?.groupRole == 2 || mData?.groupRole == 1
    }

    /**
     * Re-checks the role each time it is called, hiding the manage entry for other roles. It also
     * updates the empty view only if that view has been created.
     */
    fun showManageTopic() {
        tvManageTopic.visibility = if (isGroupLeader()) View.VISIBLE else View.GONE
        emptyTopicView?.isGroupLeader = isGroupLeader()
        emptyTopicView?.showAddTopic()
    }

    /**
     * Inserts at index 0, so a newly added topic appears first without reloading.
     */
    fun addTopicAtFirst(topic: TopicModel) {
        mAdapter.addItem(topic, 0)
    }
}
