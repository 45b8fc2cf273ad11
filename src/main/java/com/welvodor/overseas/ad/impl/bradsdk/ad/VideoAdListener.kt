package com.welvodor.overseas.ad.impl.bradsdk.ad

import android.view.View

/**
 * Set through BRNativeAd.setVideoListener; only video ads need it.
 */
interface VideoAdListener {

    /**
     * 视频播放完成
     */
    fun onVideoAdComplete(view: View?)
    /**
     * 视频播放出错
     */
    fun onVideoError(code: Int, message: String?)

    /**
     * 视频加载结束
     * @param view
     */
    fun onVideoLoad(view: View?)

    /**
     *   开始播放视频
     * @param view
     */
    fun onVideoAdStartPlay(view: View?)

    /**
     *   暂停播放视频
     * @param view
     */
    fun onVideoAdPaused(view: View?)

    /**
     * 进度更新
     */
    fun onProgressUpdate(total: Long, current: Long)

}
