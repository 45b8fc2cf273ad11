/*
 * Hosts the follow tab. Based on login state, it places either a FollowPageFragmentV2 or an
 * UnLoginHotNoteFragment into the replaceable container, and shows its own title bar only to
 * logged-out users. Loading is lazy: onStartLoadData attaches the child. A LoginEvent resets the
 * loaded state and reattaches the child at once only while the tab is visible. Publish and
 * tab-switch bus events go to whichever child reference was stored. Title-bar clicks open search
 * or, once logged in, the friend-finding screen, and the first such click clears the one-time
 * new-features hint.
 */
package com.sybevik.jianshu.ui.home.main.follow

import android.content.Context
import android.view.View

import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.rxjava.events.LoginEvent
import com.sybevik.jianshu.common.rxjava.events.PublishStateEvent
import com.sybevik.jianshu.common.rxjava.events.SwitchFollowTabEvent
import com.sybevik.jianshu.common.util.AnalysisTrace
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.home.main.follow.makefriend.activity.FollowMoreFriendActivity
import com.sybevik.jianshu.ui.subscribe.addsubscribe.fragment.UnLoginHotNoteFragment
import com.obrovan.wireless.search.SearchActivity
import com.obrovan.wireless.tracker.EventTracker

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.SafeConsumer
import jianshu.foundation.util.SettingsPrefs

class DynamicFollowMainFragment : LazyLoadFragment(), View.OnClickListener {
    private var mFollowPageFragmentV2: FollowPageFragmentV2? = null
    private var mUnLoginHotNoteFragment: UnLoginHotNoteFragment? = null

    private var mRootView: View? = null
    private var mIsVisibleToUser = false

    private var newFeaturesFlag = false
    private var mNewFeaturesHintView: View? = null

    /**
     * Login state is read twice, once for the toolbar and once to choose the child. The chosen
     * child is kept in its field so bus events can reach it, while the other field keeps any
     * earlier instance. commitAllowingStateLoss lets the replace go through even after state has
     * been saved.
     */
    private fun attachSubFragment() {
        try {
            initToolBar(LoginChecker.isLoggedIn())
            val fragmentTransaction = childFragmentManager.beginTransaction()
            val baseJianShuFragment: BaseJianShuFragment? = if (LoginChecker.isLoggedIn()) FollowPageFragmentV2.newInstance().also { mFollowPageFragmentV2 = it } else UnLoginHotNoteFragment.newInstance().also { mUnLoginHotNoteFragment = it }
            if (baseJianShuFragment != null) {
                fragmentTransaction.replace(replaceableViewId, baseJianShuFragment)
                fragmentTransaction.commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initToolBar(isLogin: Boolean) {
        // The hint flag defaults to true and stays true until the add-subscribe click in onClick
        // writes false.
        newFeaturesFlag = SettingsPrefs.getBoolean(NEW_FEATURES_HINT, true)
        mRootView?.run {
            val titleRl = findViewById<View>(R.id.rl_title_bar)
            if (isLogin) {
                titleRl.visibility = View.GONE
            } else {
                titleRl.visibility = View.VISIBLE
                // Click listeners are set only in this logged-out branch, so onClick fires only
                // while the title bar is shown.
                val addSubscribeLy = findViewById<View>(com.obrovan.haruki.R.id.add_subscribe_ly)
                val searchButton = findViewById<View>(R.id.iv_search)
                searchButton.setOnClickListener(this@DynamicFollowMainFragment)
                addSubscribeLy.setOnClickListener(this@DynamicFollowMainFragment)
                mNewFeaturesHintView = findViewById<View>(com.obrovan.haruki.R.id.new_features_hint)
                mNewFeaturesHintView?.visibility = if (newFeaturesFlag) View.VISIBLE else View.GONE
            }
        }
    }

    private fun registerBusEvent() {
        //注册 登录 事件
        registerRxBusEvent(LoginEvent::class.java, object : SafeConsumer<LoginEvent>() {
            override fun consume(loginEvent: LoginEvent) {
                // A hidden tab does not reattach now; it only has its loaded state reset.
                resetHasLoadData()
                if (mIsVisibleToUser)
                    attachSubFragment()
            }
        })
        //注册 发布动态 事件
        registerRxBusEvent(PublishStateEvent::class.java, object : SafeConsumer<PublishStateEvent>() {
            override fun consume(publishStateEvent: PublishStateEvent?) {
                // Only state 2 triggers a refresh, aimed at the child matching the current login
                // state. Either reference may be null if that child was never attached, and then
                // nothing happens.
                if (publishStateEvent != null && publishStateEvent.state == 2) {
                    if (LoginChecker.isLoggedIn()) {
                        mFollowPageFragmentV2?.refreshCurrentFragment()
                    } else {
                        mUnLoginHotNoteFragment?.onRefresh()
                    }
                }
            }
        })

        //注册 切换标签 事件
        registerRxBusEvent(SwitchFollowTabEvent::class.java, object : SafeConsumer<SwitchFollowTabEvent>() {
            override fun consume(event: SwitchFollowTabEvent?) {
                event ?: return

                mFollowPageFragmentV2?.run {
                    viewPager?.run {
                        // The page is set straight from event.index; nothing happens if no
                        // logged-in child has been attached.
                        currentItem = event.index
                    }
                }
            }
        })
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        mRootView = rootView
        registerBusEvent()
    }

    override fun onClick(v: View?) {
        // Clicks that ViewUtils judges too rapid are dropped.
        if (ViewUtils.isRapidClick()) {
            return
        }
        when (v?.id) {
            R.id.iv_search -> {
                SearchActivity.start(activity)
                EventTracker.trackSearchClick(activity, "关注")
            }
            com.obrovan.haruki.R.id.add_subscribe_ly -> {
                // Logged-out users are sent to login through the business bus instead of opening
                // the screen.
                if (!LoginChecker.isLoggedIn()) {
                    BusinessBus.post(activity, "login/start_login")
                    return
                }
                // The first click saves false, so the hint stays hidden across launches.
                if (newFeaturesFlag) {
                    newFeaturesFlag = false
                    SettingsPrefs.setBoolean(NEW_FEATURES_HINT, false)
                    mNewFeaturesHintView?.visibility = View.GONE
                }
                FollowMoreFriendActivity.launch(activity as Context)
            }
        }
    }


    override fun onResume() {
        super.onResume()
        AnalysisTrace.instance.addRootTrace(TAG)
    }

    override fun onStartLoadData() {
        attachSubFragment()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Stored for the LoginEvent handler, which reattaches only while the tab is visible.
        // Tracing is added when the tab is shown and cleared when it is hidden.
        mIsVisibleToUser = isVisibleToUser
        if (isVisibleToUser) {
            AnalysisTrace.instance.addRootTrace(TAG)
        } else {
            AnalysisTrace.instance.clear()
        }
    }

    override fun getLayoutId(): Int {
        return com.obrovan.haruki.R.layout.fragment_main_follow
    }

    /**
     * The container that attachSubFragment replaces with the chosen child.
     */
    override fun getReplaceableViewId(): Int {
        return R.id.fl_container
    }

    override fun getStatusBarViewId(): Int {
        return com.obrovan.haruki.R.id.v_follow_status_bar
    }

    companion object {
        const val NEW_FEATURES_HINT = "new_features_hint"
    }
}
