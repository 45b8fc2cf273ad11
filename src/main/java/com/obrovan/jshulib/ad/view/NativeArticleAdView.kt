/*
 * Renders one native ad as an article-feed card and routes its clicks and exposure to a caller's
 * listener. bindData is the entry point: it casts the entity to a CachedNativeAd, then fills the
 * title, description, cover image and action-button text. It then hands off to handleClickEvent,
 * which sizes the media area and hides every media slot. handleClickEvent also registers the ad's
 * click and exposure callback, then takes a GDT, Lenovo or generic path that shows either the
 * video or the cover slot and binds the views through that ad's own bind call. The inflated layout
 * must already contain the ids looked up here.
 */
package com.obrovan.jshulib.ad.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.LinearLayoutCompat
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.http.models.ad.IADEntity
import com.obrovan.jshulib.R
import com.obrovan.jshulib.ad.listener.OnNativeItemActionListener
import com.lenovo.sdk.ads.nativ.LXNativeRenderData
import com.welvodor.overseas.ad.cache.CachedAd
import com.welvodor.overseas.ad.cache.CachedNativeAd
import com.welvodor.overseas.ad.callback.INativeAdClickListener
import com.welvodor.overseas.ad.impl.lxad.LenovoNativeAd
import com.welvodor.overseas.ad.util.Tools
import com.welvodor.overseas.adView.AdDeveloperInfoView
import com.welvodor.overseas.adView.AdDeveloperPrivacyView
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.widget.NativeAdContainer
import jianshu.foundation.util.ScreenUtils
import jianshu.foundation.util.TraceLog
import java.lang.ref.WeakReference

@Keep
class NativeArticleAdView : NativeAdContainer {
    /**
     * Each constructor only forwards to NativeAdContainer, so the card can be built in code or
     * inflated from XML with attributes and a style.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Portrait ratio for resizeVerticalView: width = 0.5625 × height, which is 9:16.
     */
    val IMG_RATIO_VERTICAL_LUCKY_PRIZE = 0.5625f

    /**
     * Landscape ratio for resizeView: height = 0.5625 × width, which is 16:9.
     */
    val IMG_RATIO = 0.5625f

    /**
     * Called only from the end of bindData, so the texts and cover image are already set when it
     * picks which media slot to show.
     */
    @SuppressLint("ResourceType")
    @Keep
    private fun handleClickEvent(
        nativeAd: CachedNativeAd,
        listener: OnNativeItemActionListener?
    ) {
        // The close tap passes the same ad to onClose; with a null listener the tap does nothing.
        findViewById<ImageView>(R.id.nativeAdClose).setOnClickListener { listener?.onClose(nativeAd) }
        findViewById<ImageView>(R.id.mLogoView).setImageResource(nativeAd.advertiserLogo)
        // Developer and privacy rows are shown only when mApkInfo exists; otherwise they keep
        // their layout visibility. The privacy view gets the host as an Activity, so context must
        // be one.
        if (nativeAd.mApkInfo != null) {
            findViewById<AdDeveloperInfoView>(R.id.mAdAuthorView).visibility = View.VISIBLE
            findViewById<AdDeveloperPrivacyView>(R.id.mAdPrivacyView).visibility = View.VISIBLE
            findViewById<View>(R.id.mLineView).visibility = View.VISIBLE
            findViewById<AdDeveloperInfoView>(R.id.mAdAuthorView).setNameColor(R.color.color_999)
            findViewById<AdDeveloperPrivacyView>(R.id.mAdPrivacyView).setThemeColor(R.color.color_999)
            findViewById<AdDeveloperInfoView>(R.id.mAdAuthorView).setData(nativeAd.mApkInfo)
            findViewById<AdDeveloperPrivacyView>(R.id.mAdPrivacyView).bindData(WeakReference(context as Activity), nativeAd.mApkInfo)
            findViewById<AdDeveloperPrivacyView>(R.id.mAdPrivacyView).setTextSize(10)
            findViewById<AdDeveloperInfoView>(R.id.mAdAuthorView).setTextSize(10)
        }
        // Stored as a tag under id_common_click_btn_list and also handed to the GDT bind call; it
        // includes this container itself.
        var clickList: MutableList<View?> = ArrayList()
        clickList.add(this)
        clickList.add(findViewById<ImageView>(R.id.mCoverView))
        clickList.add(findViewById<TextView>(R.id.actionBtn))
        clickList.add(findViewById<TextView>(R.id.nativeAdTitle))
        clickList.add(findViewById<TextView>(R.id.nativeAdDec))
        setTag(R.id.id_common_click_btn_list, clickList)
        // 图片高宽
        val width: Int = ScreenUtils.getScreenWidth() - DeviceUiUtils.dpToPx(15F) * 2
        // Example: a 1080 px screen at density 3 gives width 1080 − 45 × 2 = 990 and height 990 ×
        // 9 / 16 = 556 after integer division.
        val height: Int = width * 9 / 16
        val containerLayoutLayoutParams: ViewGroup.LayoutParams = LinearLayoutCompat.LayoutParams(
            width,
            height
        )
        // The safe call skips sizing when mContainerLayout is absent.
        findViewById<RelativeLayout>(R.id.mContainerLayout)?.layoutParams = containerLayoutLayoutParams

        // All three media slots are hidden first so each branch below turns on just one, and a
        // reused card does not keep the previous ad's slot.
        findViewById<FrameLayout>(R.id.mVideoContainer).visibility = View.GONE
        findViewById<ImageView>(R.id.mCoverView).visibility = View.GONE
        findViewById<MediaView>(R.id.mGdtMediaView).visibility = View.GONE

        // Registered before any bind call so the bound SDK views report through this callback.
        nativeAd.setClickListener(object : INativeAdClickListener {
            override fun onClick(cachedAd: CachedNativeAd?) {
                TraceLog.traceDefault("点击了广告 listener $listener it:  $cachedAd")
                if (cachedAd != null) {
                    // A click is forwarded 500 ms later through this view's message queue; a null
                    // ad is ignored.
                    postDelayed(
                        object : Runnable {
                            override fun run() {
                                listener?.onClick(cachedAd)
                            }
                        }, 500
                    )
                }
            }

            // Exposure is forwarded at once, but only for a non-null ad; the log line runs either
            // way.
            override fun onExposure(cachedAd: CachedNativeAd?) {
                if (cachedAd != null) {
                    listener?.onAdExpose(cachedAd)
                }
                TraceLog.traceDefault("广告曝光了  listener $listener it:  $cachedAd")
            }

        })

        // GDT path: the MediaView is used for horizontal or vertical video, and the cover is used
        // otherwise. Both cases bind with this container and clickList.
        if (nativeAd.isGDTNativeAd()) {
            if (nativeAd.isNativeVideoAd() || nativeAd.isNativeVerticalVideoAd()) {
                findViewById<MediaView>(R.id.mGdtMediaView).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.mCoverView).visibility = View.VISIBLE
            }
            nativeAd.bindViewWithGDT(
                context as Activity, this,
                findViewById<MediaView>(R.id.mGdtMediaView), clickList, null, nativeAd.adPosItem.adPos
            )
        } else if (nativeAd.isLenovoAd()) {
            // The video view is requested before the type check; it is shown only when the ad is
            // video and the view is non-null.
            var videoView: View? = nativeAd.getVideoView(context)
            if (nativeAd.isNativeVideoAd() && videoView != null) {
                findViewById<FrameLayout>(R.id.mVideoContainer).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.mVideoContainer).removeAllViews()
                findViewById<ImageView>(R.id.mCoverView)?.visibility = View.GONE
                // A View can have only one parent, so it is detached first; otherwise addView
                // would throw IllegalStateException.
                if (videoView?.parent != null) {
                    (videoView?.parent as ViewGroup).removeView(videoView)
                }
                findViewById<FrameLayout>(R.id.mVideoContainer).addView(videoView)
            } else {
                // For a non-video ad, any returned video view is hidden and the cover is shown
                // instead.
                videoView?.visibility = View.GONE
                findViewById<ImageView>(R.id.mCoverView)?.visibility = View.VISIBLE
            }


            // A separate click list for the Lenovo binding: the video view if present, then
            // adRootView rather than this container, then the cover and the text views.
            val clickView: MutableList<View?> = ArrayList()
            if (videoView != null) {
                clickView.add(videoView)
            }

            clickView.add(findViewById<FrameLayout>(R.id.adRootView))
            clickView.add(findViewById<ImageView>(R.id.mCoverView))
            clickView.add(findViewById<TextView>(R.id.actionBtn))
            clickView.add(findViewById<TextView>(R.id.nativeAdTitle))
            clickView.add(findViewById<TextView>(R.id.nativeAdDec))

            val lxNativeData: LXNativeRenderData? =
                (nativeAd as LenovoNativeAd).getLxNativeData()

            // Zero-size layout params are handed to bindAdToView.
            val adInteractionParams: FrameLayout.LayoutParams =
                FrameLayout.LayoutParams(0, 0)
            // Without render data, no view binding happens here and only bindViewWithLenovo below
            // runs.
            if (lxNativeData != null) {
                val bindAdToView: View =
                    lxNativeData.bindAdToView(findViewById<FrameLayout>(R.id.adRootView), clickView, adInteractionParams)
                TraceLog.traceDefault("bindAdToView.getParent() ：" + bindAdToView.getParent())
                TraceLog.traceDefault("bindAdToView ：" + bindAdToView)
                // the SDK may hand back a wrapper view; make it the only child of this container
                if (bindAdToView.getParent() != this) {
                    // This drops the inflated children, so later findViewById calls only search
                    // inside the returned view. The old parent is emptied of all its children, not
                    // just this view.
                    this.removeAllViews()
                    if (bindAdToView.getParent() != null) {
                        (bindAdToView.getParent() as ViewGroup).removeAllViews()
                    }
                    this.addView(bindAdToView)
                }
            }



            // Runs whether or not render data was found.
            nativeAd.bindViewWithLenovo(
                context as Activity,
                nativeAd.adPosItem.adPos
            )
        } else {
            // Generic path: the ad is bound to this container first, then the media slot is
            // chosen.
            nativeAd.bindView(
                context as Activity,
                this, nativeAd.adPosItem.adPos
            )
            if (nativeAd.isNativeVideoAd() || nativeAd.isNativeVerticalVideoAd()) {
                TraceLog.traceDefault("视频类广告")
                findViewById<FrameLayout>(R.id.mVideoContainer).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.mVideoContainer).removeAllViews()
                // The blurred background source is mContentImg when it is non-empty, else
                // mIconUrl. For example, an empty content image falls back to the icon.
                var iconImageUrl: String? = if (!TextUtils.isEmpty(nativeAd.mContentImg)) {
                    nativeAd.mContentImg
                } else {
                    nativeAd.mIconUrl
                }
                TraceLog.traceDefault("iconImageUrl:" + iconImageUrl)
                ImageLoader.setBlurredBackground(iconImageUrl, findViewById<FrameLayout>(R.id.mVideoContainer))
                if (findViewById<FrameLayout>(R.id.mVideoContainer).visibility == View.VISIBLE) {
                    val videoView: View? = nativeAd.getVideoView(context)
                    TraceLog.traceDefault("视频类广告 ：" + videoView)
                    if (videoView != null) {
                        if (videoView?.parent != null) {
                            (videoView?.parent as ViewGroup).removeView(videoView)
                        }
                        findViewById<FrameLayout>(R.id.mVideoContainer).addView(videoView)
                        // Only isFlAd video is resized. Vertical video gets 200 dp height with
                        // width at 0.5625 of that; other video gets the full-width 16:9 size.
                        if (nativeAd.isFlAd) {
                            if (nativeAd.isNativeVerticalVideoAd) {
                                resizeVerticalView(videoView, 200)
                            } else {
                                resizeView(videoView)
                            }
                        }

                        // Adding to the FrameLayout leaves the child with
                        // FrameLayout.LayoutParams, so the cast holds. CENTER gravity keeps the
                        // video in the middle over the blurred background.
                        val adInteractionParams: FrameLayout.LayoutParams =
                            videoView.layoutParams as FrameLayout.LayoutParams
                        adInteractionParams.gravity = Gravity.CENTER
                        videoView.layoutParams = adInteractionParams
                    }
                }
                TraceLog.traceDefault("视频类广告")
                findViewById<ImageView>(R.id.mCoverView)?.visibility = View.GONE
            } else {
                // Image ad: the cover is shown and the video container hidden; the GDT MediaView
                // stays hidden from the earlier reset.
                TraceLog.traceDefault("图片类广告 ：" + nativeAd.mContentImg)
                findViewById<ImageView>(R.id.mCoverView)?.visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.mVideoContainer)?.visibility = View.GONE
            }
        }
    }

    fun getTitleView(): View {
        return findViewById<TextView>(R.id.nativeAdTitle)
    }

    /**
     * Clears both click and touch listeners on every view given; an empty list does nothing.
     */
    fun setClickNull(clickView: MutableList<View>) {
        for (view in clickView) {
            view.setOnClickListener(null)
            view.setOnTouchListener(null)
        }
    }

    private fun resizeVerticalView(imageView: View, imgHeights: Int) {
        // Example: 200 dp at density 3 is 600 px tall, so the width is 0.5625 × 600 = 337 px after
        // truncation.
        val imgHeight = Tools.dipToPixel(imgHeights.toFloat())
        imageView.layoutParams.width = (IMG_RATIO_VERTICAL_LUCKY_PRIZE * imgHeight).toInt()
        imageView.layoutParams.height = imgHeight
    }

    private fun resizeView(imageView: View) {
        // Screen width minus 30 dp matches the container width in handleClickEvent (two 15 dp
        // margins). Example: 1080 − 90 = 990 px wide, 556 px tall.
        val screenPx = Tools.getScreenWidth() - Tools.dipToPixel(30f)
        imageView.layoutParams.width = screenPx
        imageView.layoutParams.height = (IMG_RATIO * screenPx).toInt()
    }

    @SuppressLint("SetTextI18n")
    @Keep
    fun bindData(entity: IADEntity?, listener: OnNativeItemActionListener) {
        TraceLog.traceDefault("绑定数据 ")
        if (entity != null) {
            val adInfo = entity as CachedAd
            val nativeAd: CachedNativeAd = adInfo as CachedNativeAd

            findViewById<TextView>(R.id.nativeAdTitle)?.run {
                // Hidden when the title is null or empty; the text is assigned either way.
                visibility = if (TextUtils.isEmpty(nativeAd.title)) View.GONE else View.VISIBLE
                text = nativeAd.title
            }

            findViewById<TextView>(R.id.nativeAdDec)?.run {
                visibility = if (!TextUtils.isEmpty(nativeAd.mDesc)) View.VISIBLE else View.GONE
                text = nativeAd.mDesc
            }


            // The cover is sized by the ad's orientation, then loaded with 8 dp rounded corners
            // and a gray300 placeholder.
            findViewById<ImageView>(R.id.mCoverView)?.let {
                if (nativeAd.isVerticalAd()) {
                    resizeVerticalView(it, 200)
                } else {
                    resizeView(it)
                }
                ImageLoader.loadRoundedCornerImageWithPlaceholder(
                    context,
                    nativeAd.mContentImg,
                    DeviceUiUtils.dpToPx(8f),
                    R.color.gray300,
                    it
                )
            }
            // App ads show mBtnDesc, falling back to a fixed download label when it is empty;
            // every other ad gets a fixed details label.
            if (nativeAd.isAppAd()) {
                findViewById<TextView>(R.id.actionBtn)?.text = if (TextUtils.isEmpty(nativeAd.mBtnDesc)) {
                    "立即下载"
                } else {
                    nativeAd.mBtnDesc
                }
            } else {
                findViewById<TextView>(R.id.actionBtn)?.text = "查看详情"
            }
            // Runs last, so the click list and media choice see views that are already filled.
            handleClickEvent(nativeAd, listener)
        }
    }
}
