/*
 * Loads a group's posts page by page and hands them to an attached view. refresh asks for the
 * first page with no cursor. loadMore uses the sorted_id of the last post item already in the
 * view's adapter as the cursor. Each returned item that holds a post gets tracking data before the
 * view sees it, and a failure switches the view to its error state. setView must come before
 * loading, or results are dropped; setFrom sets the origin written into tracking.
 */
package com.obrovan.wireless.post.contract

import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.Mon
import com.sybevik.jianshu.core.http.models.flow.TrackingData
import jianshu.foundation.util.ParseUtil2

class PostListPresenter(
    var groupSlug: String?,
    var topicId: Long? = null,
    var orderBy: String
) : PostListContract.Presenter {
    var mView: PostListContract.View? = null
    var mFrom: String? = null

    companion object {
        const val ORDER_BY_HOT = "hot"
        const val ORDER_BY_LATEST = "latest"
        const val ORDER_BY_BEST = "best"
    }

    override fun refresh() {
        loadPostList(true)
    }

    override fun loadMore() {
        loadPostList(false)
    }

    override fun setView(view: PostListContract.View) {
        mView = view
    }

    override fun setFrom(from: String?) {
        mFrom = from
    }

    /**
     * Returns the paging cursor: the sorted_id of the last adapter item that is a post, skipping
     * non-post items. It is 0 when there is no view, no items, no post or no sorted_id. For
     * example, items [post 980, ad, post 955, ad] give 955.
     */
    private fun getMaxId(): Long {
        var maxId: Long = 0
        if (mView == null) {
            return maxId
        }
        val allPosts = mView?.adapter?.allItems as List<Flow?>?
        if (allPosts == null) {
            return maxId
        }
        val postedPosts = allPosts.filter { it?.flowObject?.isPost == true }
        if (postedPosts.isEmpty()) {
            return maxId
        }
        maxId = postedPosts[postedPosts.size - 1]?.flowObject?.post?.sorted_id ?: 0
        return maxId
    }

    private fun fillUpStatisticsData(flowList: List<Flow>?) {
        if (flowList == null) {
            return
        }
        // One uuid is shared by every post in this batch.
        val uuid = ParseUtil2.randomUuid()
        flowList.forEach {
            it.flowObject?.post?.let { post ->
                val mon = Mon().apply {
                    // Without a from value, the Mon uuid falls back to "other" plus the post slug,
                    // and the tracking origin falls back to "other".
                    val from = mFrom ?: "other${post.slug}"
                    this.uuid = from
                    tracking_data = TrackingData.createForPost(
                        uuid, mFrom ?: "other",
                        post.id ?: -1L
                    )
                }
                it.mon = mon
            }
        }
    }

    private fun loadPostList(isRefresh: Boolean) {
        // With no group slug nothing is requested, and the view gets no callback.
        val groupSlugNonNull = groupSlug ?: return
        val maxId = if (isRefresh) null else getMaxId()
        val pageSize = 15
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
            .getPostList(groupSlugNonNull, topicId, orderBy, maxId, null, pageSize)
            .compose(HttpClientManager.wrapResponse())
            .subscribe(object : BaseResponseObserver<List<Flow>>() {
                override fun onSuccess(result: List<Flow>?) {
                    fillUpStatisticsData(result)
                    mView?.showPostList(isRefresh, result)
                }

                override fun onError(errorCode: Int, errorMessage: String?, errors: List<Error>?) {
                    super.onError(errorCode, errorMessage, errors)
                    mView?.showLoadErrorView()
                }
            })
    }

}
