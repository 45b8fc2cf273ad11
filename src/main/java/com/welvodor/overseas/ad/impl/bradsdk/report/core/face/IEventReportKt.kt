/*
 * Integer event codes for ad reporting. @file:JvmName fixes the Java class name, so Java callers
 * reach these codes as static fields of IEventReportKt. Codes 21 and 22 here share their values
 * with the three- and five-second video codes in IFeedVideoEventReportKt.
 */
@file:JvmName("IEventReportKt")

package com.welvodor.overseas.ad.impl.bradsdk.report.core.face

/**
 * 关闭广告
 */
const val CLOSE_AD_EVENT = 100

/**
 * 不感兴趣
 */
const val DISLIKE_AD_EVENT = 101

/**
 * stop用户点击开屏跳转锚点事件
 */
const val STOP_USER_CLICK_START_KD = 103

/**
 * stop用户点击音量按钮事件
 */
const val USER_CLICK_SOUND_KD = 104

/**
 * stop用户点击开屏音量按钮事件
 */
const val USER_CLICK_START_SOUND_KD = 105

/**
 * stop用户点击重新开始点击事件
 */
const val USER_RESTART_KD = 106

/**
 * stop用户点击全屏点击事件
 */
const val USER_FULL_KD = 107

/**
 * stop用户点击退出全屏点击事件
 */
const val USER_QUIT_FULL_KD = 108

/**
 * stop用户点击顶部锚点事件
 */
const val USER_TOP_KD = 109

/**
 * stop用户点击底部锚点事件
 */
const val USER_BOTTOM_KD = 110

/**
 * stop用户强制qy
 */
const val USER_AD_QY = 111

/**
 * 应用开屏deeplink跳转成功
 */
const val DEEPLINK_EVENT_START_SUCCESS = 15

/**
 * 应用开屏deeplink跳转失败
 */
const val DEEPLINK_EVENT_START_FAIL = 16

const val DEEPLINK_EVENT_KD = 17

const val DEEPLINK_EVENT_KD_NO = 18

const val APP_START_KD = 19

const val APP_INSTALL_YX = 20

/**
 * 视频3秒播放成功
 */
const val VIDEO_START_THREE_YX = 21

/**
 * 视频5秒播放成功
 */
const val VIDEO_START_FIVE_YX = 22

/**
 * 开始点击play_start上报
 */
const val DEEPLINK_START_YX = 23

/**
 * 开始点击install_start上报
 */
const val APP_START_INSTALL_KY = 24

/**
 * Stands apart from the low-numbered codes and the 100–111 codes.
 */
const val BIDDING_EVENT = 200
