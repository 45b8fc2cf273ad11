package com.welvodor.overseas.ad.impl.bradsdk.ad

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.welvodor.overseas.ad.Trace
import com.welvodor.overseas.ad.impl.bradsdk.BRConstant
import com.welvodor.overseas.ad.impl.bradsdk.bloc.BRNativeAdBloc
import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel
import com.welvodor.overseas.ad.impl.bradsdk.player.OnVideoViewStateChangeListener
import com.welvodor.overseas.ad.impl.bradsdk.report.core.ExposureHandler
import com.welvodor.overseas.ad.impl.bradsdk.report.core.impl.FeedReport

/**
 * Binds a native ad to the view the app shows it in: clicks on the click views go to the click
 * handling (deeplink, landing page or download), the exposure is reported once the view has been
 * shown long enough, and video ads get their player.
 */
class BRADViewWrapper : IViewEventCallback {
    var view: View? = null
        private set

    val context: Context?
        get() = view?.context

    private var mAdsModel: AdsModel? = null
    private var mListener: AdInteractionListener? = null
    private var mVideoListener: VideoAdListener? = null
    private var mAdCodeId: String? = null
    private val mFeedReport = FeedReport()
    private val mNativeAdBloc = BRNativeAdBloc(mFeedReport)
    private var mExposureHandler: ExposureHandler? = null
    private var mVideoView: BRAdxVideoView? = null

    private val mAttachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            mExposureHandler?.onAttachedToWindow()
        }

        override fun onViewDetachedFromWindow(v: View) {
            mExposureHandler?.onDetachedFromWindow()
        }
    }

    private val mFocusListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
        mExposureHandler?.onWindowFocusChanged(hasFocus)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun wrapper(view: View, views: List<View>?, adsModel: AdsModel, listener: AdInteractionListener?): ViewGroup? {
        this.view = view
        mAdsModel = adsModel
        mListener = listener

        val clickViews = if (views.isNullOrEmpty()) listOf(view) else views
        for (clickView in clickViews) {
            clickView.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> mFeedReport.setDownXY(event.x.toInt(), event.y.toInt())
                    MotionEvent.ACTION_UP -> mFeedReport.setUpXY(event.x.toInt(), event.y.toInt())
                }
                false
            }
            clickView.setOnClickListener { v ->
                Trace.d("BRAdSDK", "【BRADViewWrapper】[onClick] adCodeId: $mAdCodeId")
                mFeedReport.setViewWH(view.width, view.height)
                mFeedReport.onClickViewReport(v.id, mAdsModel)
                mListener?.onAdClicked(v)
                mNativeAdBloc.onViewClick(this, mAdsModel, mListener)
            }
        }

        mExposureHandler = ExposureHandler(view, this)
        view.addOnAttachStateChangeListener(mAttachListener)
        view.viewTreeObserver.addOnWindowFocusChangeListener(mFocusListener)
        if (view.isAttachedToWindow) {
            mExposureHandler?.onAttachedToWindow()
        }
        return view as? ViewGroup
    }

    fun setAdCodeId(adCodeId: String) {
        mAdCodeId = adCodeId
    }

    /**
     * The player of a video ad, made on first use; null for other ads or before the ad is bound
     * to a view.
     */
    fun getBRVideoView(): View? {
        val model = mAdsModel ?: return null
        if (model.crType != BRConstant.MODE_VIDEO && model.crType != BRConstant.MODE_VIDEO_VERTICAL) {
            return null
        }
        if (mVideoView == null) {
            val ctx = context ?: return null
            mVideoView = BRAdxVideoView(ctx).also { videoView ->
                videoView.setUrl(model.creative?.video?.url)
                videoView.setOnVideoViewStateChangeListener(object : OnVideoViewStateChangeListener {
                    override fun onPlayStateChanged(playState: Int) {
                        when (playState) {
                            2 -> mVideoListener?.onVideoLoad(videoView)
                            3 -> {
                                mVideoListener?.onVideoAdStartPlay(videoView)
                                mFeedReport.onStart(mAdsModel, null)
                            }
                            4 -> {
                                mVideoListener?.onVideoAdComplete(videoView)
                                mFeedReport.onEnd(mAdsModel, null)
                            }
                        }
                    }
                })
            }
        }
        return mVideoView
    }

    fun setAdDownloadListener(downloadListener: AdDownloadListener?) {
        mNativeAdBloc.setAdDownloadListener(downloadListener)
    }

    fun setVideoListener(listener: VideoAdListener?) {
        mVideoListener = listener
    }

    fun onBiddingResult(success: Int, adsModel: AdsModel?) {
        mFeedReport.onBiddingResult(success, adsModel)
    }

    fun onResume() {
        mVideoView?.onResume()
    }

    fun onPause() {
        mVideoView?.onPause()
    }

    fun onVideoDestroy() {
        mVideoView?.onDestroy()
        mVideoView = null
    }

    fun onDestroy() {
        view?.let {
            it.removeOnAttachStateChangeListener(mAttachListener)
            it.viewTreeObserver.removeOnWindowFocusChangeListener(mFocusListener)
        }
        mExposureHandler?.onDetachedFromWindow()
        mExposureHandler = null
        mListener = null
        mVideoListener = null
    }

    override fun onViewShow() {
        val v = view ?: return
        if (!mNativeAdBloc.onViewAvailable(this)) return
        mFeedReport.setViewWH(v.width, v.height)
        mFeedReport.onExposureViewReport(mAdsModel)
        mListener?.onAdShow(v)
    }

    override fun onVideoStart() {
        mVideoView?.onStart()
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
    }

    override fun onAttachedToWindow() {
    }

    override fun onDetachedFromWindow() {
    }
}
