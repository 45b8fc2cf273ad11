/*
 * Connects the "lanren" ad vendor to the app's splash, interstitial, flow, reward-video and
 * mine-page ad interfaces. Each request method first reads a slot code from the shared
 * LanRenAdsManager singleton. If the entry or its code is missing, it reports error -1 through the
 * listener and returns. Otherwise it creates a LanRenAdResponse with a random trace id and records
 * an "ad_fetch" engagement event. The show methods log, and some of them set per-instance state
 * (the splash listener, the reward placement) or send analytics events.
 */
package com.obrovan.jshulib.ad.vendor

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.widget.FrameLayout
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.http.models.ad.IADEntity
import com.sybevik.jianshu.core.http.models.ad.LanRenAdResponse
import com.sybevik.jianshu.core.http.models.splash.SplashSetting
import com.sybevik.jianshu.core.user.UserSessionManager
import com.obrovan.jshulib.R
import com.obrovan.jshulib.ad.base.ADDataSource
import com.obrovan.jshulib.ad.base.IInterstitialAd
import com.obrovan.jshulib.ad.base.IMinePageAd
import com.obrovan.jshulib.ad.base.IRewardVideoAd
import com.obrovan.jshulib.ad.base.ISplashAd
import com.obrovan.jshulib.ad.listener.OnRequestFlowAdListener
import com.obrovan.jshulib.ad.macro.util.AdCommonUtil
import com.obrovan.jshulib.ad.util.OnInterstitialAdRequestListener
import com.obrovan.jshulib.ad.util.OnRequestAdListener
import com.obrovan.jshulib.ad.util.OnRewardVideoAdRequestListener
import com.obrovan.jshulib.ad.util.VendorAdUtils
import com.obrovan.jshulib.ad.view.SplashSkipView
import com.obrovan.jshulib.utils.LanRenAdsManager
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.util.LogUtil

/**
 * Desc: LanRen DataSource Service
 */

class LanRenAdDataSource : ADDataSource(), IMinePageAd, IRewardVideoAd, IInterstitialAd {

    /**
     * Holds the listener from the most recent showSplashAd call. Each call replaces it, and it
     * stays null until the first call.
     */
    private var mAdInteractionListener: ISplashAd.AdInteractionListener? = null
    private var mLanRenAdResponse: LanRenAdResponse? = null
    /**
     * Placement label from the most recent reward-video request. It falls back to this same
     * default when the trace event or its placement is null.
     */
    private var mPlacement: String = "\u5176\u4ed6"
    /**
     * The "lanren" key returned here is the same key VendorAdDataSourceFactory matches on when
     * routing to this instance.
     */
    override fun vendor(): String {
        return "lanren"
    }

    override fun destroy() {
        // nothing need to do
    }

    override fun loadSplashAd(
        activity: Activity,
        splashSetting: SplashSetting?,
        listener: OnRequestAdListener?
    ) {
        val lanRenAdsManager = LanRenAdsManager.getInstance()
        // Splash requests use the 1001 slot entry. A null entry, or a null or empty code, ends the
        // request with error -1 before any event is tracked.
        val splashCode = lanRenAdsManager.sourceCodeAt1001
        if (splashCode == null || TextUtils.isEmpty(splashCode.code)) {
            listener?.onError(-1, "splash id is empty")
            return
        }

        // Each request gets a new response object with a random trace id, so the "ad_fetch" event
        // can be tied to this one request.
        val lanRenAdResponse = LanRenAdResponse()
        lanRenAdResponse.traceId = AdCommonUtil.randomId()
        VendorAdUtils.trackEngagementEvent(
            "lanren",
            "ad_fetch",
            "splash_screen",
            lanRenAdResponse
        )

    }

    /**
     * Stores the response in the given setting and returns that same object. A null setting stays
     * null, and the response is dropped.
     */
    override fun fillSplashAdData(response: IADEntity?, splashSetting: SplashSetting?): SplashSetting? {
        splashSetting?.setData(response)
        return splashSetting
    }

    override fun showSplashAd(
        activity: Activity,
        splashSetting: SplashSetting?,
        isReward: Boolean,
        listener: ISplashAd.AdInteractionListener?
    ) {
        LogUtil.i("LanRen", "\u3010LanRenAdDataSource\u3011 [showSplashAd]")
        // Stored before the view is built, so the instance keeps the latest listener even if a
        // later step throws.
        mAdInteractionListener = listener

        val container = activity.findViewById<FrameLayout>(R.id.fl_splash_image_container)

        val splashView = SplashSkipView(activity, isReward, listener)
        // The skip control on this splash view is turned off.
        splashView.skipEnable = false

        // isReward is passed through, so the bottom-logo handling can tell reward splashes from
        // normal ones.
        VendorAdUtils.handleSplashBottomLogo(activity, isReward)
    }

    override fun requestInterstitialAd(
        activity: Activity?,
        traceEvent: TraceEventMessage?,
        listener: OnInterstitialAdRequestListener
    ) {
        LogUtil.i("LanRen", "\u3010LanRenAdDataSource\u3011 [requestInterstitialAd]")
        val lanRenAdsManager = LanRenAdsManager.getInstance()
        val sourceCodeAt1004 = lanRenAdsManager.sourceCodeAt1004
        // Interstitial requests use the 1004 slot entry and apply the same null-or-empty rule as
        // the splash path.
        if (sourceCodeAt1004 == null || TextUtils.isEmpty(sourceCodeAt1004.code)) {
            listener.onError(-1, "splash id is empty")
            return
        }

        // members are not shown interstitial ads
        if (UserSessionManager.getInstance().isMember) {
            // The code check runs before the membership check. For example, a member with no 1004
            // code gets "splash id is empty", not "vip user".
            listener.onError(-1, "vip user")
            return
        }

        val lanRenAdResponse = LanRenAdResponse()
        lanRenAdResponse.traceId = AdCommonUtil.randomId()
        VendorAdUtils.trackEngagementEvent(
            "lanren",
            "ad_fetch",
            "interstitial",
            lanRenAdResponse
        )

    }

    override fun showInterstitialAd(activity: Activity?, traceEvent: TraceEventMessage?) {
        LogUtil.i("LanRen", "\u3010LanRenAdDataSource\u3011 [showInterstitialVideoAd]")

    }

    override fun requestFlowAd(adId: String, trackId: String, onRequestFlowAdListener: OnRequestFlowAdListener?) {
        LogUtil.i("LanRen", "\u3010LanRenAdDataSource\u3011 [requestFlowAd] adId: $adId")

    }

    override fun requestRewardVideoAd(
        activity: Activity?,
        rewardCode: String?,
        traceEvent: TraceEventMessage?,
        listener: OnRewardVideoAdRequestListener?
    ) {
        val lanRenAdsManager = LanRenAdsManager.getInstance()
        // Logs the 1005 entry object itself, which is read before its null check, so a missing
        // entry logs as null.
        LogUtil.i("LanRen", "\u3010LanRenAdDataSource\u3011 [requestRewardVideoAd]-[onReward] rewardId\uff1a${lanRenAdsManager.sourceCodeAt1005}")
        // The placement is updated before the code check, so a request that then fails still
        // replaces mPlacement.
        mPlacement = traceEvent?.placement ?: "\u5176\u4ed6"

        val sourceCodeAt1005 = lanRenAdsManager.sourceCodeAt1005
        if (sourceCodeAt1005 == null || TextUtils.isEmpty(sourceCodeAt1005.code)) {
            listener?.onError(-1, "code is empty")
            return
        }

        val lanRenAdResponse = LanRenAdResponse()
        lanRenAdResponse.traceId = AdCommonUtil.randomId()
        VendorAdUtils.trackEngagementEvent(
            "lanren",
            "ad_fetch",
            "rewarded_video",
            lanRenAdResponse
        )

        // The "request_incentive_ad" event is sent only after a valid 1005 code, right after the
        // engagement event.
        EventTracker.newAnalysisParams("request_incentive_ad")
            .vendor("lanren")
            .send()


    }

    override fun showRewardVideoAd(activity: Activity?, rewardCode: String?, traceEvent: TraceEventMessage?) {
        LogUtil.i("LanRen", "\u3010LanRenAdDataSource\u3011 [showRewardVideoAd]")

        val analysisBuilder = EventTracker.newAnalysisParams("display_video_reward")
        analysisBuilder.vendor("lanren")
        analysisBuilder.putParam("ad_type", "\u89c6\u9891")
        // The user id is converted to a string for the event. rewardCode is passed as-is, even
        // when it is null.
        analysisBuilder.putParam("user_id", UserSessionManager.getInstance().currentUserId.toString())
        analysisBuilder.putParam("reward_code", rewardCode)
        analysisBuilder.send()
    }

    override fun requestMinePageAd(
        context: Context?,
        successListener: (Any, Int, Int) -> Unit,
        failListener: (Int, String?) -> Unit,
        dismissListener: () -> Unit
    ) {
    }

    companion object {
        const val TIMEOUT = 5000
    }

}
