/*
 * Plays one AudioModel at a time through a single MediaPlayer, as an Android bound service.
 * requestPlayUrl fetches a stream URL through ApiManager and wraps it in an HttpProxyCacheServer
 * proxy URL. play(url) then resets the player and prepares it asynchronously, and the prepared
 * listener starts playback. Every state change goes through switchToStatus, which records
 * mCurrentPlayStatus, tells the status listener and updates the notification. While the status is
 * START and a progress listener is set, a main-looper Handler reports position and duration once a
 * second. Clients reach the instance through MediaPlayerBinder returned by onBind.
 */
package com.sybevik.jsmedia.audio.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.net.Uri
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.sybevik.jianshu.R
import com.sybevik.jianshu.audio.notification.AudioNotificationManager
import com.sybevik.jianshu.audio.receiver.AudioBroadCastReceiver
import com.sybevik.jianshu.audio.receiver.PhoneStateCastReceiver
import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.AudioModel
import com.sybevik.jianshu.core.http.models.AudioUrlModel
import com.danikula.videocache.HttpProxyCacheServer
import com.danikula.videocache.file.FileNameGenerator
import com.danikula.videocache.file.Md5FileNameGenerator

class AudioService : Service() {
    
    private val mBinder: IBinder = MediaPlayerBinder()
    /**
     * The model most recently passed to requestPlayUrl; onSuccess compares against it by identity
     * to drop replies for older requests.
     */
    private var mCurrentSondModel: AudioModel? = null
    private var mPlayer: MediaPlayer? = null
    private var mAudioCache: HttpProxyCacheServer? = null
    private var onCompleteListener: MediaPlayer.OnCompletionListener? = null
    private var audioBroadCastReceiver: BroadcastReceiver? = null
    private var onAudioPlayStatusListener: OnAudioPlayStatusListener? = null
    private var mIsWaitingForPlaying = true
    private var mPhoneStateBroadcastReceiver: PhoneStateCastReceiver? = null
    /** 标记是否手动停止 */
    private var mIsForceStop = false
    
    /**
     * 当前播放的状态
     * Current play status
     */
    private var mCurrentPlayStatus = PLAY_STATUS_IDLE
    
    /**
     * 获取当前的状态
     */
    val currentPlayStatus: Int
        get() = mCurrentPlayStatus
    
    /**
     * 获取当前播放到的毫秒
     */
    val currentPosition: Int
        get() = if (mCurrentPlayStatus == PLAY_STATUS_START || mCurrentPlayStatus == PLAY_STATUS_PAUSE || mCurrentPlayStatus == PLAY_STATUS_COMPLETE) {
            // The player is queried only in START, PAUSE or COMPLETE; idle, loading, preparing,
            // prepared and error states report 0.
            mPlayer?.currentPosition ?: 0
        } else {
            0
        }
    
    /**
     * progress is in milliseconds, while duration is passed as stored in AudioModel; the
     * completion path sends duration * 1000 as progress, so a duration of 180 gives 180000.
     */
    public interface OnAudioProgressListener {
        fun onProcess(progress: Int, duration: Int)
    }
    
    private var onAudioProgressListener: OnAudioProgressListener? = null

    /**
     * 设置音频进度监听器
     */
    fun setOnAudioProgressListener(listener: OnAudioProgressListener?) {
        onAudioProgressListener = listener
        // startTimer returns early unless the status is START, so a listener set while paused or
        // loading first gets ticks after the next startPlaying.
        if (listener != null) {
            startTimer()
        } else {
            stopTimer()
        }
    }

    interface OnAudioPlayStatusListener {
        fun onPlayStatusChanged(status: Int)
    }

    /**
     * Runs at construction, before onCreate, so the player exists from the start. Properties
     * initialise in declaration order, so mHandler further down is not yet set here; initPlayer
     * does not use it.
     */
    init {
        initPlayer()
    }

    public override fun onBind(intent: Intent?): IBinder {
        return mBinder
    }

    override fun onCreate() {
        super.onCreate()
        // Handles the five action strings from the companion object; it stays registered until
        // onDestroy.
        audioBroadCastReceiver = AudioBroadCastReceiver(this)
        val filter = IntentFilter()
        filter.addAction(ACTION_STOP)
        filter.addAction(ACTION_PLAY)
        filter.addAction(ACTION_PAUSE)
        filter.addAction(ACTION_NEXT)
        filter.addAction(ACTION_PRE)
        registerReceiver(audioBroadCastReceiver, filter)
        registerPhoneStateBroadCastListener()
        AudioNotificationManager.getInstance().init(this)
        initHttpProxyCacheServer()
    }

    /**
     * Only drops the player reference; stopping and releasing the player happen in onUnbind.
     */
    override fun onDestroy() {
        mPlayer = null
        unregisterBroadReceiver(audioBroadCastReceiver)
        audioBroadCastReceiver = null
        unregisterBroadReceiver(mPhoneStateBroadcastReceiver)
        mPhoneStateBroadcastReceiver = null
        mAudioCache?.shutdown()
        mAudioCache = null
        super.onDestroy()
    }

    public override fun onUnbind(intent: Intent?): Boolean {
        // stopTimer sits inside let, so the progress loop is stopped only when a player exists.
        mPlayer?.let {
            it.stop()
            it.release()
            stopTimer()
        }
        AudioNotificationManager.getInstance().cancel()
        return super.onUnbind(intent)
    }

    private fun initHttpProxyCacheServer() {
        val proxyCacheServerBuilder = HttpProxyCacheServer.Builder(this)
        // The proxy keeps at most 20 cached files.
        proxyCacheServerBuilder.maxCacheFilesCount(20)
        proxyCacheServerBuilder.fileNameGenerator(object : FileNameGenerator {
            override fun generate(url: String?): String? {
                // 为缓存音频设置 key
                if (url == null) return null
                val finalUrl = if (url.indexOf("audio") != -1 && (url.indexOf("?") == -1 || url.indexOf("audio") < url.indexOf("?"))) url else null
                return finalUrl?.let {
                    val start = it.indexOf("audio")
                    val end = it.indexOf("?")
                    it.substring(start, if (end == -1) it.length else end)
                } ?: Md5FileNameGenerator().generate(url)
            }
        })
        mAudioCache = proxyCacheServerBuilder.build()
    }

    /**
     * Creates the player only if none exists, then attaches the listeners each time it is called.
     */
    private fun initPlayer(): MediaPlayer? {
        if (mPlayer == null) {
            mPlayer = MediaPlayer()
        }
        // Once prepareAsync finishes, the status moves to PREPARED and playback starts at once,
        // with no further call from a client.
        mPlayer?.let { player ->
            player.setOnPreparedListener { switchToStatus(PLAY_STATUS_PREPARED); startPlaying() }
            player.setOnCompletionListener {
                // A completion arriving while a new URL is being loaded is ignored, so it cannot
                // overwrite LOADING.
                if (mCurrentPlayStatus == PLAY_STATUS_LOADING) {
                    return@setOnCompletionListener
                }
                stopTimer()
                val duration = currentAudioModel?.duration ?: 0
                // Sends one last progress report at the full length, because the timer is already
                // stopped.
                onAudioProgressListener?.onProcess(duration * 1000, duration)
                if (mCurrentPlayStatus != PLAY_STATUS_ERROR) {
                    onCompleteListener?.onCompletion(player)
                }
                switchToStatus(PLAY_STATUS_COMPLETE)
            }
            player.setOnErrorListener { _, _, _ ->
                SafeToast.showShort(AppContext.getContext(), AppContext.getContext().getString(R.string.play_errorl))
                switchToStatus(PLAY_STATUS_ERROR)
                // Returning false makes MediaPlayer also call the completion listener. That
                // listener sees ERROR, skips onCompleteListener and sets COMPLETE.
                false
            }
        }
        return mPlayer
    }

    /**
     * A null or empty URL returns with no status change. reset clears the previous source before
     * the new one is set, and PREPARING is set right after prepareAsync is issued.
     */
    private fun play(url: String?) {
        if (TextUtils.isEmpty(url)) return
        mPlayer?.let { player ->
            player.reset()
            player.setDataSource(this, Uri.parse(url))
            player.prepareAsync()
            switchToStatus(PLAY_STATUS_PREPARING)
        }
    }
    
    /**
     * 播放或暂停
     */
    fun playOrPause(): AudioService {
        // Pauses if the player reports playing; otherwise play() decides by status. Returns this
        // so calls can be chained.
        if (mPlayer != null && mPlayer!!.isPlaying) {
            pause()
        } else {
            play()
        }
        return this
    }
    
    /**
     * Only PAUSE and PREPARED start playback, and PREPARING only shows a toast. IDLE, LOADING,
     * COMPLETE and ERROR do nothing here.
     */
    fun play() {
        mPlayer?.let { player ->
            when (mCurrentPlayStatus) {
                PLAY_STATUS_PAUSE -> {
                    startPlaying()
                }
                PLAY_STATUS_PREPARING -> {
                    preparePlyaing()
                }
                PLAY_STATUS_PREPARED -> {
                    startPlaying()
                }
            }
        }
    }

    private fun preparePlyaing() {
        SafeToast.showShort(this, AppContext.getContext().getString(R.string.play_instantly))
        mIsWaitingForPlaying = true
    }

    private fun registerPhoneStateBroadCastListener() {
        mPhoneStateBroadcastReceiver = PhoneStateCastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.intent.action.PHONE_STATE")
        // The highest possible priority places this receiver first among ordered receivers of the
        // phone-state action.
        intentFilter.priority = Integer.MAX_VALUE
        registerReceiver(mPhoneStateBroadcastReceiver, intentFilter)
    }
    
    /**
     * A null model is ignored. The current model and LOADING are set before the request is sent.
     */
    fun requestPlayUrl(audioModel: AudioModel?) {
        if (audioModel == null) return
        mCurrentSondModel = audioModel
        switchToStatus(PLAY_STATUS_LOADING)
        ApiManager.getInstance().getAudioUrl(audioModel.id, object : DefaultHttpCallback<AudioUrlModel>() {
            override fun onFailure(code: Int, msg: String?) {
                super.onFailure(code, msg)
                switchToStatus(PLAY_STATUS_ERROR)
            }

            override fun onSuccess(result: AudioUrlModel?) {
                // If requestPlayUrl ran again before this reply arrived, the reply belongs to an
                // older model and is dropped. For example, requesting A and then B means a late
                // reply for A is ignored.
                if (mCurrentSondModel !== audioModel) return
                if (!TextUtils.isEmpty(result?.url)) {
                    // getProxyUrl routes playback through the local cache. If mAudioCache is null,
                    // play receives null and returns early.
                    play(mAudioCache?.getProxyUrl(result?.url))
                } else {
                    // Clears the previous source so the player does not keep the old track.
                    mPlayer?.reset()
                    SafeToast.showShort(AppContext.getContext(), AppContext.getContext().getString(R.string.play_errorl))
                    switchToStatus(PLAY_STATUS_ERROR)
                }
            }
        })
    }
    
    /**
     * START must be set before startTimer, which returns early in any other status.
     */
    private fun startPlaying() {
        mPlayer?.start()
        switchToStatus(PLAY_STATUS_START)
        startTimer()
    }
    
    /**
     * Stopping the timer here stops progress ticks while paused.
     */
    fun pause() {
        mPlayer?.let {
            it.pause()
            stopTimer()
            switchToStatus(PLAY_STATUS_PAUSE)
        }
    }
    
    /**
     * position is in milliseconds and is passed on with no status check.
     */
    fun seekTo(position: Int) {
        mPlayer?.seekTo(position)
    }
    
    private fun unregisterBroadReceiver(receiver: BroadcastReceiver?) {
        receiver?.let { unregisterReceiver(it) }
    }
    
    /**
     * The hasMessages check keeps a second loop from starting. The first tick is sent at once, and
     * the handler reposts every 1000 ms.
     */
    fun startTimer() {
        if (mCurrentPlayStatus != PLAY_STATUS_START) return
        if (onAudioProgressListener != null && !mHandler.hasMessages(MESSAGE_SCHEDULE_PROCESS)) {
            mHandler.sendEmptyMessage(MESSAGE_SCHEDULE_PROCESS)
        }
    }
    
    /**
     * Removing the pending message ends the loop, because each tick schedules only the next one.
     */
    fun stopTimer() {
        if (mHandler.hasMessages(MESSAGE_SCHEDULE_PROCESS)) {
            mHandler.removeMessages(MESSAGE_SCHEDULE_PROCESS)
        }
    }
    
    /**
     * Bound to the main looper, so progress callbacks run on the main thread. Each tick
     * reschedules itself whatever the status, so only stopTimer ends it.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val what = msg.what
            if (what == MESSAGE_SCHEDULE_PROCESS) {
                onAudioProgressListener?.onProcess(currentPosition.toInt(), currentAudioModel?.duration ?: 0)
                sendEmptyMessageDelayed(what, 1000)
            }
        }
    }
    
    val currentAudioModel: AudioModel?
        get() = mCurrentSondModel
    
    fun getOnCompleteListener(): MediaPlayer.OnCompletionListener? = onCompleteListener

    fun setOnCompleteListener(onCompleteListener: MediaPlayer.OnCompletionListener?) {
        this.onCompleteListener = onCompleteListener
    }

    fun getOnAudioPlayStatusListener(): OnAudioPlayStatusListener? = onAudioPlayStatusListener

    fun setOnAudioPlayStatusListener(onAudioPlayStatusListener: OnAudioPlayStatusListener?) {
        this.onAudioPlayStatusListener = onAudioPlayStatusListener
    }
    
    /**
     * The listener is told before the notification changes. COMPLETE, IDLE, PREPARING and PREPARED
     * leave the notification as it is.
     */
    fun switchToStatus(currentStatus: Int) {
        mCurrentPlayStatus = currentStatus
        onAudioPlayStatusListener?.onPlayStatusChanged(currentStatus)
        when (currentStatus) {
            PLAY_STATUS_LOADING -> AudioNotificationManager.getInstance().showPause()
            PLAY_STATUS_START -> AudioNotificationManager.getInstance().showPlay()
            PLAY_STATUS_PAUSE -> AudioNotificationManager.getInstance().showPause()
            PLAY_STATUS_ERROR -> AudioNotificationManager.getInstance().showPause()
        }
    }
    
    /**
     * Clients cast the IBinder from onBind to this class and read serviceInstance to call the
     * service directly.
     */
    inner class MediaPlayerBinder : Binder() {
        val serviceInstance: AudioService
            get() = this@AudioService
    }
    
    companion object {
        const val PLAY_STATUS_IDLE = 0
        const val PLAY_STATUS_LOADING = 1
        const val PLAY_STATUS_START = 2
        const val PLAY_STATUS_PAUSE = 3
        const val PLAY_STATUS_COMPLETE = 4
        const val PLAY_STATUS_ERROR = 5
        /**
         * These two are compared only by equality; currentPosition treats both as states without a
         * readable position.
         */
        const val PLAY_STATUS_PREPARING = 2001
        const val PLAY_STATUS_PREPARED = 2002
        const val MESSAGE_SCHEDULE_PROCESS = 1001
        /**
         * These five actions are the ones registered for AudioBroadCastReceiver in onCreate.
         */
        const val ACTION_STOP = "action_stop"
        const val ACTION_PAUSE = "action_pause"
        const val ACTION_PLAY = "action_play"
        const val ACTION_NEXT = "action_next"
        const val ACTION_PRE = "action_pre"
    }
}
