/*
 * Shows a paged list of administrators for the group whose slug comes in the launching intent.
 * onCreate reads the slug and requests page 1. After that, the adapter's flip-over callback asks
 * for each later page. Each reply is mapped to display models: the first page replaces the
 * adapter's items and later pages are appended. The large progress indicator is shown only for the
 * first page and is dismissed on success or error.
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
import com.sybevik.jianshu.core.http.models.GroupAdminister
import com.sybevik.jianshu.core.http.models.GroupStuffInfo
import com.obrovan.wireless.group.main.adapter.GroupAdminListAdapter

class GroupAdminListActivity : BaseRecycleActiivty() {
    companion object {
        const val PAGE_COUNT = 10
        const val FIRST_PAGE = 1
        const val CONST_LABEL = "岛主"

        /**
         * Opens the list screen, storing the slug under the "KEY_SOURCE" extra that initIntentDate
         * reads back.
         */
        fun launch(context: Context, slug: String) {
            val intent = Intent(context, GroupAdminListActivity::class.java).apply {
                putExtra("KEY_SOURCE", slug)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Slug of the group being listed. It becomes null if the intent lacks the extra, and
     * requestData then sends an empty string.
     */
    private var mSlug: String? = ""

    /**
     * Hooks the adapter's flip-over callback to requestData, so the adapter drives paging with the
     * page number it passes in.
     */
    override fun getAdapter(): BaseRecyclerViewAdapter<Any> {
        return GroupAdminListAdapter(this).apply {
            setOnFlipOverListener(object : AutoFlipOverRecyclerViewAdapter.FlipOverListener {
                override fun onFlipOver(nextPage: Int) {
                    requestData(nextPage)
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The slug must be read before the first request, because requestData reads mSlug.
        initIntentDate()
        requestData(FIRST_PAGE)
    }

    /**
     * 初始化传递过来的数据
     */
    private fun initIntentDate() {
        intent.apply {
            mSlug = getStringExtra("KEY_SOURCE")
        }
    }

    /**
     * Fetches one page of PAGE_COUNT entries. With page 1 it shows the large progress and later
     * replaces all items; with page 3 it appends that page's rows to what is already shown.
     */
    fun requestData(page: Int) {
        if (FIRST_PAGE == page) {
            showLargeProgress()
        }
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .getGroupAdminList(mSlug ?: "", page, PAGE_COUNT)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<GroupAdminister>>() {
                    // Dismisses the progress on every error, including for later pages where it
                    // was never shown.
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        dismissLargeProgress()
                    }

                    override fun onSuccess(t: List<GroupAdminister>?) {
                        dismissLargeProgress()
                        //封装一下传递
                        val models = t?.run {
                            map { GroupStuffInfo.toGroupStuffModel(it) }
                        }
                        models?.let {
                            // Reloading page 1 replaces the whole list so rows are not duplicated;
                            // other pages add to the end.
                            if (FIRST_PAGE == page) {
                                (mAdapter as AutoFlipOverRecyclerViewAdapter<Any>).setItems(it)
                            } else {
                                (mAdapter as AutoFlipOverRecyclerViewAdapter<Any>).addItems(it)
                            }
                        }
                    }
                })
    }

    override fun getLabelText(): String {
        return CONST_LABEL
    }
}
