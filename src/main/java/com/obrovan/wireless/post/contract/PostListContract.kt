/*
 * Defines the view and presenter roles for a paged group post list: the presenter fetches pages,
 * and the view renders them or an error.
 */
package com.obrovan.wireless.post.contract

import com.sybevik.jianshu.core.http.models.flow.Flow
import com.obrovan.wireless.post.adapter.GroupPostListAdapter

interface PostListContract {
    interface View {
        val adapter: GroupPostListAdapter
        fun showPostList(isRefresh: Boolean, postList: List<Flow>?)
        fun showLoadErrorView()
    }

    interface Presenter {
        fun refresh()
        fun loadMore()
        fun setView(view: View)
        fun setFrom(from: String?)
    }
}
