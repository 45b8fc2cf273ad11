/*
 * Shows a splash ad from a SplashSetting over the activity's splash layout and reports what
 * happens to it. The constructor adds an image view to the layout's image container. showAd then
 * either sets up the skip view, image, bottom logo and title, or reports onNoAd. After that the
 * root view takes every touch and writes coordinates into one shared map. A release fires
 * onAdClicked at once, and onAdClick later through a Handler message.
 */
package com.obrovan.jshulib.ad.view

import android.app.Activity
import android.os.Handler
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybevik.jianshu.core.http.models.splash.SplashSetting
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obrovan.jshulib.R
import com.obrovan.jshulib.ad.base.ISplashAd
import com.obrovan.jshulib.ad.util.VendorAdUtils
import java.util.LinkedHashMap

/**
 * @描述 : 显示开屏广告
 */
class ApiVendorSplashView(
        val activity: Activity, private val isRewardAd: Boolean,
        val splashSetting: SplashSetting?) : View.OnTouchListener {

    /**
     * Looked up once in init. If the activity has no splash_root_layout this is null, and the
     * null-checked calls below then do nothing to the screen.
     */
    private var rootView: View? = null
    private lateinit var ivAdImage: ImageView
    private var splashSkipView: SplashSkipView? = null
    private var rlDetailLayout: RelativeLayout? = null
    private var tvDetail: TextView? = null
    var adInteractionListener: ISplashAd.AdInteractionListener? = null
    /**
     * Shared across touches: each DOWN or UP overwrites its own keys, and this same map instance
     * goes to onAdClick, so a later touch changes what an earlier receiver holds.
     */
    private var clickLocation: MutableMap<String, Int> = LinkedHashMap()

    /**
     * Bound to the looper of the thread that builds the view, so posting WHAT_CLICK_AD from
     * onTouch delays onAdClick until after the touch has been handled and onAdClicked has run.
     */
    private val mHandler = Handler { msg ->
        if (msg.what == WHAT_CLICK_AD && onAdClickListener != null) {
            onAdClickListener!!.onAdClick(clickLocation)
        }
        true
    }

    interface OnAdClickListener {
        fun onAdClick(clickLocation: Map<String, Int>)
    }

    var onAdClickListener: OnAdClickListener? = null

    init {
        rootView = activity.findViewById<View>(R.id.splash_root_layout)
        // Built in code rather than taken from the layout, filling the container; CENTER_CROP
        // fills the box and crops whatever overflows.
        ivAdImage = ImageView(activity)
        ivAdImage.scaleType = ImageView.ScaleType.CENTER_CROP
        val flSplashImageContainer = rootView?.findViewById<FrameLayout>(R.id.fl_splash_image_container)
        flSplashImageContainer?.addView(ivAdImage, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT))
    }

    private fun displayAdImage(splashSetting: SplashSetting) {
        // Animated ads load gifImageUrl and cache the source data; static ads load
        // splashAdImageUrl at top priority and cache the decoded resource.
        if (splashSetting.isGifImage) {
            Glide
                    .with(activity)
                    .asGif()
                    .load(splashSetting.gifImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(ivAdImage)
        } else {
            Glide
                    .with(activity)
                    .load(splashSetting.splashAdImageUrl)
                    .priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(0)
                    .error(0)
                    .into(ivAdImage)
        }
    }

    private fun showVendorAd(splashSetting: SplashSetting) {
        rlDetailLayout = rootView?.findViewById(R.id.view_detail_layout)
        tvDetail = rootView?.findViewById(R.id.tv_view_detail)
        rootView?.setOnTouchListener(this)

        // The skip view is kept so that a click can cancel its countdown.
        splashSkipView = SplashSkipView(activity, isRewardAd, adInteractionListener)
        splashSkipView?.show(splashSetting)
        displayAdImage(splashSetting)
        VendorAdUtils.handleSplashBottomLogo(activity, isRewardAd)

        // With a null or empty title the detail bar keeps whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(splashSetting.title)) {
            rlDetailLayout?.visibility = View.VISIBLE
            tvDetail?.text = splashSetting.title
        }
    }

    /**
     * Always returns true, so the root consumes every event and nothing beneath it gets the touch.
     * Coordinates are truncated, e.g. a DOWN at x = 120.7 stores 120; a null view stores width and
     * height 0.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        //点击穿透
        if (event?.action == MotionEvent.ACTION_DOWN) {
            clickLocation["__DOWN_X__"] = event.x.toInt()
            clickLocation["__DOWN_Y__"] = event.y.toInt()
        } else if (event?.action == MotionEvent.ACTION_UP) {
            clickLocation["__UP_X__"] = event.x.toInt()
            clickLocation["__UP_Y__"] = event.y.toInt()
            clickLocation["__WIDTH__"] = v?.width ?: 0
            clickLocation["__HEIGHT__"] = v?.height ?: 0
            splashSkipView?.cancelCountdownTimer()
            adInteractionListener?.onAdClicked(rootView, 0, null)
            mHandler.sendEmptyMessage(WHAT_CLICK_AD)
        }
        return true
    }

    fun showAd() {
        // Views are set up before onAdShow, so the listener receives a populated root.
        if (splashSetting != null) {
            showVendorAd(splashSetting!!)
            adInteractionListener?.onAdShow(rootView, 0, splashSetting!!)
        } else {
            adInteractionListener?.onNoAd()
        }
    }

    companion object {
        const val WHAT_CLICK_AD = 6001

        /**
         * Listeners must be set before showAd, because showVendorAd hands adInteractionListener to
         * the skip view at that point.
         */
        fun show(activity: Activity, splashSetting: SplashSetting?, onAdClickListener: OnAdClickListener?, isReward: Boolean, listener: ISplashAd.AdInteractionListener?) {
            ApiVendorSplashView(activity, isReward, splashSetting)
                    .apply {
                        this.onAdClickListener = onAdClickListener
                        this.adInteractionListener = listener
                    }
                    .showAd()
        }
    }

}
