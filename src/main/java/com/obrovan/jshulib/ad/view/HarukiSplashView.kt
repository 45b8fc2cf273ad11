/*
 * Shows a splash ad in one of two layouts, chosen by adDisplayStyle in the SplashSetting, and
 * reports what happens to it. Style 0 draws full screen into the layout's own iv_splash view.
 * Style 1 adds a new image view to the image container and also shows the bottom logo and an
 * optional title. Both styles set up the skip view, load the image and make the root consume all
 * touches. A release reports onAdClicked, then onAdClick through a Handler message.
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
import jianshu.foundation.util.LogUtil

/**
 * @描述 : 显示开屏广告
 */
class HarukiSplashView(
        val activity: Activity, private val isRewardAd: Boolean,
        val splashSetting: SplashSetting?) : View.OnTouchListener {

    private var rootView: View? = null
    /**
     * Assigned only by the style 0 or style 1 path, and that must happen before the image loads,
     * since reading it unassigned throws.
     */
    private lateinit var ivAdImage: ImageView
    private var splashSkipView: SplashSkipView? = null
    private var rlDetailLayout: RelativeLayout? = null
    private var tvDetail: TextView? = null
    var adInteractionListener: ISplashAd.AdInteractionListener? = null
    /**
     * Runs on the looper of the thread that builds the view, so onAdClick is called after onTouch
     * returns; no click position is passed.
     */
    private val mHandler = Handler { msg ->
        if (msg.what == WHAT_CLICK_AD && onAdClickListener != null) {
            onAdClickListener!!.onAdClick()
        }
        true
    }

    interface OnAdClickListener {
        fun onAdClick()
    }

    var onAdClickListener: OnAdClickListener? = null

    init {
        // Only the root is found here; which image view is used depends on adDisplayStyle and is
        // decided in showAd.
        rootView = activity.findViewById<View>(R.id.splash_root_layout)
    }

    private fun displayAdImage(splashSetting: SplashSetting) {
        // 1: 部分屏幕展示，需要自行创建图片控件
        if (splashSetting.adDisplayStyle == 1) {
            ivAdImage = ImageView(activity)
            ivAdImage.scaleType = ImageView.ScaleType.CENTER_CROP
            val flSplashImageContainer = rootView?.findViewById<FrameLayout>(R.id.fl_splash_image_container)
            flSplashImageContainer?.addView(ivAdImage, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT))
        }
        // GIF ads cache the source data; static ads load at top priority and cache the decoded
        // resource.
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
        // Logs splashAdImageUrl even when the GIF URL was the one loaded.
        LogUtil.logInfo("SplashAdVisitor", "haruki imageUrl:" + splashSetting.splashAdImageUrl)
    }

    private fun displaySkipView(splashSetting: SplashSetting) {
        splashSkipView = SplashSkipView(activity, isRewardAd, adInteractionListener)
        splashSkipView?.show(splashSetting)
    }

    //展示全屏Haruki广告
    private fun showHarukiFullScreenAd(splashSetting: SplashSetting) {
        // Needs the root layout to hold an ImageView with id iv_splash. Full screen mode shows no
        // bottom logo or title bar.
        ivAdImage = rootView?.findViewById<View>(R.id.iv_splash) as ImageView
        rootView?.setOnTouchListener(this)
        displaySkipView(splashSetting)
        // ivAdImage is already set above, so displayAdImage creates no view and draws into the
        // layout's own.
        displayAdImage(splashSetting)
    }

    //展示部分屏幕Haruki广告
    private fun showPartScreenAd(splashSetting: SplashSetting) {
        rlDetailLayout = rootView?.findViewById(R.id.view_detail_layout)
        tvDetail = rootView?.findViewById(R.id.tv_view_detail)
        rootView?.setOnTouchListener(this)
        displaySkipView(splashSetting)
        displayAdImage(splashSetting)
        VendorAdUtils.handleSplashBottomLogo(activity, isRewardAd)
        // A null or empty title leaves the detail bar as the layout has it.
        if (!TextUtils.isEmpty(splashSetting.title)) {
            rlDetailLayout?.visibility = View.VISIBLE
            tvDetail?.text = splashSetting.title
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        //点击穿透
        if (event?.action == MotionEvent.ACTION_UP) {
            splashSkipView?.cancelCountdownTimer()
            adInteractionListener?.onAdClicked(rootView, 0, null)
            mHandler.sendEmptyMessage(WHAT_CLICK_AD)
        }
        return true
    }

    //根据展现样式展示Haruki广告
    fun showAd() {
        if (splashSetting != null) {
            // 0 means full screen and 1 means partial. Any other value sets up no views, but
            // onAdShow is still reported for every non-null setting.
            when (splashSetting!!.adDisplayStyle) {
                0 -> showHarukiFullScreenAd(splashSetting!!)
                1 -> showPartScreenAd(splashSetting!!)
                else -> {
                }
            }

            adInteractionListener?.onAdShow(rootView, 0, splashSetting!!)
        } else {
            adInteractionListener?.onNoAd()
        }
    }

    companion object {
        const val WHAT_CLICK_AD = 6001
        fun show(activity: Activity, splashSetting: SplashSetting?, onAdClickListener: OnAdClickListener?,
                 isReward: Boolean, listener: ISplashAd.AdInteractionListener?) {

            // Listeners are assigned before showAd because displaySkipView reads
            // adInteractionListener when it builds the skip view.
            HarukiSplashView(activity, isReward, splashSetting)
                    .apply {
                        this.onAdClickListener = onAdClickListener
                        this.adInteractionListener = listener
                    }
                    .showAd()
        }
    }

}
