package com.sybevik.jianshu.audio.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.GlobalAudioPlayWindow
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.AudioModel
import com.sybevik.jianshu.core.http.models.article.BookRespModel
import com.sybevik.jsmedia.audio.service.AudioService
import com.sybevik.jsmedia.audio.service.AudioService.OnAudioPlayStatusListener
import com.sybevik.jsmedia.audio.service.AudioService.OnAudioProgressListener
import com.obrovan.jshulib.utils.NotificationAreEnabledDialogUtil
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.QianEventReporter
import jianshu.foundation.util.FileSizeUtil
import jianshu.foundation.util.NetworkUtil

class AudioPlayManager : OnAudioPlayStatusListener, OnAudioProgressListener {

    private val serviceConn = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {}

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            audioService = (service as AudioService.MediaPlayerBinder).serviceInstance
            audioService?.let {
                isBindService = true
                it.setOnAudioPlayStatusListener(this@AudioPlayManager)
                if (!onAudioProgressListeners.isNullOrEmpty()) {
                    it.setOnAudioProgressListener(this@AudioPlayManager)
                }
                it.setOnCompleteListener { autoPlay() }
                it.requestPlayUrl(currentPlayAudio)
            }
        }
    }

    private var audioService: AudioService? = null
    var currentPlayAudio: AudioModel? = null

    private var playList = AudioPlayListModel()

    var sponsor: String? = null
    private var isBindService = false

    private var onAudioChangeListeners: MutableMap<String?, OnAudioChangeListener>? = null
    private var onAudioPlayStatusListeners: MutableMap<String?, OnAudioPlayStatusListener>? = null
    private var onBookAudiosListeners: MutableMap<String?, OnBookAudiosListener>? = null

    private var onAudioProgressListeners: MutableMap<String?, OnAudioProgressListener>? = null

    private var mContext: Context = AppContext.getContext()

    private var playTime = 0L

    private var pauseTime = 0L

    private var isAutoPlay = false

    val book: BookRespModel?
        get() = playList.book

    /**
     * 当前正在播放音频在播放列表的位置
     */
    fun getCurrentPlayAudioIndex(): Int = playList.list.indexOf(currentPlayAudio)

    fun getCurrentPlayStatus(): Int = audioService?.currentPlayStatus ?: 0

    fun getCurrentPosition(): Int = audioService?.currentPosition ?: 0

    fun getPlayList(): MutableList<AudioModel> = playList.list

    fun getPlayListCount(): Int = playList.list.size

    fun isCurrentPlayAudio(audioId: Long?): Boolean = audioId != null && (currentPlayAudio?.id == audioId) && isBindService

    fun isCurrentPlayAudio(audioModel: AudioModel?): Boolean {
        return isCurrentPlayAudio(audioModel?.id)
    }

    fun isPaidBook(): Boolean {
        return playList.isPaidBook()
    }

    fun isSponsor(tag: String?): Boolean = sponsor == tag

    override fun onPlayStatusChanged(status: Int) {
        recordPlayDuration(status)
        GlobalAudioPlayWindow.refresh(if (status == 0 || status == 3 || status == 5) 2 else 1)
        if (isAutoPlay) {
            if (status == 2002) {
                EventTracker.trackAudioPlay(mContext, currentPlayAudio, book, "")
            }
        }

        if (onAudioPlayStatusListeners != null) {
            for (listener in onAudioPlayStatusListeners!!.values) {
                listener.onPlayStatusChanged(status)
            }
        }
    }

    override fun onProcess(progress: Int, duration: Int) {
        if (onAudioProgressListeners != null) {
            for (listener in onAudioProgressListeners!!.values) {
                listener.onProcess(progress, duration)
            }
        }
    }

    fun pause() {
        audioService?.pause()
    }

    fun play() {
        audioService?.play()
    }

    fun playAudio(audioId: Long) {
        isAutoPlay = false
        val audioList = playList.list.filter { audioModel -> audioModel.id == audioId }
        for (model in audioList) {
            playAudio(model)
        }
    }

    fun playBookAudio(book: BookRespModel, audioModel: AudioModel?) {
        audioModel?.let {
            playList.update(book, it)
            playQuick(it)
        }
        requestBookAudios(book)
    }

    fun playNext() {
        playNext(false)
    }

    fun playPre() {
        isAutoPlay = false
        if (getPlayListCount() == 0 || getPlayList().all { it.isNeedBuy() }) {
            return
        }
        var nextIndex = getCurrentPlayAudioIndex() - 1
        nextIndex = if (nextIndex < 0) getPlayListCount() - 1 else nextIndex

        val model = getPlayList()[nextIndex]
        if (model.isNeedBuy()) {
            currentPlayAudio = model
            SafeToast.showResId(AppContext.getContext(), R.string.has_skip_paid_audio_for_you)
            playPre()
        } else {
            playAudio(model)
        }
    }

    fun playQuick(audioModel: AudioModel) {
        isAutoPlay = false
        if (isCurrentPlayAudio(audioModel)) play()
        else playAudio(audioModel)
    }


    fun playSingleAudio(audioModel: AudioModel?) {
        isAutoPlay = false
        audioModel?.let {
            playList.update(it)
            playAudio(it)
        }
    }

    fun seekTo(position: Int) {
        audioService?.seekTo(position)
    }

    fun seekToBy(progress: Int, max: Int) {
        currentPlayAudio?.let { audio ->
            val duration = audio.duration * 1000
            val position = duration / max * progress
            seekTo(position)
        }
    }

    fun startTimer() {
        audioService?.startTimer()
    }

    fun stopTimer() {
        audioService?.stopTimer()
    }

    fun updatePlayListAndBook(audioModels: MutableList<AudioModel>?, book: BookRespModel?) {
        audioModels?.let { playList.update(book, it) }
    }

    fun updatePurchased(payType: String, audioModel: AudioModel?) {
        if (payType == "buy_novel") {
            for (audioModel in playList.list) {
                audioModel.setPurchased(true)
            }
        } else {
            for (model in playList.list) {
                val id = model.id
                if (audioModel != null && id == audioModel.id) {
                    model.setPurchased(true)
                }
            }
        }
    }

    fun registerAudioChangeListener(key: String, listener: OnAudioChangeListener) {
        if (onAudioChangeListeners == null) {
            onAudioChangeListeners = LinkedHashMap()
        }
        onAudioChangeListeners?.put(key, listener)
    }

    fun registerAudioPlayStatusListener(key: String, listener: OnAudioPlayStatusListener) {
        if (onAudioPlayStatusListeners == null) {
            onAudioPlayStatusListeners = LinkedHashMap()
        }
        onAudioPlayStatusListeners?.put(key, listener)
    }

    fun registerAudioProgressListener(tag: String, listener: OnAudioProgressListener) {
        if (onAudioProgressListeners == null) {
            onAudioProgressListeners = LinkedHashMap()
        }
        onAudioProgressListeners?.put(tag, listener)
        audioService?.setOnAudioProgressListener(this)
    }

    fun registerBookAudiosListener(tag: String, listener: OnBookAudiosListener) {
        if (onBookAudiosListeners == null) {
            onBookAudiosListeners = LinkedHashMap()
        }
        onBookAudiosListeners?.put(tag, listener)
    }

    fun removeAudio(audioModel: AudioModel?) {
        if (audioModel != null) {
            if (isCurrentPlayAudio(audioModel)) playNext()
            playList.list.remove(audioModel)
        }
    }

    fun unregisterAudioChangeListener(key: String) {
        onAudioChangeListeners?.remove(key)
    }

    fun unregisterAudioPlayStatusListener(key: String) {
        onAudioPlayStatusListeners?.remove(key)
    }

    fun unregisterAudioProgressListener(tag: String) {
        onAudioProgressListeners?.remove(tag)
        if (onAudioProgressListeners?.isEmpty() == true) {
            audioService?.setOnAudioProgressListener(null)
        }
    }

    fun unregisterBookAudiosListener(tag: String) {
        onBookAudiosListeners?.remove(tag)
    }

    internal fun autoPlay() {
        playNext(true)
    }

    private fun calculatePlayDuration() {
        if (playTime == 0L) return
        pauseTime = System.currentTimeMillis()
        val s = (pauseTime - playTime) / 1000
        QianEventReporter.upload(QianEventReporter.QianEventBuilder.audioPlayingRecord(currentPlayAudio, s))
        val analysisParams = EventTracker.createAnalysisParams()
        analysisParams.eventName("audio_play_time")
        analysisParams.time(s)
        analysisParams.send()
        playTime = 0L
        pauseTime = 0L
    }

    // Status 2 starts timing; 0, 3, 4 and 5, or 1 while timing, end it
    private fun recordPlayDuration(status: Int) {
        if (playTime == 0L && status == 2) {
            playTime = System.currentTimeMillis()
        } else if (status == 3 ||
                status == 4 ||
                status == 0 ||
                status == 5) {
            calculatePlayDuration()
        } else if (playTime != 0L && status == 1) {
            calculatePlayDuration()
        }
    }

    private fun requestBookAudios(book: BookRespModel) {
        if (playList.isNeedLoadBookAudios(book)) {
            playList.status = AudioPlayListModel.STATUS_LOADING
            onBookAudiosListeners?.values?.forEach {
                it.onBookRequest(AudioPlayListModel.STATUS_LOADING)
            }
            ApiManager.getInstance().getAudioList(book.id, object : DefaultHttpCallback<MutableList<AudioModel>>() {
                override fun onCompleted() {
                    super.onCompleted()
                    playList.status = AudioPlayListModel.STATUS_COMPLETE
                    onBookAudiosListeners?.values?.forEach {
                        it.onBookRequest(AudioPlayListModel.STATUS_COMPLETE)
                    }
                }

                override fun onSuccess(model: MutableList<AudioModel>?) {
                    super.onSuccess(model)
                    model?.let {
                        playList.update(book, it)
                    }
                }
            })
        }
    }

    private fun playNext(isAutoPlay: Boolean) {
        this.isAutoPlay = isAutoPlay
        if (getPlayListCount() == 0 || getPlayList().all { it.isNeedBuy() }) {
            return
        }
        var nextIndex = getCurrentPlayAudioIndex() + 1
        nextIndex = if (nextIndex >= getPlayListCount()) 0 else nextIndex


        val model = getPlayList()[nextIndex]
        if (model.isNeedBuy()) {
            currentPlayAudio = model
            SafeToast.showResId(AppContext.getContext(), R.string.has_skip_paid_audio_for_you)
            playNext(isAutoPlay)
        } else {
            playAudio(model)
        }
    }

    private fun playAudio(audioModel: AudioModel) {
        currentPlayAudio = audioModel
        if (isBindService) {
            audioService?.requestPlayUrl(audioModel)
        } else {
            mContext.bindService(Intent(mContext, AudioService::class.java), serviceConn, Context.BIND_AUTO_CREATE)
        }
        onAudioChangeListeners?.values?.forEach {
            it.onAudioChange(audioModel)
        }
    }

    private fun reset() {
        audioService?.switchToStatus(0)
        audioService = null
        isBindService = false
        playList.clear()
        currentPlayAudio = null

        isAllowMobileNetworkPlay = false
    }

    fun destroyService() {
        if (isBindService) {
            mContext.unbindService(serviceConn)
            reset()
        }
    }

    interface OnAudioChangeListener {
        fun onAudioChange(audioModel: AudioModel?)
    }

    interface OnBookAudiosListener {
        fun onBookRequest(status: Int)
    }

    companion object {
        private val LIMIT_SIZE = 1024 * 1024 * 3
        private var audioPlayManager: AudioPlayManager? = null
        internal var isAllowMobileNetworkPlay = false

        val instance: AudioPlayManager
            get() {
                if (audioPlayManager == null) {
                    audioPlayManager = AudioPlayManager()
                }
                return audioPlayManager!!
            }

        @JvmOverloads
        fun check(context: Context, audioSize: Long, positiveListener: DialogUtils.PositiveCallback, negativeListener: DialogUtils.NegativeCallback? = null) {
            if (!isAllowMobileNetworkPlay && NetworkUtil.isMobileConnected(context) && audioSize > LIMIT_SIZE) {
                val size = FileSizeUtil.formatFileSize(audioSize)
                val string = context.getString(R.string.hint_mobile_play_audio, size)
                DialogUtils.showWarmReminderDialog(context, string , object : DialogUtils.PositiveCallback{
                    override fun onPositiveClicked() {
                        isAllowMobileNetworkPlay = true
                        positiveListener.onPositiveClicked()
                        NotificationAreEnabledDialogUtil.checkAudioNotificationAreEnabled(context)
                    }
                }, object : DialogUtils.NegativeCallback{
                    override fun onNegativeCallback() {
                        negativeListener?.onNegativeCallback()
                    }
                })
            } else {
                positiveListener.onPositiveClicked()
                NotificationAreEnabledDialogUtil.checkAudioNotificationAreEnabled(context)
            }
        }
    }
}
