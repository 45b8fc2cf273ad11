@file:JvmName("IFeedDownloadEventReportKt")

package com.welvodor.overseas.ad.impl.bradsdk.report.core.face

/**
 * 开始下载
 */
const val DOWN_LOAD_EVENT_START = 9

/**
 * 下载完成
 */
const val DOWN_LOAD_EVENT_COMPLETE = 10

/**
 * 安装完成
 */
const val DOWN_LOAD_EVENT_INSTALL_COMPLETE = 11

/**
 * 下载暂停
 */
const val DOWN_LOAD_EVENT_PAUSE = 12

/**
 * 下载恢复
 */
const val DOWN_LOAD_EVENT_RESUME = 13

/**
 * 删除文件
 */
const val DOWN_LOAD_EVENT_DELETE = 14
