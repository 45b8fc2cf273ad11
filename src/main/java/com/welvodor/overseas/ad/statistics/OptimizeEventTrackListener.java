package com.welvodor.overseas.ad.statistics;

/**
 * <br> ClassName:   OptimizeEventTrackListener
 * <br> Description: 用于记录埋点数据
 */
interface OptimizeEventTrackListener {
}
