/*
 * Fetches launch ads, caches their gif files and shows one as a full-screen overlay over the
 * activity's content view. requestAppAdList passes the network result through downloadAppAds,
 * clearExpiredAppAds and updateLocalData, in that order. The result is left in companion state
 * that every instance reads. start looks the ad up by key, enters full screen, pads the layout by
 * the status bar height and fades the overlay in. The close button calls startHideAnim, which
 * fades the overlay out and then undoes the full screen and the padding.
 */
package com.obrovan.jshulib.manager

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.core.db.helper.PageCacheDaoHelper
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.YuxiAdModel
import com.google.gson.reflect.TypeToken
import com.obrovan.jshulib.R
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.GsonUtil
import jianshu.foundation.util.SettingsPrefs
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView
import java.io.IOException

class YuxiAdManager(context: Context, layout: ViewGroup) {

    companion object {

        /**
         * Last list received by requestAppAdList, shared by all instances. Nothing here loads it
         * back from the stored JSON, so start finds an ad only after a request has succeeded in
         * this process.
         */
        private var appAds: List<YuxiAdModel> = emptyList()

        private val downloader = AdFileCache.create()

        /**
         * Fade duration in milliseconds for both show and hide; a change applies to every
         * instance.
         */
        var animDuration: Long = 300

        /**
         * Replaces the shared list before queuing downloads, so clearExpiredAppAds, which runs
         * next, compares the stored list against the new one. A null result keeps the previous
         * list and queues nothing.
         */
        private fun downloadAppAds(appAds: List<YuxiAdModel>?) {
            if (appAds != null) {
                this.appAds = appAds
                for (appAd in appAds) {
                    downloader.enqueueDownload(appAd?.file?.gif?.url, appAd?.file?.gif?.sha1)
                }
            }
        }

        /**
         * Must run before updateLocalData, because the stored JSON still holds the previous list
         * at this point. For example, stored gifs A and B against new gifs B and C leave only A,
         * whose cached file is then removed.
         */
        private fun clearExpiredAppAds() {
            val json: String? = PageCacheDaoHelper.getCacheFromDBByPageId("yuxi_ad_config_data")
            if (!TextUtils.isEmpty(json)) {
                val oldAppAds = GsonUtil.fromJson4<List<YuxiAdModel>>(json, object : TypeToken<List<YuxiAdModel>>() {
                }.type) as MutableList<YuxiAdModel>
                // Leaves only old ads whose gif url no ad in the new list uses, and deletes their
                // cached gifs by url.
                oldAppAds!!.removeAll { old -> appAds.any { it?.file?.gif?.url == old?.file?.gif?.url } }
                for (yuxiAdModel in oldAppAds) {
                    downloader.remove(yuxiAdModel?.file?.gif?.url)
                }
            }
        }

        /**
         * Overwrites the stored list with the new one and sets the app_ad preference to null.
         */
        private fun updateLocalData() {
            val json: String = if (appAds == null) "" else GsonUtil.toJson6(appAds)
            SettingsPrefs.setString("app_ad", null)
            PageCacheDaoHelper.cache2DBByPageId(json, "yuxi_ad_config_data")
        }

        fun requestAppAdList() {
            ApiManager.getInstance().getAds(object : DefaultHttpCallback<List<YuxiAdModel>>() {
                override fun onSuccess(model: List<YuxiAdModel>) {
                    super.onSuccess(model)
                    // 下载资源并更新列表
                    downloadAppAds(model)
                    // 清除过期数据
                    clearExpiredAppAds()
                    // 更新本地存储数据
                    updateLocalData()
                }

                // A failure changes nothing, so the shared list, the cache and the stored JSON
                // stay as they were.
                override fun onFailure(code: Int, msg: String?) {
                }
            })
        }
    }

    private var mLayout: ViewGroup? = null
    private var mContext: Context? = null
    private var mRootView: ViewGroup? = null
    private var mAppAdView: View? = null // 整个启动广告的总视图
    private var mGifView: GifImageView? = null // Gif控件
    private var mCloseView: ImageView? = null // 关闭按钮

    init {
        mLayout = layout
        mContext = context
        if (context != null) {
            mRootView = ActivityUtils.getActivity(context).findViewById<View>(android.R.id.content) as ViewGroup
            // Inflated without a parent, so its layout params come from addAppAdView.
            mAppAdView = LayoutInflater.from(context).inflate(R.layout.view_app_ad, null)
            mGifView = mAppAdView?.findViewById<GifImageView>(R.id.gif_view_app_ad)
            mCloseView = mAppAdView?.findViewById<ImageView>(R.id.iv_close_app_ad)
            mCloseView?.setOnClickListener {
                startHideAnim()
            }
        }
    }

    private fun addAppAdView() {
        mRootView?.apply {
            // Removing an existing copy first lets start run again without adding a view that
            // already has a parent, which Android rejects.
            if (indexOfChild(mAppAdView) != -1) {
                removeView(mAppAdView)
            }
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            addView(mAppAdView, params)
            startShowAnim()
        }

    }

    private fun getAppAdModel(key: String?): YuxiAdModel? {
        if (TextUtils.isEmpty(key)) {
            return null
        }
        var model: YuxiAdModel? = null
        // The whole list is scanned, so with duplicate keys the last match wins; an empty key or
        // no match gives null.
        for (appAd in appAds) {
            if (key == appAd.key) {
                model = appAd
            }
        }
        return model
    }

    /**
     * Undoes what start set up: the overlay, full screen and the status-bar padding.
     */
    private fun removeAppAdView() {
        mRootView?.removeView(mAppAdView)
        ActivityUtils.exitFullScreen(mContext)
        setLayoutPaddingTop(0)
    }

    private fun setLayoutPaddingTop(paddingTop: Int) {
        // 设置顶部填充
        mLayout?.setPadding(0, paddingTop, 0, 0)
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun startShowAnim() {
        val anim = ObjectAnimator.ofFloat(mAppAdView, "alpha", 0f, 1f)
        anim.duration = animDuration
        anim.start()
    }

    fun isAppAdShown(): Boolean {
        // True from addAppAdView until removeAppAdView.
        return mRootView != null && mAppAdView != null && (mRootView?.indexOfChild(mAppAdView) != -1)
    }

    @Throws(IOException::class)
    fun start(key: String) {
        // Nothing is shown unless the downloader returns a cached path for the ad's gif url. The
        // overlay is attached before the GifDrawable is built, and that constructor is the source
        // of the declared IOException. Tapping the gif posts the ad's url to
        // mainApps/startActionUri.
        val appAd = getAppAdModel(key)
        val filePath = downloader.getCachedPath(appAd?.file?.gif?.url)
        if (filePath != null) {
            ActivityUtils.enterFullScreen(mContext)
            setLayoutPaddingTop(DeviceUiUtils.getStatusBarHeight(mContext))
            addAppAdView()
            val drawable = GifDrawable(filePath)
            drawable.a(1)
            mGifView?.setImageDrawable(drawable)
            mGifView?.setOnClickListener {
                BusinessBus.post(mContext, "mainApps/startActionUri", appAd?.url)
            }
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun startHideAnim() {
        val anim = ObjectAnimator.ofFloat(mAppAdView, "alpha", 1f, 0f)
        anim.duration = animDuration
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // The view is removed on both end and cancel, so full screen and padding are undone
            // even if the fade is cut short.
            override fun onAnimationEnd(animation: Animator?) {
                removeAppAdView()
            }

            override fun onAnimationCancel(animation: Animator?) {
                removeAppAdView()
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
        anim.start()
    }
}
