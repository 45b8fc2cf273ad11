/*
 * Serves splash and reward-video ads from splash settings supplied by SplashAdUtils. loadSplashAd
 * reads the cached setting inside an observable, fills in its best image URL and hands it to the
 * listener; showSplashAd then renders a setting with HarukiSplashView. requestRewardVideoAd stores
 * the reward code and the active setting, reports success and at once shows the reward ad.
 * showRewardVideoAd consumes mSplashSetting and nulls it, so each fetched setting is shown at most
 * once. When there is no setting, it checks the reward code and logs a no-ad event instead.
 */
package com.obrovan.jshulib.ad.vendor

import android.app.Activity
import android.text.TextUtils

import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.http.models.splash.HarukiSplashAdModel
import com.sybevik.jianshu.core.http.models.splash.SplashSetting
import com.sybevik.jianshu.core.user.UserManager
import com.obrovan.jshulib.ad.base.IRewardVideoAd
import com.obrovan.jshulib.ad.base.ISplashAd
import com.obrovan.jshulib.ad.util.OnRequestAdListener
import com.obrovan.jshulib.ad.util.OnRewardVideoAdRequestListener
import com.obrovan.jshulib.ad.util.VendorAdUtils
import com.obrovan.jshulib.ad.view.HarukiSplashView
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.jshulib.utils.SplashAdUtils
import com.obrovan.wireless.tracker.EventTracker

import io.reactivex.Observable

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.RxObserver
import jianshu.foundation.event.RxSchedulers

class HarukiDataSource : IRewardVideoAd, ISplashAd {

    /**
     * Last reward code passed to requestRewardVideoAd; checkRewardValid reads it, and nothing in
     * this class resets it.
     */
    private var mRewardCode: String? = null
    /**
     * Setting fetched by requestRewardVideoAd, held only until showRewardVideoAd reads it and sets
     * it to null.
     */
    private var mSplashSetting: SplashSetting? = null

    private fun fillSplashAdData(fallbackAd: SplashSetting): SplashSetting {
        // Requires data to be a HarukiSplashAdModel; any other type fails this cast.
        val adModel = fallbackAd.data as HarukiSplashAdModel
        // Mutates the model in place, so the returned setting is the same object, now with
        // cachedImageUrl set.
        adModel.cachedImageUrl = SplashAdUtils.pickBestImageUrl(adModel.splash_screen_type, adModel.images)
        return fallbackAd
    }

    fun checkRewardValid() {
        // A null or empty code skips the check.
        if (!TextUtils.isEmpty(mRewardCode)) {
            VendorAdUtils.checkRewardValid(mRewardCode, "splash_screen")
        }
    }

    override fun loadSplashAd(activity: Activity, splashSetting: SplashSetting?, listener: OnRequestAdListener?) {
        // The splashSetting argument is not used; the cached setting is read inside the observable
        // instead.
        Observable.create<SplashSetting> { emitter ->
            val setting = SplashAdUtils.getCachedSplashSetting()
            // A missing cache becomes an empty setting, so onNext still runs and reports code -1
            // instead of emitting nothing.
            emitter.onNext(setting ?: SplashSetting.newEmpty())
            emitter.onComplete()
        }.compose(RxSchedulers.applyIoMain())
                .subscribe(object : RxObserver<SplashSetting>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // -3 marks a failure of the stream itself, distinct from -1 for empty
                        // data.
                        listener?.onError(-3, e.message)
                    }

                    override fun onNext(t: SplashSetting) {
                        super.onNext(t)
                        if (t.isEmpty()) {
                            listener?.onError(-1, "广告数据为空")
                        } else {
                            listener?.onLoadSuccess(fillSplashAdData(t))
                        }
                    }
                })
    }

    override fun requestRewardVideoAd(activity: Activity?, rewardCode: String?, traceEvent: TraceEventMessage?, listener: OnRewardVideoAdRequestListener?) {
        mRewardCode = rewardCode
        Observable.create<SplashSetting> { emitter ->
            val setting = SplashAdUtils.getActiveSplashSetting()
            // With no active setting a createBeiyeVendor setting is used, so onNext always
            // receives a value.
            emitter.onNext(setting ?: SplashSetting.createBeiyeVendor())
            emitter.onComplete()
        }.compose(RxSchedulers.applyIoMain())
                .subscribe(object : RxObserver<SplashSetting>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // The message falls back to an empty string here, while the splash path
                        // passes it on possibly null.
                        listener?.onError(-1, e.message ?: "")
                    }

                    override fun onNext(t: SplashSetting) {
                        super.onNext(t)
                        mSplashSetting = t
                        // Success is reported before the ad is shown. A later external call to
                        // showRewardVideoAd finds mSplashSetting null and takes the no-ad path.
                        listener?.onSuccess()
                        showRewardVideoAd(activity, rewardCode, traceEvent)
                    }
                })
    }
    override fun showRewardVideoAd(activity: Activity?, rewardCode: String?, traceEvent: TraceEventMessage?) {
        // With a null or empty setting there is no ad, so the reward code is checked directly and
        // a 无广告 event is logged.
        if (mSplashSetting == null || mSplashSetting!!.isEmpty) {
            checkRewardValid()
            EventTracker.newAnalysisParams("show_ad_in_luckywheel")
                    .putParam("ad_type", "无广告")
                    .putParam("user_id", UserManager.getInstance().currentUserId.toString())
                    .putParam("reward_code", rewardCode)
                    .send()
        } else {
            // A non-empty setting is posted to mainApps/showRewardSplashAd along with the reward
            // code.
            BusinessBus.post(activity, "mainApps/showRewardSplashAd", mSplashSetting, rewardCode)
        }
        // Cleared on both branches, so one setting is never shown twice.
        mSplashSetting = null
    }


    override fun showSplashAd(activity: Activity, splashSetting: SplashSetting?, isReward: Boolean, listener: ISplashAd.AdInteractionListener?) {
        // An invalid activity returns silently, and the listener gets no callback.
        if (ActivityUtils.isActivityInvalid(activity)) {
            return
        }
        HarukiSplashView.show(activity, splashSetting, object : HarukiSplashView.OnAdClickListener {
            override fun onAdClick() {
                // A click opens the setting's openUrl; a null setting passes a null url.
                UrlRouter.openUrl(activity, splashSetting?.openUrl)
            }
        }, isReward, listener)
    }


    /**
     * Empty: nothing is released, and both fields keep their values.
     */
    override fun destroy() {

    }
}
