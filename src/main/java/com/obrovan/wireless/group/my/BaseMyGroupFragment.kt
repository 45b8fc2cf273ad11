/*
 * An abstract lazily loaded fragment that supplies a recycler layout, finds its RecyclerView and
 * swipe-refresh view, and registers itself as the pull-to-refresh listener. onCreate reads the
 * page owner's id from the arguments and marks whether that owner is the logged-in user, so
 * subclasses can vary content.
 */
package com.obrovan.wireless.group.my

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.group.R

/**
 *
 *      内容列表容器 Fragment
 *      内容列表、下拉回调
 *
 */

abstract class BaseMyGroupFragment : LazyLoadFragment(), SwipeRefreshLayout.OnRefreshListener {

    var mRecyclerView: RecyclerView? = null
        protected set
    protected var mRefreshView: JSSwipeRefreshLayout? = null

    protected var userId:String = ""
    //是否是当前登陆用户的页面
    protected var isCurrentLoginUser = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_article_recycler
    }

    override fun getReplaceableViewId(): Int {
        return R.id.refresh_view
    }

    override fun initView(rootView: View?) {
        mRecyclerView = rootView?.findViewById<View>(R.id.article_recycler) as RecyclerView?

        mRefreshView = rootView?.findViewById<View>(R.id.refresh_view) as JSSwipeRefreshLayout?
        setRefreshLayout(mRefreshView)

        mRefreshView?.setOnRefreshListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the argument is absent, userId stays empty.
        userId = arguments?.getString("KEY_ID") ?: ""

        if (LoginChecker.isLoggedIn()) {
            val currentUserId = UserSessionManager.getInstance().getCurrentUserId()
            // The session id is converted to a string before comparison; when nobody is logged in
            // the flag stays false.
            isCurrentLoginUser = userId.equals(currentUserId.toString())
        }
    }

    /**
     * Does nothing by default; subclasses override it to reload on pull-down.
     */
    override fun onRefresh() {
    }
}
