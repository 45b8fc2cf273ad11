/*
 * Lets the user reorder a group's active topics by dragging them, then send the new order to the
 * server. The host activity supplies the group id, navigation and a success callback. The adapter
 * reports drag starts through onStartDrag to an ItemTouchHelper, and asks for further pages
 * through onFlipOver. Topics load 15 per request. The first page replaces the list and later pages
 * are appended. The finish action posts the ids only once a drag has begun; otherwise it just
 * navigates back.
 */
package com.obrovan.wireless.topic.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter.FlipOverListener
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.FragmentTitleBar
import com.sybevik.jianshu.common.view.dragrecyclerviewhelper.OnStartDragListener
import com.sybevik.jianshu.common.view.dragrecyclerviewhelper.SimpleItemTouchHelperCallback
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.TopicModel
import com.obrovan.group.R
import com.obrovan.wireless.topic.adapter.SortTopicListAdapter
import com.obrovan.wireless.topic.contract.IGroupData
import com.obrovan.wireless.topic.contract.ManageTopicContract

class SortTopicFragment : BaseJianShuFragment(), FlipOverListener, OnStartDragListener {
    private lateinit var mData: IGroupData
    private lateinit var mManageView: ManageTopicContract.View
    private var mCallback: ManageTopicContract.Callback? = null

    private lateinit var titleBar: FragmentTitleBar
    private lateinit var rvTopicList: RecyclerView
    private lateinit var adapter: SortTopicListAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper
    private var isDragged = false

    override fun getLayoutId(): Int = R.layout.fragment_sort_topic

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // The first two casts throw unless the host activity implements IGroupData and
        // ManageTopicContract.View. The nullable cast gives null only when no activity is
        // attached; a non-null activity of another type still throws.
        mData = activity as IGroupData
        mManageView = activity as ManageTopicContract.View
        mCallback = activity as ManageTopicContract.Callback?
        activity?.apply {
            titleBar = FragmentTitleBar(this, rootView)
            titleBar.setTitle(R.string.title_sort_topic)
            titleBar.setRightActionText(R.string.finish)
            titleBar.setRightActionTextColor(resources.getColor(R.color.red_ea6f5a))
            titleBar.setRightActionListener { _ ->
                // Only submit the new order when the user actually moved an item
                if (isDragged) {
                    // isDragged turns true as soon as any drag starts, so a drag that ends where
                    // it began still submits the order.
                    sortTopics()
                } else {
                    mManageView.goBack()
                }
            }
        }
        rvTopicList = mViewBuilder.setId(R.id.rv_topic_list).build()
        rvTopicList.layoutManager = LinearLayoutManager(context)
        adapter = SortTopicListAdapter()
        adapter.setOnFlipOverListener(this)
        adapter.onStartDragListener = this
        rvTopicList.adapter = adapter
        // itemTouchHelper is lateinit and used by onStartDrag, so it must be attached here before
        // any drag can start.
        val callback = SimpleItemTouchHelperCallback(adapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(rvTopicList)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Page 1 goes through the setItems branch, so it replaces whatever the adapter held.
        loadTopicList(1)
    }

    private fun loadTopicList(page: Int) {
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .getManageTopicList(mData.groupId, "active", page, 15)
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse<List<TopicModel>>())
                .subscribe(object : BaseResponseObserver<List<TopicModel>>() {
                    override fun onSuccess(topicList: List<TopicModel>?) {
                        // A null body leaves the adapter untouched.
                        if (topicList == null) {
                            return
                        }
                        // Only page 1 resets the list. Page 2 or later appends its batch of up to
                        // 15 after the items already shown.
                        if (page == 1) {
                            adapter.setItems(topicList)
                        } else {
                            adapter.addItems(topicList)
                        }
                    }
                })
    }

    private fun sortTopics() {
        // The progress dialog is dismissed on both success and error, so neither outcome leaves it
        // on screen.
        showLargeProgress()
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .sortTopics(mData.groupId, sortedTopicIds)
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse<Any>())
                .subscribe(object : BaseResponseObserver<Any>() {
                    override fun onSuccess(o: Any?) {
                        SafeToast.showShort(context, getString(R.string.tips_sort_successful))
                        dismissLargeProgress()
                        // mCallback may be null, and then only the toast and dismissal happen.
                        mCallback?.onSortTopicsSuccess()
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        dismissLargeProgress()
                    }
                })
    }

    /**
     * Ids are collected in the adapter's current order, which is the order sent to the server.
     * Topics with a null id are skipped, so ids 5, null, 9 send [5, 9].
     */
    private val sortedTopicIds: List<Long>
        get() {
            val topicIdList = mutableListOf<Long>()
            for (model in adapter.allItems as List<TopicModel>) {
                if (model.id != null) {
                    topicIdList.add(model.id!!.toLong())
                }
            }
            return topicIdList
        }

    override fun onFlipOver(nextPage: Int) {
        loadTopicList(nextPage)
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    /**
     * The flag is set before the null check, so even a null holder marks the list as dragged.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
        isDragged = true
        if (viewHolder == null) {
            return
        }
        itemTouchHelper.startDrag(viewHolder)
    }

}
