/*
 * Declares the download-button reporting callbacks: start, completion, install completion, pause,
 * resume, file deletion and install start. Each one receives a nullable ReportData and a nullable
 * AdsModel, so an implementation must accept null for either.
 */
package com.welvodor.overseas.ad.impl.bradsdk.report.core.face

import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel
import com.welvodor.overseas.ad.impl.bradsdk.report.core.impl.ReportData

/**
 * Described: 下载按钮事件上报类
 */
interface IFeedDownloadEventReport {

    /**
     * 下载按钮开始下载
     */
    fun onDownloadStart(report: ReportData?, adInfo: AdsModel?)

    /**
     * 任务下载完成事件
     */
    fun onDownloadComplete(report: ReportData?, adInfo: AdsModel?)

    /**
     * 安装完成事件
     */
    fun onDownloadInstallComplete(report: ReportData?, adInfo: AdsModel?)

    /**
     * 任务暂停下载事件
     */
    fun onDownloadPause(report: ReportData?, adInfo: AdsModel?)

    /**
     * 任务恢复下载事件
     */
    fun onDownloadResume(report: ReportData?, adInfo: AdsModel?)

    /**
     * 任务删除文件事件
     */
    fun onDownloadDeleteFile(report: ReportData?, adInfo: AdsModel?)

    /**
     * Unlike the other callbacks, it has no matching code among the DOWN_LOAD_EVENT constants
     * 9–14.
     */
    fun onStartInstall(report: ReportData?, adInfo: AdsModel?)
}
