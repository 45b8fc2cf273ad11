/*
 * Shows a full-screen splash ad and closes itself when the ad flow ends. The companion's start and
 * startReward build an intent with the splash_setting and is_reward_ad extras; startReward also
 * adds the reward code and launches for a result. onCreate reads these extras and either finishes
 * at once or sets the layout, registers itself with a SplashAdVisitor as interaction listener and
 * calls showAd. The visitor then drives the activity through callbacks. No ad, click, timeout and
 * skip all finish through startMainActivityImmediately, a shown ad records an impression, and the
 * VIP entry also opens the default route page.
 */
package com.sybevik.jianshu.ui.splash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.core.http.models.splash.SplashSetting
import com.sybevik.jianshu.ui.splash.base.BaseADSplashActivity
import com.obrovan.jshulib.ad.SplashAdVisitor
import com.obrovan.jshulib.ad.base.ISplashAd
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.wireless.tracker.EventTracker
import com.welvodor.overseas.ad.Trace

class SplashAdActivity : BaseADSplashActivity(), ISplashAd.AdInteractionListener {

    /**
     * Read from the intent; while it is true, back presses are ignored so a reward ad cannot be
     * left early.
     */
    private var isRewardAd = false
    private var mSplashAdVisitor: SplashAdVisitor? = null
    /**
     * Starts as the intent flag that decides whether an ad is shown at all, and is cleared in
     * onAdShow once an ad appears.
     */
    private var mSplashSetting = false
    private var rewardCode: String? = null

    fun getActivity(): Activity {
        return this@SplashAdActivity
    }

    override fun isOverrideDefaultTransition(): Boolean {
        return false
    }

    override fun isNeedShowSplashAd(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseADSplashActivity>.onCreate(savedInstanceState)
        Trace.d("Kestrel", "【SplashAdActivity】 [onCreate] ")
        isRewardAd = intent.getBooleanExtra("is_reward_ad", false)
        rewardCode = intent.getStringExtra("KEY_DATA")
        mSplashSetting = intent.getBooleanExtra("splash_setting", false)
        Trace.d("Kestrel", "【SplashAdActivity】 " + mSplashSetting)
        // Without the flag no layout is set and the activity finishes straight away; the listener
        // is attached before showAd so the visitor's callbacks reach this activity.
        if (!mSplashSetting) {
            Trace.d("Kestrel", "【SplashAdActivity】 [onCreate] vendorSplashAdModel is null")
            finish()
        } else {
            setContentView(R.layout.activity_splash_full_screen)
            mSplashAdVisitor = SplashAdVisitor()
            mSplashAdVisitor?.adInteractionListener = this
            mSplashAdVisitor?.showAd(this)
        }

        Trace.d("R.tam", "SplashAdActivity onCreate")
    }

    override fun onBackPressed() {
        if (isRewardAd) {
            return
        }
        super.onBackPressed()
        overridePendingTransition(0, 0)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes these key-downs, so they never reach the default Activity key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The no-ad, click, timeout and skip callbacks all call startMainActivityImmediately, so these
     * outcomes close the activity the same way.
     */
    override fun onNoAd() {
        Trace.d("Kestrel", "[onNoAd]")
        startMainActivityImmediately()
    }

    override fun onAdShow(view: View?, type: Int, splashSetting: SplashSetting?) {
        Trace.d("Kestrel", "【SplashAdActivity】 [onAdShow]")
        mSplashSetting = false
        mSplashAdVisitor?.trackAdImpressionEvent(splashSetting)
    }

    override fun onAdClicked(view: View?, type: Int, vendor: String?) {
        Trace.d("Kestrel", "【SplashAdActivity】 [onAdClicked]")
        startMainActivityImmediately()
    }

    override fun onAdTimeOver() {
        Trace.d("Kestrel", "【SplashAdActivity】 [onAdTimeOver]")
        startMainActivityImmediately()
    }

    /**
     * Applies window flags through ActivityUtils, then finishes; the zero transition arguments
     * suppress the exit animation.
     */
    override fun startMainActivityImmediately() {
        ActivityUtils.setWindowFlagsOverride(this)
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Unlike the other ways out, this finishes without the window-flag step or the animation
     * override.
     */
    override fun onCloseAd() {
        super.onCloseAd()
        finish()
    }

    override fun onAdSkip() {
        Trace.d("Kestrel", "【SplashAdActivity】 [onAdSkip]")
        startMainActivityImmediately()
    }

    override fun onStartVip() {
        // Finishing is requested first, but the default route page is still opened from this
        // activity before it goes away.
        startMainActivityImmediately()
        UrlRouter.openDefaultPage(this)
        EventTracker.newAnalysisParams("click_splash_remove_ad").track()
    }

    companion object {

        private fun getIntent(activity: Activity, splashSetting: Boolean, isRewardAd: Boolean): Intent {
            val intent = Intent(activity, SplashAdActivity::class.java)
            intent.putExtra("splash_setting", splashSetting)
            intent.putExtra("is_reward_ad", isRewardAd)
            return intent
        }

        fun start(activity: Activity, splashSetting: Boolean) {
            Trace.d("activi =$activity")
            activity.startActivity(getIntent(activity, splashSetting, false))
            activity.overridePendingTransition(0, 0)
        }

        fun startReward(activity: Activity, splashSetting: SplashSetting?, rewardCode: String?) {
            // With a null setting nothing is launched, so the caller gets no result for request
            // code 5002.
            if (splashSetting == null) {
                return
            }
            val intent = getIntent(activity, true, true)
            // The reward code extra is added only when non-null; otherwise onCreate reads a null
            // rewardCode, as it also does for activities launched through start().
            if (rewardCode != null) {
                intent.putExtra("KEY_DATA", rewardCode)
            }
            activity.startActivityForResult(intent, 5002)
            activity.overridePendingTransition(0, 0)
        }
    }
}
