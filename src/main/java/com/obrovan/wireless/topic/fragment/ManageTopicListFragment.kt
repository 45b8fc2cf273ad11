/*
 * Shows one group's topics as a paged list, filtered by an "active" or "closed" state that is sent
 * to the server, and lets the user edit, open or close, or delete each topic from a popup menu.
 * initView reads the host activity as both the group data source and the contract view, so it must
 * run before onStartLoadData, which shows the spinner and loads page 1. Later pages come from the
 * adapter's flip-over callback. Page 1 replaces the rows and later pages append to them. Opening
 * or closing a topic removes its row here, asks the parent ManageTopicMainFragment to put it at
 * the head of the other state's list, and posts an OnTopicChangeEvent on the EventBus.
 */
package com.obrovan.wireless.topic.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.ListPopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.rxjava.events.OnTopicChangeEvent
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.TopicModel
import com.obrovan.group.R
import com.obrovan.wireless.topic.activity.TopicHomepageActivity
import com.obrovan.wireless.topic.adapter.ManageTopicListAdapter
import com.obrovan.wireless.topic.contract.IGroupData
import com.obrovan.wireless.topic.contract.ManageTopicContract
import com.obrovan.wireless.tracker.EventTracker

import jianshu.foundation.event.EventBus

/**
 * One instance per state. It refreshes only from code, pages through the adapter's flip-over
 * callback and reloads through the retry callback.
 */
class ManageTopicListFragment: LazyLoadFragment(), SwipeRefreshLayout.OnRefreshListener, AutoFlipOverRecyclerViewAdapter.FlipOverListener {

    companion object {
        /**
         * Builds the list of active topics; the state goes into fresh arguments before the
         * fragment is attached.
         */
        fun newActive(): ManageTopicListFragment {
            val fragment = ManageTopicListFragment()
            fragment.state = "active"

            return fragment
        }

        /**
         * Builds the list of closed topics; it has no hint or sort view and uses the closed action
         * menu.
         */
        fun newClosed(): ManageTopicListFragment {
            val fragment = ManageTopicListFragment()
            fragment.state = "closed"

            return fragment
        }
    }

    /**
     * This value is sent to the server as the list filter. It also chooses the action menu, the
     * hint and sort views, and where a topic moves after open or close. It is kept in the
     * arguments, so a fragment the system recreates keeps its state.
     */
    internal var state: String
        get() = arguments?.getString("state") ?: "active"
        set(value) { arguments = Bundle().apply { putString("state", value) } }

    /**
     * The host activity, cast in initView. It opens the edit and sort screens.
     */
    private lateinit var mView: ManageTopicContract.View
    private lateinit var adapter: ManageTopicListAdapter

    private lateinit var rvTopicList: RecyclerView
    private lateinit var actionList: Array<String>
    private lateinit var hintCloseTopicLayout: LinearLayout
    private lateinit var refreshLayout: JSSwipeRefreshLayout
    /**
     * The host activity again, cast in initView. It supplies the group id for every request and
     * the role that decides whether sorting shows.
     */
    private lateinit var mData: IGroupData

    override fun getLayoutId(): Int {
        return R.layout.fragment_topic_list
    }

    override fun getReplaceableViewId(): Int {
        return R.id.refresh_layout
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)

        // A plain `as` cast throws ClassCastException if the host activity does not implement
        // IGroupData or ManageTopicContract.View.
        mData = activity as IGroupData
        mView = activity as ManageTopicContract.View

        hintCloseTopicLayout = mViewBuilder.setId(R.id.ll_hint_close_topic).build() as LinearLayout
        refreshLayout = mViewBuilder.setId(R.id.refresh_layout).build() as JSSwipeRefreshLayout
        // Turning the layout off blocks the pull gesture, but onStartLoadData and finishRefresh
        // can still set its spinner from code.
        refreshLayout.isEnabled = false
        rvTopicList = mViewBuilder.setId(R.id.rv_topic_list).build() as RecyclerView

        rvTopicList.layoutManager = LinearLayoutManager(context)
        adapter = ManageTopicListAdapter()
        adapter.setEnableEmptyView(true)
        adapter.setOnFlipOverListener(this)
        // The more-action button on a row opens the action popup anchored to that row's view.
        adapter.onMoreActionClickedListener = object : BaseRecyclerViewAdapter.OnItemClickedListener {
            override fun onItemClicked(itemView: View?, position: Int) {
                showActionPop(itemView, position)
            }
        }
        adapter.setOnItemClickedListener(object : BaseRecyclerViewAdapter.OnItemClickedListener {
            override fun onItemClicked(itemView: View?, position: Int) {
                // A plain row tap opens the topic's homepage by its slug.
                val item = adapter.getItem(position) as TopicModel
                TopicHomepageActivity.start(context, item.slug)
            }
        })
        rvTopicList.adapter = adapter
        if (state == "active") {
            hintCloseTopicLayout.visibility = View.VISIBLE
            // If the fragment has no context, the array is empty and the popup has no rows to
            // pick.
            actionList = context?.resources?.getStringArray(R.array.topic_active_actions) ?: emptyArray()

            val sortTopicTv = mViewBuilder.setId(R.id.tv_sort_topic).build() as TextView
            // The sort view shows only when groupRole equals exactly 1; any other value hides it.
            sortTopicTv.visibility = if (mData.groupRole == 1) View.VISIBLE else View.GONE
            sortTopicTv.setOnClickListener {
                mView.showSortTopicFragment()
            }
        } else {
            hintCloseTopicLayout.visibility = View.GONE
            actionList = context?.resources?.getStringArray(R.array.topic_closed_actions) ?: emptyArray()
        }

    }

    /**
     * Fetches one page for this group and state and binds the request to this fragment's
     * lifecycle. Both outcomes stop the spinner. An error also swaps in the failed view. A success
     * with page 1 replaces every row, so refresh and retry start over, while any other page
     * appends, for example page 2 from a flip-over.
     */
    private fun loadTopicList(page: Int) {
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java).getManageTopicList(mData.getGroupId(), state, page, 15)
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<TopicModel>>() {
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        finishRefresh()
                        showFailedView()
                    }
                    override fun onSuccess(topicList: List<TopicModel>?) {
                        finishRefresh()
                        // A null body still stops the spinner but leaves the current rows as they
                        // are.
                        topicList ?: return
                        if (page == 1) {
                            adapter.setItems(topicList)
                        } else {
                            adapter.addItems(topicList)
                        }
                    }
                })
    }

    /**
     * A refresh always asks for page 1, so the list is rebuilt and not extended.
     */
    override fun onRefresh() {
        loadTopicList(1)
    }

    /**
     * Retry goes through onStartLoadData, not onRefresh, so the spinner appears again before page
     * 1 reloads.
     */
    override fun onRetryClicked() {
        super.onRetryClicked()
        onStartLoadData()
    }

    /**
     * The adapter supplies the page number. Because it is not 1, the result is appended.
     */
    override fun onFlipOver(nextPage: Int) {
        loadTopicList(nextPage)
    }

    override fun onStartLoadData() {
        super.onStartLoadData()

        // Posted to the view's queue and not set directly, so the spinner turns on after the
        // layout has been laid out.
        refreshLayout.post { refreshLayout.isRefreshing = true }
        onRefresh()
    }

    private fun finishRefresh() {
        // Hiding waits 300 ms after the response. For example, a reply at time t leaves the
        // spinner up until t + 300 ms.
        refreshLayout.postDelayed({ refreshLayout.isRefreshing = false }, 300)
    }

    /**
     * Builds a modal popup from actionList, 100dp wide and shifted 65dp to the left of the anchor.
     * Each pick closes the popup first and then acts by row index, so the order of rows in the
     * chosen string array decides which action runs.
     */
    private fun showActionPop(anchorView: View?, topicPosition: Int) {
        // A missing context returns before any popup is built.
        context ?: return

        val context = context ?: return
        val window = ListPopupWindow(context)
        window.setAdapter(ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, actionList))
        window.width = context.resources.getDimensionPixelSize(R.dimen.spacing_100dp)
        window.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.setHorizontalOffset(-context.resources.getDimensionPixelSize(R.dimen.spacing_65dp))
        window.anchorView = anchorView
        window.isModal = true
        window.setOnItemClickListener { parent, view, position, id ->
            window.dismiss()
            // 0: edit, 1: open or close, 2: delete
            when (position) {
                0 -> {
                    mView.showEditTopicFragment(state, adapter.getItem(topicPosition) as TopicModel)
                }
                1 -> {
                    openCloseTopic(topicPosition)
                }
                2 -> {
                    deleteTopic(topicPosition)
                }
            }
        }
        window.show()
    }

    /**
     * A topic with a null id returns without a dialog. Otherwise the current state picks the close
     * or open confirmation. On confirm, the matching request runs, and on success the row at the
     * position captured from the menu is removed and the topic is handed to the parent list of the
     * other state.
     */
    private fun openCloseTopic(position: Int) {
        val item = adapter.getItem(position) as TopicModel
        val topicId = item.id ?: return

        if (state == "active") {
            val title = getString(R.string.dialog_title_close_topic)
            val message = getString(R.string.dialog_message_close_topic)
            DialogUtils.showConfirmDialog(context, title, message,
                    object : DialogUtils.PositiveCallback {
                        override fun onPositiveClicked() {
                            HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java).closeTopic(topicId)
                                    .compose(bindUntilDestroy())
                                    .compose(HttpClientManager.wrapResponse<Any>())
                                    .subscribe(object : BaseResponseObserver<Any>() {
                                        override fun onSuccess(what: Any?) {
                                            SafeToast.showShort(context, getString(R.string.tips_topic_closed))

                                            adapter.removeItem(position)
                                            // The cast is to a nullable type, so a null parent
                                            // only skips the move to the other list; the row is
                                            // still removed here.
                                            val fragment = parentFragment as ManageTopicMainFragment?
                                            fragment?.addTopicAtFirst(item, "closed")

                                            // Closing posts false as the first flag; opening,
                                            // below, posts true.
                                            EventBus.getInstance().post(OnTopicChangeEvent(false, false, item))
                                            EventTracker.newAnalysisParams("close_island_topic").track()
                                        }
                                    })
                        }
                    },
                    object : DialogUtils.NegativeCallback {
                        override fun onNegativeCallback() {
                        }
                    })
        } else {
            val title = getString(R.string.dialog_title_open_topic)
            val message = getString(R.string.dialog_message_open_topic)
            DialogUtils.showConfirmDialog(context, title, message,
                    object : DialogUtils.PositiveCallback {
                        override fun onPositiveClicked() {
                            HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java).openTopic(topicId)
                                    .compose(bindUntilDestroy())
                                    .compose(HttpClientManager.wrapResponse<Any>())
                                    .subscribe(object : BaseResponseObserver<Any>() {
                                        override fun onSuccess(what: Any?) {
                                            // This is the mirror of the close branch: the topic
                                            // goes to the head of the active list, and the event's
                                            // first flag is true.
                                            SafeToast.showShort(context, getString(R.string.tips_topic_opened))

                                            adapter.removeItem(position)
                                            val fragment = parentFragment as ManageTopicMainFragment?
                                            fragment?.addTopicAtFirst(item, "active")

                                            EventBus.getInstance().post(OnTopicChangeEvent(true, false, item))
                                            EventTracker.newAnalysisParams("open_island_topic").track()
                                        }
                                    })
                        }
                    },
                    object : DialogUtils.NegativeCallback {
                        override fun onNegativeCallback() {
                        }
                    })
        }
    }

    /**
     * A topic with a null id returns without a dialog. After the server confirms, the row is
     * removed in either state. An OnTopicChangeEvent is posted only while showing active topics;
     * deleting a closed topic only tracks the deletion.
     */
    internal fun deleteTopic(position: Int) {
        val item = adapter.getItem(position) as TopicModel
        val topicId = item.id ?: return

        DialogUtils.showConfirmDialog(context, getString(R.string.message_remove_topic),
                object : DialogUtils.PositiveCallback {
                    override fun onPositiveClicked() {
                        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java).deleteTopic(topicId)
                                .compose(bindUntilDestroy())
                                .compose(HttpClientManager.wrapResponse<Any>())
                                .subscribe(object : BaseResponseObserver<Any>() {
                                    override fun onSuccess(what: Any?) {
                                        SafeToast.showShort(context, getString(R.string.tips_remove_topic))

                                        adapter.removeItem(position)
                                        if (state == "active") {
                                            EventBus.getInstance().post(OnTopicChangeEvent(false, false, item))
                                        }
                                        EventTracker.newAnalysisParams("delete_island_topic").track()
                                    }
                                })
                    }
                },
                object : DialogUtils.NegativeCallback {
                    override fun onNegativeCallback() {
                    }
                })
    }

    /**
     * Inserts at index 0. This is the receiving side when the parent moves a topic that was just
     * opened or closed in the sibling list.
     */
    fun addTopicAtFirst(topic: TopicModel) {
        adapter.addItem(topic, 0)
    }

    /**
     * Hands the edited topic to the adapter, which decides which row it replaces.
     */
    fun editTopic(topic: TopicModel) {
        adapter.updateTopic(topic)
    }

}
