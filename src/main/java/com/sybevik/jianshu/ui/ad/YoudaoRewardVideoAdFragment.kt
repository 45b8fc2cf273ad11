/*
 * Plays a rewarded video ad whose data comes from the hosting activity's intent, then shows the
 * ad's HTML end card once the video completes. initView reads the extras and checks that a video
 * URL and end card exist, reporting an error code and stopping setup if either is missing. It then
 * registers this fragment for every player-controller callback and starts playback. From there the
 * callbacks drive the tracking: preparing and prepared hide the close button, progress fires
 * percentage checkpoints, and completion or error shows the button again. Those last two also set
 * playResult, which onStop reads when the activity finishes to decide which result event to post.
 */
package com.sybevik.jianshu.ui.ad

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.StatusBarUtils
import com.sybevik.jianshu.controller.YoudaoVideoPlayerController
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.http.models.YoudaoADResponse
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel
import com.sybevik.jianshu.jsvideo.NiceVideoPlayer
import com.sybevik.jianshu.jsvideo.NiceVideoPlayerManager
import com.sybevik.jianshu.ui.h5.view.AppH5WebView
import com.obrovan.haruki.R
import com.obrovan.jshulib.ad.util.VendorAdUtils as AdTracker
import com.obrovan.jshulib.ad.vendor.YoudaoADDataSource
import com.obrovan.jshulib.rxbus.events.OnRewardVideoAdPlayResultEvent
import com.obrovan.wireless.tracker.AnalysisTracker
import jianshu.foundation.bus.EventBus
import jianshu.foundation.util.Logger

/**
 * Implements all six controller listener interfaces so one instance receives every playback
 * callback the controller is given in initView.
 */
class YoudaoRewardVideoAdFragment : BaseJianShuFragment(), YoudaoVideoPlayerController.OnPlayProgressListener, YoudaoVideoPlayerController.OnMuteChangeListener, YoudaoVideoPlayerController.OnPreparedListener, YoudaoVideoPlayerController.OnPreparingListener, YoudaoVideoPlayerController.OnPlayErrorListener, YoudaoVideoPlayerController.OnPlayCompletedListener {
    private var rootLayout: RelativeLayout? = null
    private var closeButton: ImageView? = null
    private var webView: AppH5WebView? = null
    private var videoPlayer: NiceVideoPlayer? = null
    private var playerController: YoudaoVideoPlayerController? = null

    private var adResponse: YoudaoADResponse? = null
    private var adDataSource: YoudaoADDataSource? = null

    // Stored in milliseconds, read in seconds
    private var duration: Long = 0
        get() {
            // The player's millisecond duration is cached on the first positive read; while the
            // player is absent or still reports 0, every read tries again.
            if (field <= 0) {
                field = videoPlayer?.duration ?: 0
            }
            // Integer division truncates, so 30500 ms reads as 30 seconds.
            return field / 1000
        }

    // 0 once playback completed, 1303 after a play error, otherwise the ad was closed early
    private var playResult = -20000
    private var rewardCode: String? = null
    /**
     * Assigned in initView before either early return; handleAdClick, onPrepared and
     * onPlayCompleted read it and would throw if called before initView.
     */
    private lateinit var placement: String

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_ad
    }

    private fun getVideoDurationSeconds(): Long {
        return duration
    }

    /**
     * The data source is created on the first click and reused after that; with no attached
     * context nothing is handled or tracked.
     */
    private fun handleAdClick() {
        if (adDataSource == null) {
            adDataSource = YoudaoADDataSource()
        }

        context?.run {
            val model = VendorAdModel().apply {
                vendor = VendorAdModel.YOUDAO
                adData = adResponse
            }

            adDataSource?.handleClick(this, model)

            AdTracker.trackEngagementEvent(adResponse, "CLICK", placement)
        }
    }

    /**
     * Replaces the literal, case-sensitive token error_code in each error URL with the numeric
     * code, so a URL holding error_code is sent holding 1303 instead; with no error list nothing
     * is sent.
     */
    private fun reportErrors(errorCode: Int) {
        adResponse?.error?.run {
            val errors = ArrayList<String>()
            for (url in this) {
                errors.add(url.replace("error_code", errorCode.toString(), ignoreCase = false))
            }
            AdTracker.track(errors)
        }
    }

    /**
     * Back closes the screen only while the close button shows; with no ad no button is bound, so
     * it closes.
     */
    fun canClose(): Boolean = closeButton?.visibility != View.GONE

    /**
     * While the close button is hidden, canClose returns false, so back cannot leave during
     * loading.
     */
    override fun onPreparing() {
        closeButton?.visibility = View.GONE
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView(fragmentView: View?) {
        super.initView(fragmentView)

        rewardCode = activity?.intent?.getStringExtra("KEY_ID")
        adResponse = activity?.intent?.getSerializableExtra("KEY_DATA") as YoudaoADResponse?
        placement = activity?.intent?.getStringExtra("KEY_SOURCE") ?: "未定义的Placement"

        Logger.log("YoudaoRewardVideoAdFragment", "rewardCode:$rewardCode")

        // Returning here happens before any view is bound, so closeButton stays null and canClose
        // returns true. playResult also keeps its initial value, so finishing the activity posts
        // 4001 from onStop.
        if (TextUtils.isEmpty(adResponse?.videourl)) {
            reportErrors(1300)
            return
        }

        // The end card is checked up front because onPlayCompleted loads it into the web view.
        if (TextUtils.isEmpty(adResponse?.endcardhtml)) {
            reportErrors(1301)
            return
        }

        fragmentView?.run {
            val fakeStatusBar = findViewById<View>(R.id.view_fake_status_bar)
            // Sizes the placeholder view to the real status bar height so the content below starts
            // beneath it.
            fakeStatusBar.layoutParams.height = StatusBarUtils.getStatusBarHeight(context)
            rootLayout = findViewById(R.id.root_layout)
            closeButton = findViewById(R.id.iv_close)
            webView = findViewById(R.id.webview)
            videoPlayer = findViewById(R.id.nice_video_player)

            closeButton?.setOnClickListener {
                activity?.finish()
            }
        }

        // The controller is built only after the views are bound, and all its callbacks point back
        // to this fragment.
        playerController = YoudaoVideoPlayerController(context).apply {
            onPlayProgressListener = this@YoudaoRewardVideoAdFragment
            onMuteChangeListener = this@YoudaoRewardVideoAdFragment
            onPreparedListener = this@YoudaoRewardVideoAdFragment
            onPreparingListener = this@YoudaoRewardVideoAdFragment
            onPlayErrorListener = this@YoudaoRewardVideoAdFragment
            onPlayCompletedListener = this@YoudaoRewardVideoAdFragment
            setVideoClickListener(View.OnClickListener {
                handleAdClick()
            })
        }
        videoPlayer?.setController(playerController)

        // Loads the ad's main image into the image view the controller exposes.
        ImageLoader.load(adResponse?.mainimage, playerController?.imageView())

        videoPlayer?.setUp(adResponse?.videourl)
        videoPlayer?.start()

        // The impression trackers fire once, as soon as setup succeeds, before the player reports
        // prepared.
        AdTracker.track(adResponse?.imptracker)

        // 检测是否点击了web view
        webView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    AdTracker.track(adResponse?.clktrackers)
                }
                // Returning false leaves the touch unconsumed, so the web view still handles it.
                // Because the trackers fire on every ACTION_UP, each separate touch on the end
                // card sends them again.
                return false
            }
        })

        AdTracker.trackEngagementEvent(adResponse, "IMPRESSION", placement)
    }

    /**
     * The web view is removed from its parent before it is stopped, blanked and destroyed, so the
     * hierarchy never holds a destroyed view.
     */
    override fun onDestroy() {
        webView?.run {
            rootLayout?.removeView(this)
            stopLoading()
            settings.javaScriptEnabled = false
            clearHistory()
            loadUrl("about:blank")
            removeAllViews()
            destroy()
        }
        webView = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pauses and resumes go through the manager singleton rather than the player field.
        NiceVideoPlayerManager.instance().pause()
    }

    override fun onPrepared() {
        closeButton?.visibility = View.GONE
        AdTracker.track(adResponse?.videoloaded)

        AnalysisTracker.create("show_ad_in_luckywheel").run {
            platform("youdao")
            put("ad_type", "视频")
            // If the player has not yet reported a positive duration, this sends 0.
            put("ad_duration", getVideoDurationSeconds().toString())
            put("user_id", UserManager.getInstance().userId.toString())
            put("reward_code", rewardCode)
            send()
        }

        AdTracker.trackEngagementEvent(adResponse, "PLAY", placement)

        Logger.log("YoudaoRewardVideoAdFragment", "video prepared")
    }

    override fun onResume() {
        super.onResume()
        NiceVideoPlayerManager.instance().resume()
    }

    override fun onStop() {
        super.onStop()
        // Playback is released and a result reported only when the activity is really finishing,
        // not when it merely goes to the background.
        if (activity?.isFinishing == true) {
            NiceVideoPlayerManager.instance().release()
            // 1303 means a play error and posts 4003. 0 means completion, which posts nothing here
            // because onPlayCompleted already checked the reward. Any other value means the ad
            // closed early, so it tracks the close and posts 4001.
            when (playResult) {
                1303 -> {
                    EventBus.getDefault().post(OnRewardVideoAdPlayResultEvent(false, 4003))
                }
                0 -> Unit
                else -> {
                    AdTracker.track(adResponse?.playtrackers?.videoclose)
                    EventBus.getDefault().post(OnRewardVideoAdPlayResultEvent(false, 4001))
                }
            }
        }
    }

    override fun onMuteChange(isMute: Boolean) {
        if (isMute) {
            AdTracker.track(adResponse?.playtrackers?.mute)
        } else {
            AdTracker.track(adResponse?.playtrackers?.unmute)
        }
    }

    override fun onPlayProgress(progress: Int) {
        adResponse?.playtrackers?.playpercentage?.run {
            for (p in this) {
                if (p.checkpoint != null) {
                    val checkPoint = p.checkpoint!!.toDouble()
                    // The target is the checkpoint fraction times the duration in seconds,
                    // truncated. A checkpoint of 0.25 on a 30-second video gives 7, and the match
                    // is exact, so the URLs fire on each callback carrying exactly 7.
                    if (progress == (checkPoint * getVideoDurationSeconds()).toInt()) {
                        AdTracker.track(p.urls)
                        Logger.log("YoudaoRewardVideoAdFragment", "" + checkPoint * getVideoDurationSeconds())
                    }
                }
            }
        }
    }

    override fun onPlayError(errorCode: Int, errorMsg: String?) {
        // Showing the close button again lets the user leave; the 1303 stored here is what onStop
        // reports.
        closeButton?.visibility = View.VISIBLE
        playResult = 1303
        reportErrors(1303)
    }

    override fun onPlayCompleted() {
        // Setting 0 keeps onStop from posting a failure event once the activity finishes.
        playResult = 0
        closeButton?.visibility = View.VISIBLE
        webView?.run {
            visibility = View.VISIBLE
            val endCardHtml = adResponse?.endcardhtml ?: ""
            // The end card HTML is loaded with an empty base URL and UTF-8 encoding.
            loadDataWithBaseURL("", endCardHtml, "text/html", "UTF-8", "")
        }
        // Reward validation runs here on completion, using the reward code and placement read from
        // the intent.
        AdTracker.checkRewardValid(rewardCode, VendorAdModel.getRewardVideoType(VendorAdModel.YOUDAO), placement)

        AnalysisTracker.create("finish_ad_in_luckywheel").run {
            platform("youdao")
            put("ad_type", "视频")
            put("ad_duration", getVideoDurationSeconds().toString())
            put("user_id", UserManager.getInstance().userId.toString())
            put("reward_code", rewardCode)
            send()
        }

        AdTracker.trackEngagementEvent(adResponse, "PLAY_FINISHED", placement)
        Logger.log("YoudaoRewardVideoAdFragment", "video play complete")
    }

    fun isSwipeBackEnabled(): Boolean {
        return false
    }

    private var viewCache: HashMap<Int, View>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        fun newInstance(): YoudaoRewardVideoAdFragment {
            return YoudaoRewardVideoAdFragment()
        }
    }
}
