package com.obrovan.wireless.group.home.operator

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.rxjava.events.GroupUnreadClearedEvent
import com.sybevik.jianshu.common.widget.operator.BaseFragmentOperator
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.group.GroupCenterPathModel
import com.sybevik.jianshu.core.http.models.group.GroupFollowedModel
import com.obrovan.group.R
import com.obrovan.wireless.group.follow.GroupFollowedDataRequestHelper
import com.obrovan.wireless.group.home.fragment.GroupCenterPathFragment

class GroupCenterPathJoinedGroupOperator(activity: BaseJianShuActivity?) : BaseFragmentOperator<Any, GroupCenterPathFragment>(activity) {
    var mAdapter: AutoFlipOverRecyclerViewAdapter<GroupCenterPathModel>? = null
    var mFollowedGroupList: MutableList<GroupCenterPathModel> = mutableListOf()
    private var isRequesting = false

    override fun initOperator(any: Any?) {
        val recyclerView = mFragment?.requireView()?.findViewById<RecyclerView>(R.id.recycler_group)
        val adapter = recyclerView?.adapter
        if (adapter is AutoFlipOverRecyclerViewAdapter<*>) {
            val flipAdapter = adapter as AutoFlipOverRecyclerViewAdapter<GroupCenterPathModel>
            flipAdapter.setOnFlipOverListener(object : AutoFlipOverRecyclerViewAdapter.FlipOverListener {
                override fun onFlipOver(i: Int) {
                    val bean = flipAdapter.getItem(flipAdapter.pureItemCount - 1)
                    val data = bean.modelData

                    var lastUpdatedAt: Long = 0L
                    if (data is GroupFollowedModel) {
                        lastUpdatedAt = data.last_updated_at
                    }

                    requestJoinedGroup(lastUpdatedAt, false)
                }

            })

            mAdapter = flipAdapter
        }
    }

    fun startRequestJoinedGroup() {
        mAdapter?.addItem(GroupCenterPathModel(1003))
        requestJoinedGroup(isRefresh = true)
    }

    fun requestJoinedGroup(updateAt: Long = 0, isRefresh: Boolean) {
        if (isRequesting) {
            return
        }
        isRequesting = true
        val call = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
            .requestGroupFollowedData(GroupFollowedDataRequestHelper.addRequestParameter(isRefresh, updateAt))
        call.compose(HttpClientManager.wrapResponse())
            .subscribe(object : BaseResponseObserver<List<GroupFollowedModel>>() {
                override fun onSuccess(followedList: List<GroupFollowedModel>?) {
                    if (followedList != null) {
                        displayGroupFollowedView(followedList, isRefresh)
                    }
                    isRequesting = false
                }

                override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                    super.onError(errorCode, errorMsg, errorList)
                    isRequesting = false
                }
            })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun clear() {

    }

    private fun displayGroupFollowedView(followedList: List<GroupFollowedModel>, isRefresh: Boolean) {
        mAdapter?.let {
            val list = followedList.map {
                GroupCenterPathModel(1005, it)
            }
            if (isRefresh) {
                mFollowedGroupList.clear()
                if (followedList.isEmpty()) {
                    it.addItem(GroupCenterPathModel(1004))
                } else {
                    mFollowedGroupList.addAll(list)
                    it.addItems(list)
                }
            } else {
                mFollowedGroupList.addAll(list)
                it.addItems(list)
            }
            it.notifyDataSetChanged()
        }
    }

    fun updateRedTipEvent(event: GroupUnreadClearedEvent) {
        mAdapter?.let {
            val dataList = it.allItems
            if (dataList != null) {
                val list = dataList.filter {
                    (it as GroupCenterPathModel).modelType == 1005
                }
                list.forEach {
                    val bean = it
                    if (bean != null) {
                        val data = bean.modelData
                        if (data is GroupFollowedModel) {
                            if (event.slug == data.slug) {
                                data.unread_count = 0
                                mAdapter?.notifyDataSetChanged()
                            }
                        }

                    }
                }
            }
        }
    }

}
