/*
 * Drives the personal-center screen, which has a RecyclerView fed by UserAdapter, a
 * pull-to-refresh layout and a UserMinePageADView banner. Login changes, pull-to-refresh and
 * becoming visible all lead to refreshAll, which refreshes the ad view and, for a logged-in user,
 * fetches that user's info and merges it into UserManager before redrawing. Banner data flows from
 * requestAd through AdLoader, when the vendor setting allows it, into updateMiscInfo, which
 * fetches MiscInfo, attaches the ad, stores it in MiscInfoHolder, redraws and reports an
 * impression. Banner clicks come back through BannerAdClickListener, which reads the stored ad
 * from MiscInfoHolder. HTTP callbacks first check that rootView is still attached before they
 * touch the UI.
 */
package com.sybevik.jianshu.ui.user.usertab

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.sybevik.jianshu.common.config.AppConfigManager
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.callback.TouchLocationListener
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.eventbus.events.AdRefreshEvent
import com.sybevik.jianshu.common.eventbus.events.LoginStatusEvent
import com.sybevik.jianshu.common.eventbus.events.ThemeChangeEvent
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.http.HttpApi
import com.sybevik.jianshu.core.http.callback.HttpCallback
import com.sybevik.jianshu.core.http.models.MiscInfo
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.http.models.ad.BeiYeADResponse
import com.sybevik.jianshu.core.http.models.ad.IADEntity
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel
import com.sybevik.jianshu.core.utils.AccountUtils
import com.sybevik.jianshu.ui.user.usertab.adapter.UserAdapter
import com.sybevik.jianshu.ui.user.usertab.data.MiscInfoHolder
import com.sybevik.jianshu.ui.user.usertab.widget.UserMinePageADView
import com.obrovan.haruki.R
import com.obrovan.jshulib.ad.AdLoader
import com.obrovan.jshulib.ad.util.AdLoadListener
import com.obrovan.jshulib.ad.util.AdTracker
import com.obrovan.jshulib.zxing.activity.QrCodeScanActivity
import com.obrovan.wireless.tracker.Tracker

import io.reactivex.disposables.Disposable

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.EventBus
import jianshu.foundation.event.EventListener

/**
 * 个人中心
 */
class UserFragmentNew : BaseJianShuFragment() {

    /**
     * Created in onAttach and disposed in onDetach, so it outlives view recreation.
     */
    private var busSubscription: Disposable? = null
    /**
     * Built only when null, so the same adapter is reused across view recreation; it is released
     * on detach or when the host activity is destroyed.
     */
    private var adapter: UserAdapter? = null
    /**
     * Kept so async callbacks can check whether the inflated layout is still attached to a window.
     */
    private var rootView: View? = null
    /**
     * Replaced on every onViewCreated and null before the first view exists, which is why every
     * use goes through ?.
     */
    private var adLoader: AdLoader? = null
    /**
     * Compared by identity so that running setupRecyclerView again for the same activity never
     * registers a second destroy listener.
     */
    private var destroyListenerHost: BaseJianShuActivity? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Subscribed at attach time, so events can arrive while no view exists; the lookups here
        // and in refreshAll are null-safe and simply do nothing then.
        busSubscription = EventBus.getInstance().subscribe(LoginStatusEvent::class.java, object : EventListener<LoginStatusEvent> {
            override fun onEvent(onLoginStatusChangedEvent: LoginStatusEvent) {
                val refreshLayout = view?.findViewById<JSSwipeRefreshLayout>(R.id.user_fragment_refresh)
                if (refreshLayout != null) {
                    // Pull-to-refresh is allowed only while logged in, the same rule that
                    // setupRefresh applies.
                    refreshLayout.isEnabled = AccountUtils.isLoggedIn()
                }
                refreshAll()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Assumes the inflater is never null.
        rootView = inflater!!.inflate(R.layout.fragment_user_new, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adLoader = AdLoader()

        // Each setup step below reads the freshly created view, so these calls must stay after
        // super.onViewCreated.
        setupClickListeners()
        setupRecyclerView()
        setupRefresh()
        setupAdDismiss()
        checkArticleTemplateUpdate()
    }

    override fun onResume() {
        super.onResume()
        // Refetches the user's info on every resume; if no user is cached, loadUserInfo returns
        // without making a request.
        loadUserInfo()
        // Marks the adapter visible only if this is the page the user sees; otherwise
        // setUserVisibleHint handles visibility later.
        if (userVisibleHint) {
            adapter?.onVisible()
        }
    }

    override fun onPause() {
        super.onPause()
        adapter?.onInvisible()
    }

    override fun onDetach() {
        // Releases the adapter and ad view before the login subscription is dropped.
        adapter?.release()
        view?.findViewById<UserMinePageADView>(R.id.user_ad)?.release()

        EventBus.getInstance().unsubscribe(busSubscription)
        busSubscription = null
        super.onDetach()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The stale check and ad refresh need the view, so they run only when the base class
        // reports it prepared; the adapter visibility below does not wait for that.
        if (isViewPrepared && isVisibleToUser) {
            refreshIfStale()
            refreshAdView()
        }
        if (isVisibleToUser) {
            adapter?.onVisible()
        } else {
            adapter?.onInvisible()
        }
    }

    override fun registerEvents() {
        super.registerEvents()

        subscribeEvent(AdRefreshEvent::class.java, object : EventListener<AdRefreshEvent> {
            override fun onEvent(t: AdRefreshEvent?) {
                requestAd()
            }
        })

        subscribeEvent(ThemeChangeEvent::class.java, object : EventListener<ThemeChangeEvent> {
            override fun onEvent(t: ThemeChangeEvent?) {
                // Only the exact string "night" selects NIGHT; any other value, including a null
                // event or theme, selects DAY.
                ThemeManager.changeTheme(if (TextUtils.equals(t?.theme, "night")) ThemeManager.THEME.NIGHT else ThemeManager.THEME.DAY)
                refreshView()
            }
        })
    }

    private fun setupRefresh() {
        val refreshLayout = view?.findViewById<JSSwipeRefreshLayout>(R.id.user_fragment_refresh)
        refreshLayout?.let {
            it.isEnabled = AccountUtils.isLoggedIn()
            it.setOnRefreshListener { refreshAll() }
        }
    }

    private fun setupAdDismiss() {
        // The ad view reports its dismissed state; the adapter takes the flag and redraws
        // everything.
        view?.findViewById<UserMinePageADView>(R.id.user_ad)?.setMADDismissListener { isDismissed ->
            adapter?.let {
                it.setAdDismissed(isDismissed)
                it.notifyDataSetChanged()
            }
        }
    }

    private fun checkArticleTemplateUpdate() {
        // Posts the route with a null context.
        BusinessBus.post(null, "article/checkPrivateArticlePreviewTemplateUpdate")
    }

    /**
     * 刷新底部Banner
     * 刷新个人信息和各种数字
     */
    fun refreshAll() {
        // The ad view refreshes even when logged out; the scroll, spinner and info request run
        // only for a logged-in user.
        refreshAdView()
        if (AccountUtils.isLoggedIn()) {
            // The list scrolls to the top before the spinner shows.
            view?.findViewById<RecyclerView>(R.id.user_fragment_recycle)?.scrollToPosition(0)
            // The spinner is stopped by the onCompleted callback of the request in loadUserInfo.
            showRefreshing()
            loadUserInfo()
        }
    }

    /**
     * 获取个人信息
     */
    private fun loadUserInfo() {
        // A cached user is required; without one no request is made.
        if (UserManager.getInstance().getMyInfo() == null) return
        HttpApi.getInstance().requestMyInfo(object : HttpCallback<UserRB>() {
            override fun onSuccess(user: UserRB) {
                // The response can arrive after the view is gone; it is then dropped without
                // updating the cache or the UI.
                if (rootView == null || !ViewCompat.isAttachedToWindow(rootView!!)) return
                val fullUserInfo = UserManager.getInstance().getMyInfo()
                // The response is merged into the cached object through mergeMyInfoData, and it is
                // used on its own only if the cache was cleared while the request was in flight.
                UserManager.getInstance().setMyInfo(if (fullUserInfo == null) user else fullUserInfo.mergeMyInfoData(user))
                refreshView()
            }

            override fun onCompleted() {
                hideRefreshing()
            }
        })
    }

    /**
     * 轮播Hack， 到时间了就刷新Banner
     */
    private fun refreshIfStale() {
        // Example: an ad load at 100000 ms followed by visibility at 115000 gives a 15000 ms gap,
        // which is under the 20000 ms threshold, so nothing is requested; at 120000 the gap
        // reaches 20000 and the ad is requested. Because lastAdLoadTime starts at 0, the first
        // visible check always requests.
        if (System.currentTimeMillis() - lastAdLoadTime >= 20000) {
            requestAd()
        }
    }

    /**
     * 使adView自身刷新
     */
    private fun refreshAdView() {
        view?.findViewById<UserMinePageADView>(R.id.user_ad)?.refreshAd()
    }

    /**
     * Set when a request starts rather than when it succeeds, so failed loads also restart the
     * 20-second window.
     */
    private var lastAdLoadTime = 0L
    /**
     * 请求Banner广告
     */
    private fun requestAd() {
        this.lastAdLoadTime = System.currentTimeMillis()
        val adSetting = AppConfigManager.sharedInstance().getVendorAdSetting()
        // If the setting or its flag is null, this counts as disabled.
        if (adSetting?.getMy() == true) {
            adLoader?.loadMyPageAd(object : AdLoadListener {
                override fun onAdLoaded(response: IADEntity?) {
                    // Success and failure both continue to updateMiscInfo, so misc info is fetched
                    // either way; a failed load passes a null ad.
                    this@UserFragmentNew.updateMiscInfo(response)
                }

                override fun onAdFailed(errorCode: Int, errorMsg: String?) {
                    this@UserFragmentNew.updateMiscInfo(null)
                }

            })
        } else {
            // With vendor ads off, misc info is still fetched, but without an ad.
            updateMiscInfo(null)
        }
    }

    /**
     * updateMiscInfo数据内的bannerADData，刷新主界面，刷新完成后刷底部Banner
     */
    private fun updateMiscInfo(response: IADEntity?) {
        HttpApi.getInstance().requestMiscInfo(object : HttpCallback<MiscInfo>() {
            override fun onSuccess(data: MiscInfo?) {
                if (rootView == null || !ViewCompat.isAttachedToWindow(rootView!!)) return
                // If data is null, the holder is set to null and showBannerAd still runs.
                data?.addBannerAd(response)
                // Stores whether this page is currently visible to the user in the data the
                // adapter will read.
                data?.setMUserInfoPageVisibleToUser(userVisibleHint)
                MiscInfoHolder.getInstance().setMiscInfo(data)
                refreshView()
                // 刷新完成后设置banner
                this@UserFragmentNew.showBannerAd(response)
            }

            override fun onError(code: Int, msg: String?) {
                if (rootView == null || !ViewCompat.isAttachedToWindow(rootView!!)) return
                // On error, an empty MiscInfo still carries the ad and the visibility flag, so the
                // adapter has something to draw; no impression is reported on this path.
                MiscInfo().run {
                    addBannerAd(response)
                    setMUserInfoPageVisibleToUser(userVisibleHint)
                    MiscInfoHolder.getInstance().setMiscInfo(this)
                }
                refreshView()
            }
        })
    }

    private fun showBannerAd(adData: IADEntity?) {
        adLoader?.let {
            (adData as? BeiYeADResponse)?.setReadyTime(System.currentTimeMillis())
            it.onAdShown(VendorAdModel("beiye", adData))
            AdTracker.trackAdEvent(adData, "IMPRESSION", "my_banner")
            Tracker.event("thirdparty_ad_banner_impression").page("我的").vendor("beiye").track()
        }
    }


    /**
     * 写文章, 扫描
     */
    private fun setupClickListeners() {
        // Uses view!!, so this must run after the view is created; it is called only from
        // onViewCreated.
        view!!.findViewById<LinearLayout>(R.id.write_note_root).setOnClickListener {
            BusinessBus.post(activity!!, "editor/launch_for_new_article")
            Tracker.trackEvent("mine_writing")
        }

        view!!.findViewById<ImageView>(R.id.scanning_icon).setOnClickListener {
            QrCodeScanActivity.launch(activity)
            Tracker.builder().eventName("click_scan").track()
        }
    }


    private fun setupRecyclerView() {
        // viewBuilder locates the list and applies the themed background attribute; the built view
        // is cast to RecyclerView.
        val itemTouchListener = viewBuilder
                .findView(R.id.user_fragment_recycle)
                .backgroundAttr(com.sybevik.jianshu.R.attr.common_bg_white_black).build() as RecyclerView

        itemTouchListener.layoutManager = LinearLayoutManager(activity)

        if (adapter == null) {
            // Kept across view recreation, so only the first view creation builds it.
            adapter = UserAdapter(activity as Context)
        }

        // The listener holds this fragment so it can reach adLoader when a touch arrives.
        adapter?.setOnTouchLocationListener(BannerAdClickListener(itemTouchListener, this))

        itemTouchListener.adapter = adapter
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        itemTouchListener.itemAnimator = null

        if (activity is BaseJianShuActivity && destroyListenerHost !== activity) {
            val container = activity as BaseJianShuActivity
            destroyListenerHost = container
            // When the activity is destroyed, the adapter is released even if the fragment has not
            // detached yet.
            container.addOnActivityDestroyListener(object : BaseJianShuActivity.OnActivityDestroyListener {
                override fun onActivityDestroy() {
                    adapter?.release()
                }
            })
        }
    }

    fun refreshView() {
        adapter?.notifyDataSetChanged()
        // Every data change redraws both the list and the banner view.
        view?.findViewById<UserMinePageADView>(R.id.user_ad)?.onDataRefreshed()
    }

    override fun showRefreshing() {
        val refreshLayout = view?.findViewById<JSSwipeRefreshLayout>(R.id.user_fragment_refresh)
        refreshLayout?.let {
            it.isRefreshing = true
        }
    }

    override fun hideRefreshing() {
        val refreshLayout = view?.findViewById<JSSwipeRefreshLayout>(R.id.user_fragment_refresh)
        refreshLayout?.let {
            it.isRefreshing = false
        }
    }

    override fun onDestroyView() {
        view?.findViewById<UserMinePageADView>(R.id.user_ad)?.release()
        super.onDestroyView()
    }

    /**
     * A nested class, so it gets the fragment passed in explicitly; Kotlin lets it read the
     * fragment's private adLoader.
     */
    class BannerAdClickListener(val recyclerView: RecyclerView, val fragment: UserFragmentNew) : TouchLocationListener {
        override fun onTouch(touchLocation: MutableMap<String, Int>) {
            // Does nothing when no loader exists, such as before the first view is created.
            fragment.adLoader?.let {
                // Reads the banner stored by updateMiscInfo; this is null if no misc info has been
                // stored yet.
                val bannerADData = MiscInfoHolder.getInstance().getMiscInfo()?.getBannerAdData()
                val model = VendorAdModel("beiye", bannerADData)
                model.setClickLocation(touchLocation)
                it.onAdClicked(recyclerView.context, model)
                AdTracker.trackAdEvent(bannerADData, "CLICK", "my_banner")
                Tracker.event("click_thirdparty_ad_banner_impression").page("我的").vendor("beiye").track()
            }
        }
    }

}
