/*
 * Hosts the follow tab and puts one child into fl_container: FollowPageFragmentV2 when the user is
 * logged in, UnLoginHotNoteFragment when not. Loading is lazy, so the base class's onStartLoadData
 * triggers attachSubFragment, which also sets up the title bar. A MoneyMakingEntryEvent rebuilds
 * the child straight away while the tab is visible, and a RefreshCurrentPageEvent of type 2
 * refreshes the child field that matches the current login state. Visibility changes and onResume
 * report page statistics, and a persisted flag controls the new-feature hint on the add-friends
 * button.
 */
package com.sybevik.jianshu.ui.home.main.follow

import android.content.Context
import android.view.View

import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.rxbus.events.MoneyMakingEntryEvent
import com.sybevik.jianshu.common.rxbus.events.RefreshCurrentPageEvent
import com.sybevik.jianshu.common.util.ClickFilter
import com.sybevik.jianshu.common.util.PageStatHelper
import com.sybevik.jianshu.core.utils.LoginHelper
import com.sybevik.jianshu.ui.home.main.follow.makefriend.activity.FollowMoreFriendActivity
import com.sybevik.jianshu.ui.search.views.SearchActivity
import com.sybevik.jianshu.ui.subscribe.addsubscribe.fragment.UnLoginHotNoteFragment
import com.obrovan.haruki.R
import com.obrovan.jshulib.analytics.ClickTracker

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.callback.BusEventCallback
import jianshu.foundation.util.PreferenceUtils

/**
 * 关注tab的主Fragment
 *
 */
class FollowMainFragment : LazyLoadFragment(), View.OnClickListener {

    /**
     * 已登录二级页面
     */
    private var mFollowPageFragmentV2: FollowPageFragmentV2? = null
    /**
     * 未登录二级页面
     */
    private var mUnLoginHotNoteFragment: UnLoginHotNoteFragment? = null
    /**
     * This is kept from initView so initToolBar can find the title-bar views later, and it is null
     * before then.
     */
    private var mRootView: View? = null
    /**
     * The bus handler reads this copy of the last setUserVisibleHint value to decide whether to
     * reattach now or wait for lazy loading.
     */
    private var mIsVisibleToUser: Boolean = false
    /**
     * This is loaded from preferences in initToolBar, defaulting to true, and becomes false for
     * good after the first logged-in tap on the add-friends button.
     */
    private var newFeaturesFlag = false
    /**
     * 新功能提示
     */
    private var mNewFeaturesHintView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_follow
    }

    /**
     * 重写本方法以指定加载在哪个layout id中
     *
     * @return 必须是包含该fragment的布局id
     */
    override fun getReplaceableViewId(): Int {
        return R.id.fl_container
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)

        mRootView = rootView
        // Registering here lets events arrive before the first lazy load has attached any child.
        registerBusEvent()
    }

    //初始化关注顶部的 新功能图标
    private fun initToolBar(isLogin: Boolean) {
        //初始化新功能图标标志
        newFeaturesFlag = PreferenceUtils.getBoolean(NEW_FEATURES_HINT, true)
        mRootView?.let { mRootView ->
            val ly = mRootView.findViewById<View>(R.id.rl_title_bar)
            if (isLogin) {
                // While logged in, the title bar is hidden, and the search and add-friends click
                // listeners are wired only in the logged-out branch.
                ly.visibility = View.GONE
            } else {
                ly.visibility = View.VISIBLE

                val addSubscribeLy = mRootView.findViewById<View>(R.id.add_subscribe_ly)
                val mSearchImgV = mRootView.findViewById<View>(R.id.iv_search)
                mSearchImgV.setOnClickListener(this)
                addSubscribeLy.setOnClickListener(this)
                mNewFeaturesHintView = mRootView.findViewById(R.id.new_features_hint)
                mNewFeaturesHintView?.visibility = if (newFeaturesFlag) View.VISIBLE else View.GONE
            }
        }
    }

    private fun registerBusEvent() {
        //收到事件后重置加载状态，可见时重新挂载子页面
        registerRxBusEvent(MoneyMakingEntryEvent::class.java, object : BusEventCallback<MoneyMakingEntryEvent>() {
            override fun onEvent(event: MoneyMakingEntryEvent) {
                resetHasLoadData()
                if (mIsVisibleToUser) {
                    attachSubFragment()
                }
            }
        })

        registerRxBusEvent(RefreshCurrentPageEvent::class.java, object : BusEventCallback<RefreshCurrentPageEvent>() {
            override fun onEvent(onRefreshTabPageEvent: RefreshCurrentPageEvent?) {
                // Null events and any type other than 2 are ignored.
                if (onRefreshTabPageEvent != null && onRefreshTabPageEvent.type == 2) {
                    // Login is read when the event arrives, so the matching field may still be
                    // null if no child was created for that state; the ?. call then does nothing.
                    if (LoginHelper.isLogin()) {
                        mFollowPageFragmentV2?.refreshChildFragment()
                    } else {
                        mUnLoginHotNoteFragment?.onRefresh()
                    }
                }
            }
        })
    }

    private fun attachSubFragment() {
        try {
            // Every attach reruns this, so the title bar follows the login state at that moment.
            initToolBar(LoginHelper.isLogin())
            val ft = childFragmentManager.beginTransaction()
            if (LoginHelper.isLogin()) {
                // Each attach creates a fresh child, and the field for the other login state keeps
                // whatever it last held.
                mFollowPageFragmentV2 = FollowPageFragmentV2.newInstance()
            } else {
                mUnLoginHotNoteFragment = UnLoginHotNoteFragment.newInstance()
            }
            // Login is checked again here; a null field makes !! throw, and the catch below prints
            // the exception, so no replace is committed.
            ft.replace(R.id.fl_container, (if (LoginHelper.isLogin()) mFollowPageFragmentV2 else mUnLoginHotNoteFragment)!!)
            // An allow-state-loss commit does not throw if the host's state has already been
            // saved, for example when a bus event arrives in the background.
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
        // Both resume and becoming visible start page timing, while only becoming invisible ends
        // it.
        PageStatHelper.getInstance().onPageStart(TAG)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        mIsVisibleToUser = isVisibleToUser
        if (isVisibleToUser) {
            PageStatHelper.getInstance().onPageStart(TAG)
        } else {
            PageStatHelper.getInstance().onPageEnd()
        }
    }

    override fun onStartLoadData() {
        attachSubFragment()
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps do nothing.
        if (ClickFilter.isFastClick()) {
        } else {
            when (v?.id) {
                R.id.iv_search -> {
                    SearchActivity.start(activity)
                    ClickTracker.trackClick(activity, "关注")
                }
                //去更多好友页面
                R.id.add_subscribe_ly -> {
                    if (!LoginHelper.isLogin()) {
                           // A logged-out user is sent to the login route and returns early, so
                           // the hint flag stays untouched.
                           BusinessBus.post(activity, "login/start_login")
                        return
                    }
                    // The first logged-in tap hides the hint and saves false, so the next
                    // initToolBar reads false as well.
                    if (newFeaturesFlag) {
                        newFeaturesFlag = false
                        PreferenceUtils.putBoolean(NEW_FEATURES_HINT, false)
                        mNewFeaturesHintView?.visibility = View.GONE
                    }
                    FollowMoreFriendActivity.Launcher.start(activity as Context)

                }
            }
        }
    }

    companion object {
        /**
         * This preference key backs newFeaturesFlag, and a missing value reads as true.
         */
        const val NEW_FEATURES_HINT = "new_features_hint"
    }
}
