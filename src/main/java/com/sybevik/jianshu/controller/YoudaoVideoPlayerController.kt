/*
 * A video player overlay that inflates its own layout and turns the base player's numeric play
 * states into visibility changes for the cover, centre start button, loading spinner, error panel
 * and bottom bar. It also forwards events to optional listeners. The base class calls
 * onPlayStateChanged: state 2 starts its progress timer, and states 0, -1 and 7 cancel it.
 * updateProgress writes a remaining-seconds countdown and hands the position to
 * performProgressListener, which reports each whole second once. Clicks on retry, start and mute
 * are routed through onClick, while clicks on the root layout go to an outside listener.
 */
package com.sybevik.jianshu.controller

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.sybevik.jianshu.jsvideo.NiceVideoPlayerController
import com.sybevik.jianshu.jsvideo.PlayerLog
import com.sybevik.jianshu.video.R

class YoudaoVideoPlayerController(context: Context?) : NiceVideoPlayerController(context), View.OnClickListener {
    private var rootLayout: RelativeLayout? = null
    private var progressLoading: ProgressBar? = null
    private var ivCover: ImageView? = null
    private var ivCenterStart: ImageView? = null
    private var llError: LinearLayout? = null
    private var tvRetry: TextView? = null
    private var tvCountDown: TextView? = null
    private var llBottomController: LinearLayout? = null
    private var ivMuteMode: ImageView? = null
    var onPlayErrorListener: OnPlayErrorListener? = null
    var onPlayProgressListener: OnPlayProgressListener? = null
    var onMuteChangeListener: OnMuteChangeListener? = null
    var onPreparedListener: OnPreparedListener? = null
    var onPreparingListener: OnPreparingListener? = null
    var onPlayCompletedListener: OnPlayCompletedListener? = null
    /**
     * Starts at -1 so that second 0 differs from it and is reported on the first update.
     */
    private var lastPlaySecond: Long = -1

    /**
     * Integer division truncates, so positions 1500 and 1999 both give second 1 and only the first
     * of them fires the listener. lastPlaySecond changes only while a listener is attached, so a
     * listener added later still gets the next update.
     */
    private fun performProgressListener(position: Long) {
        val second = position / 1000
        if (onPlayProgressListener != null) {
            if (second != lastPlaySecond) {
                onPlayProgressListener!!.onPlayProgress(second.toInt())
                lastPlaySecond = second
                PlayerLog.log("progress:" + second + "  duration:" + mNiceVideoPlayer.duration)
            }
        }
    }

    /**
     * The icon's selected state mirrors the mute state, and onClick reads it back to decide the
     * next toggle.
     */
    private fun setMuteMode(isMute: Boolean) {
        mNiceVideoPlayer.setMuteMode(isMute)
        ivMuteMode?.isSelected = isMute
        onMuteChangeListener?.onMuteChange(isMute)
    }

    /**
     * Only the bottom controller is affected, despite the name.
     */
    private fun setTopBottomVisible(visible: Boolean) {
        llBottomController?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The layout is attached to this view so the findViewById calls below can find its children.
     * The three clickable views share this class as their listener and are told apart by id in
     * onClick.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.video_player_controller_youdao, this, true)
        rootLayout = findViewById(R.id.root_layout)
        progressLoading = findViewById(R.id.progress_loading)
        ivCover = findViewById(R.id.iv_cover)
        ivCenterStart = findViewById(R.id.iv_center_start)
        llError = findViewById(R.id.ll_error)
        tvRetry = findViewById(R.id.tv_retry)
        tvCountDown = findViewById(R.id.tv_count_down)
        llBottomController = findViewById(R.id.ll_bottom_controller)
        ivMuteMode = findViewById(R.id.iv_mute_mode)
        tvRetry?.setOnClickListener(this)
        ivCenterStart?.setOnClickListener(this)
        ivMuteMode?.setOnClickListener(this)
    }

    /**
     * Shows the raw value. The next updateProgress overwrites it with the formatted countdown.
     */
    override fun setLength(length: Long) {
        tvCountDown?.text = length.toString()
    }

    fun setVideoClickListener(listener: View.OnClickListener) {
        rootLayout?.setOnClickListener(listener)
    }

    public override fun imageView(): ImageView? {
        return ivCover
    }

    /**
     * A null view gives a null id, which matches no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.tv_retry) {
            mNiceVideoPlayer?.restart()
        } else if (id == R.id.iv_center_start) {
            mNiceVideoPlayer?.play()
        } else if (id == R.id.iv_mute_mode) {
            // When the icon is unselected or missing, this mutes. When it is selected, this
            // unmutes.
            setMuteMode(!(ivMuteMode?.isSelected ?: false))
        }
    }

    override fun onPlayError(errorCode: Int, errorMsg: String?) {
        super.onPlayError(errorCode, errorMsg)
        onPlayErrorListener?.onPlayError(errorCode, errorMsg)
    }

    /**
     * States not listed here are ignored.
     */
    override fun onPlayStateChanged(playState: Int) {
        when (playState) {
            0 -> {
                cancelUpdateProgressTimer()
                ivCover?.visibility = View.VISIBLE
                ivCenterStart?.visibility = View.VISIBLE
            }
            // preparing
            1 -> {
                progressLoading?.visibility = View.VISIBLE
                ivCover?.visibility = View.VISIBLE
                llError?.visibility = View.GONE
                ivCenterStart?.visibility = View.GONE
                onPreparingListener?.onPreparing()
            }
            // prepared
            2 -> {
                startUpdateProgressTimer()
                onPreparedListener?.onPrepared()
            }
            3 -> {
                progressLoading?.visibility = View.GONE
                ivCover?.visibility = View.GONE
                ivCenterStart?.visibility = View.GONE
            }
            4 -> {
                ivCenterStart?.visibility = View.VISIBLE
            }
            5 -> {
                progressLoading?.visibility = View.VISIBLE
            }
            6 -> {
                progressLoading?.visibility = View.VISIBLE
            }
            // error
            -1 -> {
                cancelUpdateProgressTimer()
                setTopBottomVisible(false)
                llError?.visibility = View.VISIBLE
            }
            // completed
            7 -> {
                cancelUpdateProgressTimer()
                ivCenterStart?.visibility = View.VISIBLE
                ivCover?.visibility = View.VISIBLE
                updateProgress()
                onPlayCompletedListener?.onPlayCompleted()
            }
        }
    }

    override fun onPlayModeChanged(playMode: Int) {

    }

    /**
     * Brings back the idle look (cover and start button) without notifying any listener.
     */
    override fun reset() {
        cancelUpdateProgressTimer()
        ivCenterStart?.visibility = View.VISIBLE
        ivCover?.visibility = View.VISIBLE
        progressLoading?.visibility = View.GONE
        llError?.visibility = View.GONE
        progressLoading?.visibility = View.GONE
    }

    override fun setImage(resId: Int) {
        ivCover?.setImageResource(resId)
    }

    override fun setTitle(title: String?) {

    }

    /**
     * A missing player counts as position 0 and duration 0. Example: duration 15000 and position
     * 4200 give (15000 - 4200) / 1000 = 10 seconds on the countdown.
     */
    override fun updateProgress() {
        val position = mNiceVideoPlayer?.currentPosition?.toLong() ?: 0L
        val duration = mNiceVideoPlayer?.duration ?: 0L
        // While a seek is in progress the countdown text is left alone, but the progress listener
        // below is still called.
        if (!isInSeek()) {
            tvCountDown?.text = resources.getString(R.string.video_ad_count_down, (duration - position) / 1000)
        }
        performProgressListener(position)
    }

    override fun showChangePosition(duration: Long, newPositionProgress: Int) {

    }

    override fun hideChangePosition() {

    }

    override fun showChangeVolume(newVolumeProgress: Int) {

    }

    override fun hideChangeVolume() {

    }

    override fun showChangeBrightness(newBrightnessProgress: Int) {
    }

    override fun hideChangeBrightness() {
    }

    /**
     * Each listener below is optional and is invoked only when set. All are called from the
     * controller's own callbacks.
     */
    interface OnPlayErrorListener {
        fun onPlayError(errorCode: Int, errorMsg: String?)
    }

    interface OnPlayProgressListener {
        fun onPlayProgress(second: Int)
    }

    interface OnMuteChangeListener {
        fun onMuteChange(isMute: Boolean)
    }

    interface OnPreparedListener {
        fun onPrepared()
    }

    interface OnPreparingListener {
        fun onPreparing()
    }

    interface OnPlayCompletedListener {
        fun onPlayCompleted()
    }
}
