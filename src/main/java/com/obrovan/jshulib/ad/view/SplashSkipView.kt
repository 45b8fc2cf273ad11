/*
 * Drives the splash screen's skip button, the VIP "without ad" button and the ad-duration
 * countdown, all looked up in the hosting activity's layout at construction. show() is the entry
 * point: with a non-null setting it reveals the container, sets up the skip button, decides
 * whether the VIP button appears, then starts the countdown. Button clicks and the timer's finish
 * are reported to the listener, and both click handlers stop the timer first. skipEnable gates
 * both starting and cancelling the timer, while setADMobStyle only restyles the VIP button.
 */
package com.obrovan.jshulib.ad.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.NotchHelper
import com.sybevik.jianshu.core.http.models.splash.SplashSetting
import com.sybevik.jianshu.core.user.UserManager
import com.obrovan.jshulib.R
import com.obrovan.jshulib.ad.base.ISplashAd
import com.obrovan.jshulib.ad.util.ButtonCountDownTimer

class SplashSkipView(val activity: Activity?,private val isRewardAd: Boolean,val listener: ISplashAd.AdInteractionListener?) {
    private var skipContainer: RelativeLayout? = null
    var tvSkipAd: TextView? = null
    private var tvVipWithoutAd: TextView? = null

   private var timer: ButtonCountDownTimer? = null
    var skipEnable = true
    // 是跳过按钮可见
    var skipBtnVisible = true

    /**
     * Views are looked up by id once here; if the activity is null or an id is absent the fields
     * stay null and every later use skips them through ?. calls. On notched devices both buttons
     * get a 40dp top margin, and any exception from lookup or casting is only logged.
     */
    init {
        try {
            skipContainer = activity?.findViewById(R.id.rl_skip_container)
            tvSkipAd = activity?.findViewById(R.id.tv_skip)
            tvVipWithoutAd = activity?.findViewById(R.id.tv_vip_without_ad)
            if (NotchHelper.hasNotch()) {
                (tvSkipAd?.layoutParams as ViewGroup.MarginLayoutParams?)?.topMargin = DeviceUiUtils.dpToPx(40f)
                (tvVipWithoutAd?.layoutParams as ViewGroup.MarginLayoutParams?)?.topMargin = DeviceUiUtils.dpToPx(40f)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
       显示跳过广告按钮
     */
    private fun displaySkipBtn(splashSetting: SplashSetting) {
        // With skipEnable false no click handler is set and no countdown starts; the button is
        // only enabled for non-reward ads and disabled for reward ads.
        if (skipEnable) {
           // 优先使用splashSetting的skipable
            tvSkipAd?.isClickable = splashSetting.isAdCanSkipable
            // Reward ads never get a skip handler, so the button can be clickable yet do nothing
            // when tapped.
            if (!isRewardAd && splashSetting.isAdCanSkipable) {
                tvSkipAd?.setOnClickListener {
                    cancelCountdownTimer()
                    listener?.onAdSkip()
                }
            }
        } else {
            tvSkipAd?.isEnabled = !isRewardAd
        }
        // INVISIBLE rather than GONE keeps the button's space in the layout, so neighbouring views
        // don't shift.
        tvSkipAd?.visibility = if (skipBtnVisible) View.VISIBLE else View.INVISIBLE
    }

    /*
       显示VIP购买按钮
     */
    private fun displayVipWithoutAdBtn(splashSetting: SplashSetting) {
        // The VIP button appears only for a vendor ad shown to a non-member outside a reward ad;
        // any one of the three conditions hides it completely.
        if (isRewardAd || !splashSetting.isVendorAd || UserManager.getInstance().isMember) {
            tvVipWithoutAd?.visibility = View.GONE
        } else {
            tvVipWithoutAd?.visibility = View.VISIBLE
            tvVipWithoutAd?.setOnClickListener {
                cancelCountdownTimer()
                listener?.onStartVip()
            }
        }
    }

    /*
        广告时长倒计时按钮
     */
    private fun startAdCountDownTimer(splashSetting: SplashSetting) {
        if(!skipEnable) return
        if (splashSetting.adDuration > 0) {
            // adDuration is in seconds and converted to milliseconds, so 5 becomes 5000L; a
            // duration of zero or less starts no timer, so onAdTimeOver is never reported.
            timer = ButtonCountDownTimer(splashSetting.isHarukiAd, splashSetting.adDuration  * 1000L, 1, tvSkipAd, object : ButtonCountDownTimer.OnCountFinishedListener {
                override fun onCountFinished() {
                    listener?.onAdTimeOver()
                }
            })
            timer?.setShowCountDown(isRewardAd)// 是激励视频广告时，显示倒计时
            timer?.start()
        }
    }

    /**
     * Does nothing while skipEnable is false, matching startAdCountDownTimer, which creates no
     * timer in that case; otherwise cancels and drops the timer.
     */
    fun cancelCountdownTimer() {
        if(!skipEnable) return
        timer?.cancel()
        timer = null
    }

    fun setADMobStyle(){
        tvVipWithoutAd?.setBackgroundResource(R.drawable.shape_admob_splash_btn)
        (tvVipWithoutAd?.layoutParams as ViewGroup.MarginLayoutParams?)?.let {
            // Overrides the 40dp top margin set in init: 49dp with a notch, 17dp without.
            it.topMargin = DeviceUiUtils.dpToPx(if (NotchHelper.hasNotch()) 49f else 17f)
            it.rightMargin = DeviceUiUtils.dpToPx(35f)
        }
    }

    /**
     * A null setting leaves the container and buttons as they are; the countdown starts only after
     * both buttons are set up.
     */
    fun show(splashSetting: SplashSetting?) {
        splashSetting?.let {
            skipContainer?.visibility = View.VISIBLE
            displaySkipBtn(it)
            displayVipWithoutAdBtn(it)
            startAdCountDownTimer(it)
        }
    }

}
