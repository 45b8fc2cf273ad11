package com.welvodor.overseas.ad.impl.bradsdk.notification

/**
 * 通知栏下载的状态回调
 */
interface LanDownLoadAdListener {
    fun onStart()
    fun onProgress(totalLength: Long, downloadedLength: Long)
    fun onStop()
    fun onDownloadContinue()
    fun onComplete()
    fun onError(throwable: Throwable?)
    fun onStartInstall()
    fun onInstalled()
    fun onRewardVerify(deepLinkResult: Boolean)
}
