/*
 * Hosts the follow tab: a child fragment in fl_container, plus a search button, an
 * add-subscription button and a new-features hint. The child is FollowPageFragment when the user
 * is logged in and MomentsFragment otherwise. A FollowModeEvent from the Rx bus can swap that
 * child later. The hint flag is read from preferences in onCreate, before initUI in onCreateView
 * uses it, and is cleared the first time a logged-in user taps add subscription. Page tracking
 * starts in onResume or when the tab becomes visible, and ends when it is hidden.
 */
package com.sybevik.jianshu.ui.home.main.follow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.rxbus.events.FollowModeEvent
import com.sybevik.jianshu.common.util.ClickDebouncer
import com.sybevik.jianshu.common.util.PageTracker
import com.sybevik.jianshu.common.util.PrefsUtil
import com.sybevik.jianshu.core.account.LoginHelper
import com.sybevik.jianshu.ui.home.MomentsFragment
import com.sybevik.jianshu.ui.search.views.SearchActivity
import com.sybevik.jianshu.ui.subscribe.addsubscribe.RecommendSubscribeActivity
import com.obrovan.haruki.R
import com.obrovan.jshulib.analytics.TrackingHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.rxbus.EventSubscriber

/**
 * 底部导航--->动态页面
 * 以下逻辑:
 *  1 - 有登陆的逻辑;
 *  2 - 未登陆的逻辑;
 */


class RootFollowFragment : BaseJianShuFragment(), View.OnClickListener {

    /**
     * Preference key for the hint. It is read with a default of true, so the hint shows until the
     * key has been stored as false.
     */
    val NEW_FEATURES_HINT = "new_features_hint"

    private var newFeaturesHintView: View? = null
    /**
     * In-memory copy of the stored flag, so a click can hide the hint without reading preferences
     * again. It must be set in onCreate before initUI reads it.
     */
    private var newFeaturesFlag: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        newFeaturesFlag = PrefsUtil.getBoolean(NEW_FEATURES_HINT, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_root_follow, container, false)

        // add the container
        val ft = childFragmentManager.beginTransaction()
        // The child is chosen from the login state at view creation; for example, a logged-out
        // user gets MomentsFragment. After this, only a FollowModeEvent changes it.
        ft.replace(R.id.fl_container, if (LoginHelper.isLoggedIn()) FollowPageFragment() else MomentsFragment.newInstance())
        ft.commit()

        initUI(root)

        registerBusEvent()
        return root
    }

    private fun initUI(root: View) {
        val addSubscribeView = root.findViewById<View>(R.id.add_subscribe_ly)
        val searchView = root.findViewById<View>(R.id.iv_search)

        searchView.setOnClickListener(this)
        addSubscribeView.setOnClickListener(this)

        // init new features view
        newFeaturesHintView = root.findViewById(R.id.new_features_hint)
        newFeaturesHintView?.visibility = if (newFeaturesFlag) View.VISIBLE else View.GONE
    }

    private fun registerBusEvent() {
        registerRxBusEvent(FollowModeEvent::class.java, object : EventSubscriber<FollowModeEvent>() {
            override fun onEvent(t: FollowModeEvent) {
                val fragmentTransaction = childFragmentManager.beginTransaction()
                fragmentTransaction?.let { fragmentTransaction ->
                    fragmentTransaction.replace(R.id.fl_container, if (t.isFollowPage()) FollowPageFragment() else MomentsFragment.newInstance())
                    // commitAllowingStateLoss lets the swap go ahead even when the event arrives
                    // after the fragment state was saved, where commit would throw. In that case
                    // the swap can be lost on restore.
                    fragmentTransaction.commitAllowingStateLoss()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        PageTracker.getInstance().trackPage(TAG)
    }

    /**
     * Visible starts page tracking under TAG and hidden ends it, so tab switches are tracked as
     * well as onResume.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            PageTracker.getInstance().trackPage(TAG)
        } else {
            PageTracker.getInstance().endPage()
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // A fast repeat click does nothing, but it still goes to trackViewOnClick before
        // returning, as on the normal path at the end.
        if (ClickDebouncer.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }

        when (v?.id) {
            // search
            R.id.iv_search -> {
                SearchActivity.start(activity)
                TrackingHelper.trackClick(activity, "关注")
            }

            // add subscribe
            R.id.add_subscribe_ly -> {
                // Logged-out users are sent to the login route through BusinessBus instead, and
                // the hint stays visible.
                if (LoginHelper.isLoggedIn()) {
                    if (newFeaturesFlag) {
                        // The field, the stored preference and the view are all cleared, so the
                        // hint stays hidden in this view and on later launches. The check makes
                        // this happen only once.
                        newFeaturesFlag = false
                        PrefsUtil.putBoolean(NEW_FEATURES_HINT, false)
                        newFeaturesHintView?.visibility = View.GONE
                    }
                    RecommendSubscribeActivity.start(context)
                    TrackingHelper.track(context, "click_add_subscription")
                } else {
                    //到登录页面
                    BusinessBus.post(activity, "login/start_login")
                }
            }

            else -> {
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
