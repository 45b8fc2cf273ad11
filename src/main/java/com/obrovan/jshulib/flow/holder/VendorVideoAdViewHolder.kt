/*
 * Shows a third-party video ad inside a feed list item, in a video box sized to 16:9 of the screen
 * width less a padding. On each bind, an ad whose vendor is "lanren" gets its view from the
 * TTFeedAd, with SDK video callbacks that log and report errors. Any other vendor gets a newly
 * inflated NiceVideoPlayer whose controller sends analytics on prepare, progress, completion and
 * error, and whose item click opens the ad. The videoPlayer field holds the player from the last
 * bind, or null after a "lanren" bind. setActive and deactivate resume or pause that player unless
 * the shared VideoPlayerManager reports something is already playing.
 */
package com.obrovan.jshulib.flow.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sybevik.jianshu.common.visibility.utils.items.ActivatableHolder
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.jsvideo.NiceVideoPlayer
import com.sybevik.jianshu.jsvideo.TxVideoPlayerController
import com.sybevik.jianshu.jsvideo.VideoPlayerManager
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.UrlReporter
import jianshu.foundation.util.LogUtil
import jianshu.foundation.util.NetworkUtil
import jianshu.foundation.util.ScreenUtils
import java.util.WeakHashMap

class VendorVideoAdViewHolder(itemView: View, traceEvent: FeedTraceEvent?) :
    BaseVendorAdViewHolder(itemView, traceEvent), ActivatableHolder {
    /**
     * Container that receives either the TTFeedAd view or the NiceVideoPlayer; it is emptied on
     * every bind before the new view is added.
     */
    private var videoViewContainer: FrameLayout? = null
    /**
     * Player from the most recent non-"lanren" bind; null makes setActive and deactivate do
     * nothing.
     */
    private var videoPlayer: NiceVideoPlayer? = null

    init {
        videoViewContainer = itemView.findViewById(R.id.fl_video_view_container)
        // Worked example: a screen width of 1080 px and a padding of 90 px give width 990, then
        // height 9 * 990 / 16 = 556, since integer division truncates.
        val screenPadding = itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_30dp)
        val width = (ScreenUtils.getScreenWidth() - screenPadding)
        val videoHeight = 9 * width / 16
        // The height is set only when the container exists and already has layout params from the
        // inflated layout.
        videoViewContainer?.layoutParams?.height = videoHeight
    }

    private fun createNiceVideoPlayer(flow: Flow?): NiceVideoPlayer {
        // Inflated with a null parent, so it gets its size only when added to videoViewContainer
        // in bindData.
        var videoPlayer =
            LayoutInflater.from(itemView.context).inflate(R.layout.include_video_player, null) as NiceVideoPlayer
        //根据返回的数据创建对应的Player

        flow?.let {
            // Without a vendorAd the player is returned with no controller, URL or listeners.
            it.flowObject?.vendorAd?.let { vendor ->
                var controller = TxVideoPlayerController(itemView.context)
                controller.setNormalScreenMuteEnable(true)
                controller.setNormalScreenControllerEnable(false)
                videoPlayer.controller = controller
                videoPlayer.setUp(vendor.getADVideoUrl())
                // The player's unique id is the ad's impId.
                videoPlayer.uniqueId = vendor.impId
                ImageLoader.loadImageDefaultPlaceholder(vendor.image, controller.imageView())
                // The click opens the ad first, then sets the shared manager's full-screen flag,
                // then sends the click event.
                controller.setBottomButton("查看详情", vendor.getADVideoUrl(), object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        startVendorAd(vendor, flow)

                        VideoPlayerManager.getInstance().isFullScreen = true
                        val param = EventTracker.newAnalysisParams("thirdparty_flow_ad_video_bottom_click")
                        param.text("查看详情")
                        param.send()

                    }
                })
                // Each listener captures this vendor and controller, so every event reports the
                // controller's full-screen state at the moment it fires.
                controller.setOnPreparedListener(object : TxVideoPlayerController.OnPreparedListener {
                    override fun onPrepared() {
                        val param = EventTracker.newAnalysisParams("track_flow_vendor_videoAD_prepared")
                        param.vendor(vendor.vendor)
                        param.title(vendor.title)
                        param.putParam("fullScreen", controller.isFullScreen.toString())
                        param.send()
                    }
                })

                controller.setOnPlayProgressListener(object : TxVideoPlayerController.OnPlayProgressListener {
                    override fun onPlayProgress(progress: Int) {
                        // A tracking entry fires only when its delay equals the reported progress
                        // exactly; with delay 5 it fires on progress 5 and on no other value.
                        flow.mon?.video_tracking?.forEach {
                            if (it != null && it.delay == progress) {
                                // a matching entry without urls is skipped
                                if (it.urls.isNullOrEmpty()) {
                                    // this return only ends the current entry, and later
                                    // entries with the same delay are still checked.
                                    return@forEach
                                }
                                // Each URL is reported and also sends its own analytics event, so
                                // an entry with three URLs sends three events.
                                it.urls.forEach { url ->
                                    UrlReporter.reportUrl(url)
                                    // videoPlayer here is the local player built above, not the
                                    // field; e.g. progress 5 below its duration is labelled "5s",
                                    // and a progress at or past the duration gets the end label.
                                    val progressStr = if (progress < videoPlayer.duration) {
                                        String.format("%ds", progress)
                                    } else {
                                        "视频结束"
                                    }
                                    val param =
                                        EventTracker.newAnalysisParams("track_flow_videoAD_fullscreen")
                                    param.vendor(vendor.vendor)
                                    param.title(vendor.title)
                                    param.putParam("progress", progressStr)
                                    param.putParam("fullScreen", controller.isFullScreen.toString())
                                    param.send()
                                }
                            }
                        }
                    }
                })

                controller.setOnPlayCompletedListener(object : TxVideoPlayerController.OnPlayCompletedListener {
                    override fun onPlayCompleted() {
                        val param = EventTracker.newAnalysisParams("track_flow_vendor_videoAD_play_completed")
                        param.vendor(vendor.vendor)
                        param.title(vendor.title)
                        param.putParam("fullScreen", controller.isFullScreen.toString())
                        param.send()
                    }
                })
                controller.setOnPlayErrorListener(object : TxVideoPlayerController.OnPlayErrorListener {
                    override fun onPlayError(code: Int, msg: String?) {
                        var param = EventTracker.newAnalysisParams("track_flow_vendor_videoAD_play_error")
                        param.vendor(vendor.vendor)
                        param.title(vendor.title)
                        // The raw error code and message go through ignore rather than as named
                        // params.
                        param.ignore("code:$code msg:$msg")
                        param.putParam("fullScreen", controller.isFullScreen.toString())
                        param.send()
                    }
                })
            }
        }

        return videoPlayer
    }

    override fun bindData(
        flow: Flow?, position: Int,
        dislikeListener: IRemovedItemListener?,
        listenerMap: WeakHashMap<BaseVendorAdViewHolder, TTAppDownloadListener>
    ) {
        // The base binding runs before any vendor-specific view is attached.
        super.bindData(flow, position, dislikeListener, listenerMap)
        flow?.let {
            it.flowObject?.vendorAd?.let { vendorAd ->
                tvTitle?.text = vendorAd.title
                if (vendorAd.vendor == "lanren") {
                    // Registers this holder for interaction, with the listener map, before the SDK
                    // ad view goes into the container.
                    registerTTViewForInteraction(flow, listenerMap)
                    videoViewContainer?.removeAllViews()
                    // Clearing the field stops setActive and deactivate from touching a player
                    // left over from an earlier bind of this holder.
                    videoPlayer = null
                    // If ttFeedAd is null, nothing is added and the container stays empty.
                    videoViewContainer?.addView(vendorAd.ttFeedAd?.getAdView())
                    // Only onVideoError sends analytics; the other callbacks only log.
                    vendorAd.ttFeedAd?.setVideoAdListener(object : TTFeedAd.VideoAdListener {
                        override fun onVideoLoad(ttFeedAd: TTFeedAd?) {
                            LogUtil.logInfo("VendorAdViewHolder", "onVideoLoad")
                        }

                        override fun onVideoAdStartPlay(ttFeedAd: TTFeedAd?) {
                            LogUtil.logInfo("VendorAdViewHolder", "onVideoAdStartPlay")
                        }

                        override fun onVideoAdPaused(ttFeedAd: TTFeedAd?) {
                            LogUtil.logInfo("VendorAdViewHolder", "onVideoAdPaused")
                        }

                        override fun onVideoAdContinuePlay(ttFeedAd: TTFeedAd?) {
                            LogUtil.logInfo("VendorAdViewHolder", "onVideoAdContinuePlay")
                        }

                        override fun onProgressUpdate(
                            current: Long,
                            duration: Long
                        ) {
                            LogUtil.logInfo("VendorAdViewHolder", "onProgressUpdate:$current $duration")
                        }

                        override fun onVideoAdComplete(ttFeedAd: TTFeedAd?) {
                            LogUtil.logInfo("VendorAdViewHolder", "onVideoAdComplete")
                        }

                        // Unlike the NiceVideoPlayer error event, this one carries no fullScreen
                        // param.
                        override fun onVideoError(errorCode: Int, extraCode: Int) {
                            LogUtil.logInfo("VendorAdViewHolder", "onVideoError")
                            val param = EventTracker.newAnalysisParams("track_flow_vendor_videoAD_play_error")
                            param.vendor(vendorAd.vendor)
                            param.title(vendorAd.title)
                            param.ignore("code:$errorCode extraCode:$extraCode")
                            param.send()
                        }

                    })
                } else {
                    // A fresh player is built on each bind. The "lanren" branch clears this field.
                    videoPlayer = createNiceVideoPlayer(flow)
                    // Drops whatever the previous bind added, so the container holds only the new
                    // player.
                    videoViewContainer?.removeAllViews()
                    videoViewContainer?.addView(videoPlayer)

                    // The whole item opens the ad and sends a click event with vendor, flow type
                    // and origin.
                    itemView.setOnClickListener { view: View? ->
                        startVendorAd(vendorAd, flow)
                        val param = EventTracker.newAnalysisParams("thirdparty_ad_flow_click")
                        param.vendor(vendorAd.vendor)
                        param.type(flow.flowObject.type.toString())
                        // The origin falls back to "其他" both when traceEvent is null and when its
                        // source is null.
                        var origin = "其他"

                        traceEvent?.let { trace ->
                            origin = trace.source ?: "其他"
                        }
                        param.origin(origin)
                        param.send()
                    }
                }
            }
        }
    }

    /**
     * The view and position arguments are not used; the player resumes only on Wi-Fi and only when
     * the shared manager reports nothing currently playing.
     */
    override fun setActive(newActiveView: View?, newActiveViewPosition: Int) {
        if (NetworkUtil.isWifiConnected(itemView.context)) {
            if (VideoPlayerManager.getInstance().isCurrentPlaying.not()) {
                videoPlayer?.resume()
            }
        }
    }

    /**
     * Pausing does not check the network, so the player pauses on any connection, unless the
     * shared manager reports something is playing.
     */
    override fun deactivate(currentView: View?, position: Int) {
        if (VideoPlayerManager.getInstance().isCurrentPlaying.not()) {
            videoPlayer?.pause()
        }
    }

    companion object {
        /**
         * Returns null when there is no parent; otherwise it inflates with attachToRoot false and
         * leaves attaching to the list.
         */
        fun create(parent: ViewGroup?, traceEvent:FeedTraceEvent?): VendorVideoAdViewHolder? {
            parent ?: return null
            return VendorVideoAdViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_flow_vendor_video_ad,
                    parent,
                    false
                ),
                traceEvent
            )
        }


    }
}
