/*
 * Holds one native ad's data (model, slot id, texts, images, size, mode and price) and passes all
 * view work to a BRADViewWrapper created along with the ad. registerView needs adsModel set first;
 * without it the listener receives error code 1 and nothing is wrapped. destroy tears down the
 * wrapper's video and view and then drops the wrapper. After that, every method that goes through
 * the wrapper does nothing and getBRVideoView returns null.
 */
package com.welvodor.overseas.ad.impl.bradsdk.ad

import android.view.View
import com.welvodor.overseas.ad.Trace
import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel

class BRNativeAd {
    companion object {
        /**
         * Values for the argument of onBiddingResult.
         */
        const val BIDDING_SUCCESS = 0
        const val BIDDING_FAIL = 1
    }

    var adsModel: AdsModel? = null

    var adCodeId: String? = null

    var title: String? = null

    var description: String? = null

    var iconUrl: String? = null

    /**
     * 图片广告大图url
     */
    var imageUrl: String? = null

    /**
     * 多图广告大图url
     */
    var imgs: List<String>? = null

    /**
     * 广告展示的图片高度
     */
    var imageHeight = 0

    /**
     * 广告展示的图片宽度
     */
    var imageWidth = 0

    /**
     * 广告的展示形式
     */
    var imageMode = 0

    /**
     * 互动类型
     */
    var interactionType = 0

    /**
     * Ecpm 用于竞价的时候区分广告的价格
     */
    var ECPM = 0

    /**
     * Set to null by destroy, which is why every use goes through a safe call.
     */
    private var mBRADViewWrapper: BRADViewWrapper? = BRADViewWrapper()


    /**
     * 获取播放器
     */
    fun getBRVideoView(): View? {
        return mBRADViewWrapper?.getBRVideoView()
    }


    /**
     * 设置下载状态
     * @param downloadListener
     */
    fun setDownloadListener(downloadListener: AdDownloadListener?) {
        mBRADViewWrapper.let {
            it?.setAdDownloadListener(downloadListener)
        }
    }

    /**
     * 设置播放状态, 仅仅是视频广告需要设置
     * @param listener
     */
    fun setVideoListener(listener: VideoAdListener?) {
        mBRADViewWrapper.let {
            it?.setVideoListener(listener)
        }
    }

    /**
     * 销毁数据
     */
      fun destroy() {
        Trace.d("销毁数据")
        mBRADViewWrapper.let {
            it?.onVideoDestroy()
            it?.onDestroy()
            mBRADViewWrapper = null
        }
    }


    /**
     * register ViewGroup：注册ViewGroup
     */
    fun registerView(
        view: View,
        views: List<View>?,
        listener: AdInteractionListener?,
    ) {
        Trace.d(
            "BRAdSDK",
            "【注册ViewGroup】 [registerView]  "
        )
        if (adsModel == null) {
            Trace.d(
                "BRAdSDK",
                "【BRNativeAd】 [registerView] adsModel is null"
            )
            listener?.onAdError(1,"adsModel is null")
            return
        }

        // The !! holds because the null case returned above.
        val viewGroup =  mBRADViewWrapper?.wrapper(
            view, views,
            adsModel!!, listener
        )

        // 设置广告位ID
        adCodeId?.let {
            // Applied after wrapper() has returned, so the slot id is not available to the wrapper
            // during wrapping.
            mBRADViewWrapper?.setAdCodeId(it)
        }
        if (viewGroup == null) {
            // A null wrapper result is only logged; the listener is not notified.
            Trace.d("BRAdSDK", "【BRNativeAd】 [registerView] viewGroup is null")
        }
    }


    /**
     * result of bidding
     */
    fun onBiddingResult(success: Int) {
        Trace.d("ad_ad","串并行 竞价成功：success${success}_admode  ：${adsModel}")
        mBRADViewWrapper?.let {
            // Passes the current adsModel, which may be null.
            it.onBiddingResult(success, adsModel)
        }
    }

    fun onResume() {
        mBRADViewWrapper?.onResume()
    }

    fun onPause() {
        mBRADViewWrapper?.onPause()
    }

}
