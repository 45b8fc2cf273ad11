/*
 * Shows a rewarded video for one reward code and ad position, and reports the outcome through an
 * OnReWardCompleteListener. requestRewardVideoAd checks the activity and the code. It then takes a
 * reward video from RewardAdCache if one is ready, or fetches one live with AdRealTimeFetch. Both
 * paths end in onFetchAdSuccess, which shows only a CachedVideoAd and decides in its callback
 * whether the viewer earned the reward. Every show, failure or close queues a preload for the same
 * position, so a later request can be served from the cache.
 */
package com.obrovan.jshulib.ad

import android.app.Activity
import android.text.TextUtils
import com.sybevik.jianshu.common.config.AppConfigManager
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.obrovan.jshulib.ad.util.OnReWardCompleteListener
import com.obrovan.jshulib.ad.util.VendorAdUtils
import com.obrovan.jshulib.ad.vendor.VendorAdDataSourceFactory
import com.welvodor.overseas.ad.AdRealTimeFetch
import com.welvodor.overseas.ad.Trace
import com.welvodor.overseas.ad.cache.CachedAd
import com.welvodor.overseas.ad.cache.CachedVideoAd
import com.welvodor.overseas.ad.cache.RewardAdCache
import com.welvodor.overseas.ad.callback.SimpleVideoAdCallback
import com.welvodor.overseas.ad.model.AdInfoBean
import jianshu.foundation.util.LogUtil

/**
 * 通用的激励视频（兑换动作激励）
 */
class RewardVideoAdVisitor {
    /**
     * Starts empty; init puts the fallback entry "lanren" at index 0, so the list holds that one
     * entry.
     */
    private var vendors: MutableList<String> = java.util.ArrayList()
    private var vendorIndex: Int = 0
    private val dataSourceFactory = VendorAdDataSourceFactory()

    //初始化
    init {
        // Only logs the configured vendor string; the list below is not built from it.
        LogUtil.logInfo("RewardVideoAdVisitor", "vendors " + AppConfigManager.getInstance().appConfigModel?.rewardVideoAdVendorsString)
        //兜底
        if (!vendors.contains("lanren")) {
            // The list is still empty here, so this check always passes.
            vendors.add(0, "lanren")
        }
    }

    private fun isShouldStop(activity: Activity): Boolean {
        return ActivityUtils.isDestroyed(activity)
    }

    /**
     * 请求到广告
     */
    private fun onFetchAdSuccess(activity: Activity, cachedAd: CachedAd?,
                                 rewardCode: String,
                                 isAdType: Boolean,
                                 positionId: Int,
                                 mPlacement: String,
                                 listener: OnReWardCompleteListener?) {
        // A null ad, or an ad of another type, is not shown, and the listener then gets no
        // callback.
        if (cachedAd is CachedVideoAd) {
            cachedAd.show((activity), object : SimpleVideoAdCallback() {
                // These flags belong to this one show: onPlayCompletion sets isVideoCompletion,
                // and isClose makes later onClose calls return early, so the reward is granted at
                // most once.
                var isVideoCompletion = false
                var isClose = false
                override fun onClose() {
                    super.onClose()
                    if (isClose) {
                        Trace.d("调用关闭之后，再不调用")
                        return
                    }
                    Trace.d("调用关闭，调用")
                    isClose = true
                    // The reward only follows a close after full playback; closing earlier shows a
                    // toast and grants nothing.
                    if (isVideoCompletion) {
                        listener?.onReward(rewardCode)
                        //上报兑吧回调奖励
                        if (isAdType) {
                            VendorAdUtils.checkRewardValid(rewardCode,
                                    "lanren_video",
                                    mPlacement)
                        }
                    } else {
                        SafeToast.showShort(activity, "完整观看激励视频，可获得奖励")
                    }
                    RewardAdCache.getInstance().preloadRewardAd(positionId)
                }

                override fun onFailed(errorCode: Int, errorMsg: String, bean: AdInfoBean.AdPosItem?) {
                    super.onFailed(errorCode, errorMsg, bean)
                    listener?.onError(errorCode, errorMsg)
                    RewardAdCache.getInstance().preloadRewardAd(positionId)
                }

                override fun onShow() {
                    super.onShow()
                    // onComplete fires when the video appears, so the listener hears it before any
                    // onReward from the later close.
                    listener?.onComplete()
                    RewardAdCache.getInstance().preloadRewardAd(positionId)
                }

                override fun onPlayCompletion() {
                    super.onPlayCompletion()
                    isVideoCompletion = true
                }
            })
        }
    }

    /**
     * 处理请求广告
     * @param       activity
     * @param       rewardCode
     * @param       positionId
     * @param       listener
     */
    fun requestRewardVideoAd(activity: Activity?, rewardCode: String?, adType: Boolean,
                             positionId: Int,
                             traceEvent: TraceEventMessage?,
                             listener: OnReWardCompleteListener?) {
        Trace.d("", "【RewardVideoAdVisitor】 [requestRewardVideoAd] rewardCode：" + rewardCode)
        // Bad input ends with onComplete, not onError, so the caller is released without an error.
        if (activity == null || rewardCode == null || TextUtils.isEmpty(rewardCode)) {
            Trace.d("", " Activity 为空  参数错误")
            listener?.onComplete()
            return
        }
        if (isShouldStop(activity)) {
            Trace.d("", " Activity 为空 所有兑换动作完成，成功或者失败")
            listener?.onComplete()
            return
        }

        val mPlacement = traceEvent?.placement ?: ""

        val cacheRewardAd: CachedAd? = RewardAdCache.getInstance().getCacheRewardAd(positionId)
        // A cached ad is used only if it is flagged as a reward ad and is a video; anything else
        // falls through to a live fetch.
        if ( cacheRewardAd != null && cacheRewardAd.isRewardAd && cacheRewardAd is CachedVideoAd) {
            onFetchAdSuccess(activity, cacheRewardAd, rewardCode, adType, positionId, mPlacement, listener)
            return
        }
        AdRealTimeFetch.getInstance().fetchNativeAd(positionId, object : AdRealTimeFetch.FetchAdResultCallback {
            override fun fetchAdSuccess(baseAd: CachedAd?, adPosItem: AdInfoBean.AdPosItem?) {
                onFetchAdSuccess(activity, baseAd, rewardCode, adType, positionId, mPlacement, listener)
            }

            override fun fetchAdFail(code: Int, errorMsg: String, adPosItem: AdInfoBean.AdPosItem?) {
                // A failed live fetch reports the error but, unlike the show callbacks, queues no
                // preload.
                listener?.onError(code, errorMsg)
            }
        })
    }

    fun requestRewardVideoAd(activity: Activity?, rewardCode: String?, traceEvent: TraceEventMessage?, listener: OnReWardCompleteListener?) {
        // Uses position 382 with adType true, so rewards are also checked through VendorAdUtils.
        requestRewardVideoAd(activity, rewardCode, true, 382, traceEvent, listener)
    }

    fun checkRewardSplashAdValid() {
        Trace.d("checkRewardSplashAdValid")
        // Checks position 382 as the reward code under the "splash_screen" tag, without a
        // placement.
        VendorAdUtils.checkRewardValid(382.toString(), "splash_screen")
    }

    fun destroy() {
    }

}
