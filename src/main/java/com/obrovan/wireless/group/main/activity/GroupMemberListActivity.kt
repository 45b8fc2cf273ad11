/*
 * Shows one group's members as a paged list. The group id and title arrive as intent extras set by
 * launch, and onCreate loads page one. After that, the adapter's flip-over listener calls
 * requestData with each further page number, so the adapter drives paging while this activity only
 * fetches results and feeds them back into mAdapter. Page one replaces the list and is the only
 * request that shows the large progress; later pages are appended.
 */
package com.obrovan.wireless.group.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sybevik.jianshu.common.base.activity.BaseRecycleActiivty
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.GroupManager
import com.sybevik.jianshu.core.http.models.GroupStuffInfo
import com.obrovan.wireless.group.main.adapter.GroupMemberListAdapter

class GroupMemberListActivity : BaseRecycleActiivty() {

    override fun getLabelText(): String {
        // getStringExtra yields null when KEY_NAME is absent, so the title then falls back to
        // CONST_LABEL.
        return mTitle ?: CONST_LABEL
    }

    override fun getAdapter(): BaseRecyclerViewAdapter<Any> {
        val groupMemberListAdapter = GroupMemberListAdapter(this).apply {
            // The adapter passes in the page it wants next, and requestData answers by filling
            // this same adapter.
            setOnFlipOverListener(object : AutoFlipOverRecyclerViewAdapter.FlipOverListener {
                override fun onFlipOver(page: Int) {
                    requestData(page)
                }
            })
        }
        return groupMemberListAdapter
    }

    private var mGroupId: Long? = 0L
    private var mTitle: String? = CONST_LABEL

    override fun onCreate(savedInstanceState: Bundle?){
        val intent = intent
        // A missing KEY_SOURCE leaves the id at 0. Both extras are read before super.onCreate, so
        // anything the base setup calls, such as getLabelText, already sees the intent values.
        mGroupId = intent.getLongExtra("KEY_SOURCE", 0L)
        mTitle = intent.getStringExtra("KEY_NAME")
        super.onCreate(savedInstanceState)
        requestData(FIRST_PAGE)
    }

    fun requestData(page: Int) {
        if (page == FIRST_PAGE) {
            showLargeProgress()
        }
        // Every value is sent as a string. For page 2 the map holds group_id, page "2" and count
        // "10".
        val param = HashMap<String, String>()
        param["group_id"] = "$mGroupId"
        param["page"] = "$page"
        param["count"] = "${PAGE_COUNT}"
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .getGroupUsers(param).compose(HttpClientManager.wrapResponse<List<GroupManager>>())
                .subscribe(object : BaseResponseObserver<List<GroupManager>>() {
                    override fun onSuccess(members: List<GroupManager>?) {
                        // Runs on every success, even for later pages where no progress was shown.
                        dismissLargeProgress()
                        // A null body leaves the list untouched. Otherwise each GroupManager
                        // becomes a GroupStuffInfo model before display.
                        members?.let {
                            val dataList = mutableListOf<Any?>()
                            it.forEach { data ->
                                dataList.add(GroupStuffInfo.toGroupStuffModel(data))
                            }
                            if (page == FIRST_PAGE) {
                                (mAdapter as AutoFlipOverRecyclerViewAdapter<Any>).setItems(dataList)
                            } else {
                                // An empty later page goes through the addItems overload with the
                                // extra argument 2, and a non-empty one is appended plainly.
                                if (dataList.isEmpty()) {
                                    (mAdapter as AutoFlipOverRecyclerViewAdapter<Any>).addItems(dataList, 2)
                                } else {
                                    (mAdapter as AutoFlipOverRecyclerViewAdapter<Any>).addItems(dataList)
                                }
                            }
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        // The base observer handles the error first, and the list keeps what it
                        // already showed.
                        dismissLargeProgress()
                    }
                })
    }

    companion object {
        const val FIRST_PAGE = 1
        const val PAGE_COUNT = 10
        const val CONST_LABEL = "小岛成员"
        fun launch(context: Context, mGroupId: Long, title: String) {
            context.startActivity(Intent(context, GroupMemberListActivity::class.java).apply {
                putExtra("KEY_SOURCE", mGroupId)
                putExtra("KEY_NAME", title)
            })
        }
    }
}
