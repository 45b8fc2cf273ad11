/*
 * Ad video player built on VideoView that plays muted and reports play-state codes to one
 * OnVideoViewStateChangeListener: 2 when onStart loads the URL, 3 once the player is prepared and
 * started, and 4 on completion. The view registers itself as its own prepared, info, completion
 * and error listener at construction. setUrl must be called before onStart, because onStart loads
 * whatever mCurrentUrl holds. onDestroy stops playback and detaches all four listeners, and
 * detaching from the window also stops playback.
 */
package com.welvodor.overseas.ad.impl.bradsdk.ad

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.VideoView
import androidx.annotation.Keep
import com.welvodor.overseas.ad.Trace
import com.welvodor.overseas.ad.impl.bradsdk.player.OnVideoViewStateChangeListener

@Keep
open class BRAdxVideoView : VideoView, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener {

    protected var mCurrentUrl: String? = null
    protected var mHeaders: Map<String, String>? = null

    private var mOnVideoViewStateChangeListener: OnVideoViewStateChangeListener? = null

    private var mContext: Context? = null
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs, defStyleAttr
    ) {
        initView(context)
        mContext = context
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Runs only after XML inflation, so a view built in code through the constructors never
        // gets this tag.
        this.tag = "BRVideoView_View"
    }

    fun initView(context: Context) {
        setOnPreparedListener(this)
        setOnInfoListener(this)
        setOnCompletionListener(this)
        setOnErrorListener(this)
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {

        // Returning false leaves the error unhandled here, so VideoView applies its own default
        // error handling.
        return false
    }

    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        return false
    }

    override fun onCompletion(mp: MediaPlayer?) {
        Trace.d("视频播放结束")
        mOnVideoViewStateChangeListener?.onPlayStateChanged(4)
    }


    /**
     * 播放前处理
     *
     * @param mp
     */
    override fun onPrepared(mp: MediaPlayer?) {
        // 静音播放
        mp?.setVolume(0f, 0f)
        // Starting here begins playback as soon as the media is ready, even if onStart's earlier
        // start() came before preparation finished.
        start()
        mOnVideoViewStateChangeListener?.onPlayStateChanged(3)
    }

    private fun setUrl(url: String?, headers: Map<String, String>?) {
        mCurrentUrl = url
        mHeaders = headers
        Trace.d("url:$url")
    }

    fun setUrl(url: String?) {
        // The public overload always stores null headers.
        setUrl(url, null)
    }

    fun onStart() {
        // Loads mCurrentUrl, so setUrl must have been called before this.
        setVideoPath(mCurrentUrl)
        mOnVideoViewStateChangeListener?.onPlayStateChanged(2)
        // VideoView keeps this as the target state and begins playing once prepared; onPrepared
        // then calls start again.
        start()
    }

    fun onPause() {
        Trace.d("视频暂停")
        pause()
    }

    fun onResume() {
        Trace.d("视频回复")
        if (!isPlaying) {
            start()
        } else {
            start()
        }
    }

    fun onCurrentPosition(): Int {
        // Milliseconds; VideoView returns 0 while the player is not in a playback state.
        return currentPosition
    }

    fun getAdDuration(): Int {
        // Milliseconds; VideoView returns -1 until the media is prepared.
        return duration
    }


    fun release() {
    }

    private fun togglePlay() {
    }

    fun onDestroy() {
        Trace.d("视频需要销毁，释放资源")
        // Any exception during teardown is printed and swallowed so the caller is not interrupted.
        try {
            if (isPlaying) {
                stopPlayback()
            }
            setVideoURI(null)
            setOnPreparedListener(null)
            setOnCompletionListener(null)
            setOnErrorListener(null)
            setOnInfoListener(null)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    // 视图修复
    fun resizeView(width: Int, height: Int) {
        // Posted so the change runs later on the UI thread instead of inside the caller's current
        // pass.
        post(object : Runnable {
            override fun run() {
                // Works out to height, e.g. 300 / 600 * 600 = 300; a width of 0 gives NaN, which
                // toInt() turns into 0.
                val newHeight = 1.0f * height / width * width

                if (layoutParams != null) {
                    layoutParams.width = width
                }

                if (layoutParams != null) {
                    layoutParams.height = newHeight.toInt()
                }

                Trace.d("BRAdSDK", "【BRVideoView】[resizeView] w: ${layoutParams?.width} & height: ${layoutParams?.height}")
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        try {
            stopPlayback()
            release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setOnVideoViewStateChangeListener(listener: OnVideoViewStateChangeListener) {
        // Only one listener is kept; each call replaces the previous one.
        mOnVideoViewStateChangeListener = listener
    }
}
