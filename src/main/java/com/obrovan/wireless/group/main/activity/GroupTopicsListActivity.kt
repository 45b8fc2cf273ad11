/*
 * Lists all topics of one group page by page, with the group id arriving as an intent extra set by
 * launch. onCreate requests page one, and the adapter's flip-over listener requests each later
 * page through the same requestData. Page one replaces the adapter's items and shows the large
 * progress; later pages are appended.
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
import com.sybevik.jianshu.core.http.models.TopicModel
import com.obrovan.wireless.group.main.adapter.GroupTopicListAdapter

class GroupTopicsListActivity : BaseRecycleActiivty() {

    override fun getLabelText(): String {
        // The title is fixed, since launch passes no title extra.
        return CONST_LABEL
    }

    override fun getAdapter(): BaseRecyclerViewAdapter<Any> {
        val groupMemberListAdapter = GroupTopicListAdapter(this).apply {
            setOnFlipOverListener(object : AutoFlipOverRecyclerViewAdapter.FlipOverListener {
                override fun onFlipOver(page: Int) {
                    requestData(page)
                }
            })
        }
        return groupMemberListAdapter
    }

    private var groupId: Long = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // A missing KEY_SOURCE leaves groupId at -1, and that value is then sent as it is.
        groupId = intent.getLongExtra("KEY_SOURCE", -1L)
        requestData(FIRST_PAGE)
    }

    fun requestData(page: Int){
        if(page == FIRST_PAGE){
            showLargeProgress()
        }
        // The page and PAGE_COUNT go straight to getTopicList, so page 3 is requested with a count
        // of 10.
        HttpClientManager.getDefaultRetrofit()
                .create(GroupApiService::class.java)
                .getTopicList(groupId, "", page, PAGE_COUNT)
                .compose(HttpClientManager.wrapResponse<List<TopicModel>>())
                .subscribe(object : BaseResponseObserver<List<TopicModel>>(){
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        // The base observer handles the error first, and existing items stay in
                        // place.
                        super.onError(errorCode, errorMsg, errorList)
                        dismissLargeProgress()
                    }

                    override fun onSuccess(t: List<TopicModel>?) {
                        // Runs on every success, though only page one showed the progress.
                        dismissLargeProgress()
                        // The TopicModel list goes to the adapter exactly as received, with no
                        // conversion.
                        if(page== FIRST_PAGE){
                            (mAdapter as AutoFlipOverRecyclerViewAdapter<Any>).setItems(t)
                        }else{
                            (mAdapter as AutoFlipOverRecyclerViewAdapter<Any>).addItems(t)
                        }
                    }
                })
    }

    companion object {
        const val FIRST_PAGE = 1
        const val PAGE_COUNT = 10
        const val CONST_LABEL = "全部话题"
        fun launch(context: Context, groupId: Long) {
            context.startActivity(Intent(context, GroupTopicsListActivity::class.java).apply {
                putExtra("KEY_SOURCE", groupId)
            })
        }
    }
}
