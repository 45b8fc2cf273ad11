package com.welvodor.overseas.ad.impl.bradsdk.ad

/**
 * 下载状态的回调监听
 */
interface AdDownloadListener {
    /**
     * 继续下载
     */
    fun downloadContinue()

    /**
     * 下载失败
     */
    fun downloadFail()

    /**
     * 下载完成
     */
    fun downloadFinish()

    /**
     * 未开始下载
     */
    fun downloadIdle()

    /**
     * 暂停下载
     */
    fun downloadPause()

    /**
     * 开始下载
     */
    fun downloadStart()

    /**
     * 更新下载进度
     */
    fun updateProgress(max: Int, progress: Int)
}
