/*
 * Renders one cached native feed ad into this container and forwards its click, exposure and close
 * events to an OnNativeItemActionListener. bindData is the entry point: it fills the icon, name,
 * title, description, cover image and action button text from a CachedNativeAd, then calls
 * handleClickEvent. handleClickEvent sets up the close button, the logo and the developer info,
 * and hides every media view. It then takes one of three branches, chosen by isGDTNativeAd,
 * isLenovoAd or neither, to bind the ad's own view and show either the cover image or a video. The
 * resize helpers size media views from the fixed IMG_HEIGHT.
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
import com.welvodor.overseas.ad.cache.CachedAd
import com.welvodor.overseas.ad.cache.CachedNativeAd
import com.welvodor.overseas.ad.callback.INativeAdClickListener
import com.welvodor.overseas.ad.impl.lxad.LenovoNativeAd
import com.welvodor.overseas.ad.util.Tools
import com.welvodor.overseas.adView.AdDeveloperInfoView
import com.welvodor.overseas.adView.AdDeveloperPrivacyView
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import java.lang.ref.WeakReference
import java.util.ArrayList

import jianshu.foundation.util.TraceLog
import jianshu.foundation.util.ScreenUtils

/**
 * 原生信息流广告视图
 */
@Keep
class NativeFollowAdView : NativeAdContainer {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 0.5625 equals 9/16, the width-to-height ratio used for vertical media.
     */
    val IMG_RATIO = 0.5625f
    val IMG_RATIO_VERTICAL_LUCKY_PRIZE = 0.5625f
    /**
     * This value is in dp, and each use converts it to pixels through Tools.dipToPixel.
     */
    private val IMG_HEIGHT = 120

    //点击事件回调
    @Keep
    @SuppressLint("ResourceType")
    private fun handleClickEvent(ad: CachedNativeAd, listener: OnNativeItemActionListener?) {
        // Close clicks go to the listener with this ad. They are also reported to the Sensors
        // auto-track helper for that button.
        findViewById<ImageView>(R.id.nativeAdClose).setOnClickListener {
            listener?.onClose(ad)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        //广告logo
        findViewById<ImageView>(R.id.mLogoView).apply {
            setImageResource(ad.getAdvertiserLogo())
        }
        // Developer and privacy rows are only shown and filled when the ad has apk info. Without
        // it their visibility is left as it was.
        if (ad.mApkInfo != null) {
            findViewById<AdDeveloperInfoView>(R.id.mAdAuthorView).visibility = View.VISIBLE
            findViewById<AdDeveloperPrivacyView>(R.id.mAdPrivacyView).visibility = View.VISIBLE
            findViewById<View>(R.id.mLineView).visibility = View.VISIBLE
            findViewById<AdDeveloperInfoView>(R.id.mAdAuthorView).setNameColor(R.color.color_999)
            findViewById<AdDeveloperPrivacyView>(R.id.mAdPrivacyView)
                .setThemeColor(R.color.color_999)
            findViewById<AdDeveloperInfoView>(R.id.mAdAuthorView).setData(ad.mApkInfo)
            // The privacy view gets a weak reference to the host Activity. The cast requires this
            // view's context to be an Activity.
            findViewById<AdDeveloperPrivacyView>(R.id.mAdPrivacyView).bindData(
                WeakReference<Activity>(context as Activity),
                ad.mApkInfo
            )
            findViewById<AdDeveloperPrivacyView>(R.id.mAdPrivacyView).setTextSize(10)
            findViewById<AdDeveloperInfoView>(R.id.mAdAuthorView).setTextSize(10)
        }
        //需要处理点击事件的View集合
        val clickView = mutableListOf<View>().apply {
            add(this@NativeFollowAdView)
            add(findViewById<ImageView>(R.id.mCoverView))
            add(findViewById<TextView>(R.id.actionBtn))
            add(findViewById<TextView>(R.id.nativeAdTitle))
            add(findViewById<TextView>(R.id.nativeAdDec))
        }

        // Stores the click list on this view under the id_common_click_btn_list tag key.
        // setClickNull accepts such a list to clear the listeners on it.
        setTag(R.id.id_common_click_btn_list, clickView)

        // Screen width minus 15 dp on each side. For example, 1080 px with a dpToPx(15) of 45
        // gives 990.
        val imgWidth = ScreenUtils.getScreenWidth() - DeviceUiUtils.dpToPx(15f) * 2
        val imgHeight = (imgWidth * 9) / 16
        findViewById<RelativeLayout?>(R.id.mContainerLayout)?.apply {
            // The container height is the fixed IMG_HEIGHT in pixels, not the 9:16 height just
            // computed.
            layoutParams = LinearLayoutCompat.LayoutParams(imgWidth, Tools.dipToPixel(IMG_HEIGHT.toFloat()))
        }

        // The video container, the cover and the GDT media view all start hidden, so each branch
        // below makes visible only the one it needs.
        findViewById<FrameLayout>(R.id.mVideoContainer).visibility = View.GONE
        findViewById<ImageView>(R.id.mCoverView).visibility = View.GONE
        findViewById<MediaView>(R.id.mGdtMediaView).visibility = View.GONE

        ad.setClickListener(object : INativeAdClickListener {
            // Null ads are dropped. Otherwise the click reaches the listener after a 500 ms delay
            // posted through this view.
            override fun onClick(nativeAd: CachedNativeAd?) {
                TraceLog.traceDefault("点击了广告 listener $listener it:  $nativeAd")
                if (nativeAd != null) {
                    postDelayed({
                        listener?.onClick(nativeAd)
                    }, 500)
                }
            }

            // Exposure is forwarded at once, with no delay, and only for a non-null ad.
            override fun onExposure(nativeAd: CachedNativeAd?) {
                if (nativeAd != null) {
                    listener?.onAdExpose(nativeAd)
                }
                TraceLog.traceDefault("广告曝光了  listener $listener it:  $nativeAd")
            }
        })

        if (ad.isGDTNativeAd()) {
            // Image ads show the cover, while horizontal or vertical video ads show the GDT
            // MediaView. bindViewWithGDT then receives this container and the click list.
            if (!ad.isNativeVideoAd() && !ad.isNativeVerticalVideoAd()) {
                findViewById<ImageView>(R.id.mCoverView).visibility = View.VISIBLE
            } else {
                findViewById<MediaView>(R.id.mGdtMediaView).visibility = View.VISIBLE
            }
            //绑定优量汇的view和数据
            ad.bindViewWithGDT(
                context as Activity,
                this,
                findViewById<MediaView>(R.id.mGdtMediaView),
                clickView,
                null,
                ad.adPosItem.getAdPos()
            )
        } else if (ad.isLenovoAd()) {
            val videoView = ad.getVideoView(context)
            // A video is only embedded when the ad is a native video and getVideoView returned a
            // view. Otherwise any video view is hidden and the cover shown.
            if (ad.isNativeVideoAd() && videoView != null) {
                findViewById<FrameLayout>(R.id.mVideoContainer).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.mVideoContainer).removeAllViews()
                findViewById<ImageView>(R.id.mCoverView)?.visibility = View.GONE
                // A View can have only one parent, so addView would throw if the video were still
                // attached elsewhere. It is detached first.
                if (videoView.getParent() != null) {
                    val parent: ViewGroup = videoView.getParent() as ViewGroup
                    parent.removeView(videoView)
                }
                findViewById<FrameLayout>(R.id.mVideoContainer).addView(videoView)
            } else {
                videoView?.visibility = View.GONE
                findViewById<ImageView>(R.id.mCoverView)?.visibility = View.VISIBLE
            }
            // The Lenovo click targets are the video view when present, adRootView and the text
            // and cover views.
            val clickViews: MutableList<View> = ArrayList<View>()
            if (videoView != null) {
                clickViews.add(videoView)
            }
            clickViews.add(findViewById<FrameLayout>(R.id.adRootView))
            clickViews.add(findViewById<ImageView>(R.id.mCoverView))
            clickViews.add(findViewById<TextView>(R.id.actionBtn))
            clickViews.add(findViewById<TextView>(R.id.nativeAdTitle))
            clickViews.add(findViewById<TextView>(R.id.nativeAdDec))

            // Zero-size layout params are handed to bindAdToView.
            val layoutParams = FrameLayout.LayoutParams(0, 0)

            val mLXNativeData = (ad as LenovoNativeAd).lxNativeData
            if (mLXNativeData != null) {
                //绑定view
                val view: View = mLXNativeData.bindAdToView(findViewById<FrameLayout>(R.id.adRootView), clickViews, layoutParams)
                // If the view returned by bindAdToView is not already a child of this container,
                // every current child is removed. The returned view's old parent is emptied, and
                // then the view is added here.
                if (view.parent != this) {
                    removeAllViews()
                    if (view.parent != null) {
                        (view.parent as ViewGroup).removeAllViews()
                    }
                    addView(view)
                }
            }
            //绑定数据
            ad.bindViewWithLenovo(
                context as Activity,
                ad.adPosItem.getAdPos()
            )
        } else {
            //绑定view
            ad.bindView(context as Activity, this, ad.adPosItem.getAdPos())
            // In the fallback branch bindView runs first, and then image ads show the cover while
            // video ads get the video container.
            if (!ad.isNativeVideoAd() && !ad.isNativeVerticalVideoAd()) {
                findViewById<ImageView>(R.id.mCoverView)?.visibility = View.VISIBLE
                TraceLog.traceDefault("图片类广告 ：${ad.mContentImg}")
                findViewById<FrameLayout?>(R.id.mVideoContainer)?.visibility = View.GONE
            } else {
                TraceLog.traceDefault("视频类广告")
                findViewById<FrameLayout>(R.id.mVideoContainer).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.mVideoContainer).removeAllViews()

                // The blurred background comes from the content image, or from the icon URL when
                // the content image is empty.
                val iconImageUrl = if (!TextUtils.isEmpty(ad.mContentImg)) {
                    ad.mContentImg
                } else {
                    ad.mIconUrl
                }
                TraceLog.traceDefault("iconImageUrl:$iconImageUrl")
                ImageLoader.setBlurredBackground(iconImageUrl, findViewById<FrameLayout>(R.id.mVideoContainer))
                //显示视频广告
                if (findViewById<FrameLayout>(R.id.mVideoContainer)?.visibility == View.VISIBLE) {
                    val videoView = ad.getVideoView(context)
                    TraceLog.traceDefault("视频类广告 ：$videoView")
                    if (videoView != null) {
                        if (videoView.parent != null) {
                            (videoView.parent as ViewGroup).removeView(videoView)
                        }
                        findViewById<FrameLayout>(R.id.mVideoContainer).addView(videoView)
                        // Only isFlAd ads are resized. Vertical videos get the fixed IMG_HEIGHT
                        // with 9:16 width, and others get the full-width size.
                        if (ad.isFlAd()) {
                            if (ad.isNativeVerticalVideoAd()) {
                                resizeVerticalView(videoView, IMG_HEIGHT)
                            } else {
                                resizeView(videoView)
                            }
                        }
                        (videoView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
                        // Reassigning the layout params requests a new layout, so the centered
                        // gravity set on the params takes effect. After addView into a FrameLayout
                        // the params are FrameLayout.LayoutParams, which the cast relies on.
                        videoView.layoutParams = videoView.layoutParams
                    }
                }

                TraceLog.traceDefault("视频类广告")
                findViewById<ImageView>(R.id.mCoverView)?.visibility = View.GONE
            }
        }
    }

    /**
     * Height is imgHeights dp in pixels, and width is that height times 0.5625, truncated. A 360
     * px height gives a width of 202.
     */
    private fun resizeVerticalView(view: View, imgHeights: Int) {
        val imgHeight: Int = Tools.dipToPixel(imgHeights.toFloat())
        view.layoutParams.width = (imgHeight * IMG_RATIO_VERTICAL_LUCKY_PRIZE).toInt()
        view.layoutParams.height = imgHeight
    }

    /**
     * Width is the screen width minus 30 dp, matching a 15 dp margin per side. Height is
     * IMG_HEIGHT dp in pixels.
     */
    private fun resizeView(view: View) {
        val imgWidth: Int = Tools.getScreenWidth() - Tools.dipToPixel(30f)
        view.layoutParams.width = imgWidth
        view.layoutParams.height = Tools.dipToPixel(IMG_HEIGHT.toFloat())
    }

    @SuppressLint("SetTextI18n")
    @Keep
    fun bindData(entity: IADEntity?, listener: OnNativeItemActionListener){
        TraceLog.traceDefault("绑定数据 ")
        // A null entity binds nothing and sets no listeners. A non-null entity must be a
        // CachedNativeAd, or the casts throw.
        entity?.let { adEntity ->
            (adEntity as CachedAd).let { ad ->
                (ad as CachedNativeAd).let { ad ->
                    //广告来源icon
                    findViewById<ImageView>(R.id.nativeAdAppIcon)?.apply {
                        // The avatar uses the icon URL, or falls back to the content image when
                        // the icon URL is empty.
                        ImageLoader.loadAvatar(context, this, if(!TextUtils.isEmpty(ad.mIconUrl)) ad.mIconUrl else ad.mContentImg)
                    }

                    //广告来源名称
                    findViewById<TextView?>(R.id.nativeAdAppName)?.apply {
                        // The name falls back from the apk name to the title, and then to a fixed
                        // label when both are empty.
                        val adName = if (!TextUtils.isEmpty(ad.mApkName)) ad.mApkName else ad.mTitle
                        text = if (TextUtils.isEmpty(adName)) "精选热销" else adName
                    }

                    findViewById<TextView>(R.id.nativeAdTitle)?.apply {
                        // Title and description views are hidden when their text is empty, so no
                        // blank line is left.
                        visibility = if (TextUtils.isEmpty(ad.getTitle())) View.GONE else View.VISIBLE
                        text = ad.getTitle()
                    }
                    findViewById<TextView>(R.id.nativeAdDec)?.apply {
                        visibility = if (TextUtils.isEmpty(ad.mDesc)) View.GONE else View.VISIBLE
                        text = ad.mDesc
                    }

                    //广告图片
                    findViewById<ImageView>(R.id.mCoverView)?.apply {
                        // The cover is sized before loading: vertical ads use the 9:16 size from
                        // IMG_HEIGHT, and others use the full-width size. It then loads with 8 dp
                        // rounded corners and a gray300 placeholder.
                        if (ad.isVerticalAd()) {
                            resizeVerticalView(this, IMG_HEIGHT)
                        } else {
                            resizeView(this)
                        }
                        ImageLoader.loadRoundedCornerImageWithPlaceholder(
                            this@NativeFollowAdView.context,
                            ad.mContentImg,
                            DeviceUiUtils.dpToPx(8f),
                            R.color.gray300,
                            this
                        )
                    }
                   // App ads show their own button text, or a default download label when mBtnDesc
                   // is empty. Other ads always show a fixed details label.
                   if (ad.isAppAd()) {
                       findViewById<TextView>(R.id.actionBtn)?.apply {
                           text = if (TextUtils.isEmpty(ad.mBtnDesc)) "立即下载" else ad.mBtnDesc
                       }
                   } else {
                       findViewById<TextView>(R.id.actionBtn)?.apply {
                           text = "查看详情"
                       }
                   }
                    // Runs last, after the cover image is loaded. It hides the cover, then shows
                    // it again only for image ads in the chosen branch.
                    handleClickEvent(ad, listener)
                }
            }
        }
    }

    fun getTitleView(): View = findViewById<TextView>(R.id.nativeAdTitle)

    /**
     * Removes both the click and the touch listeners from each view in the given list.
     */
    fun setClickNull(clickView: List<View>) {
        clickView.forEach {
            it.setOnClickListener(null)
            it.setOnTouchListener(null)
        }
    }
}
