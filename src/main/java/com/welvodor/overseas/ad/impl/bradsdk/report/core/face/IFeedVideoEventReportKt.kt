@file:JvmName("IFeedVideoEventReportKt")

package com.welvodor.overseas.ad.impl.bradsdk.report.core.face

/**
 * 开始播放
 */
const val VIDEO_EVENT_START = 1

/**
 * 1/4进度播放完成
 */
const val VIDEO_EVENT_FIRST_QUARTILE = 2

/**
 * 中间进度播放完成
 */
const val VIDEO_EVENT_HALF = 3

/**
 * 3/4进度播放完成
 */
const val VIDEO_EVENT_THIRD_QUARTILE = 4

/**
 * 视频播放完成
 */
const val VIDEO_EVENT_END = 5

/**
 * 静音事件
 */
const val VIDEO_EVENT_MUTE = 6

/**
 * 跳过事件
 */
const val VIDEO_EVENT_SKIP = 7

/**
 * 关闭事件
 */
const val VIDEO_EVENT_CLOSE = 8

/**
 * 暂停播放
 */
const val VIDEO_PAUSE_EVENT = 102

/**
 * 视频3秒播放
 */
const val YXZL_VIDEO_EVENT_THREE = 21

/**
 * 视频5秒播放
 */
const val YXZL_VIDEO_EVENT_FIVE = 22

/**
 * 获取csj start
 */
const val CSJ_VIDEO_EVENT_START = 25
