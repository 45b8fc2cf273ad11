/*
 * Works out how long remains until start_time and whether the reward can be received now, logging
 * each computation.
 */
package com.sybevik.jianshu.core.http.models.homepage

import java.io.Serializable

import jianshu.foundation.util.LogUtil

class TimingRewardModel(
        var jsb_amount: Int? = 0
        , var start_time: Long?
) : Serializable{
    val remainingTime: Long
        get() {
            val startTime = start_time ?: 0
            // Dividing milliseconds by 1000 compares start_time in whole seconds; for example,
            // start 1000 at 990000 ms leaves 10.
            val current = System.currentTimeMillis() / 1000
            val remainTime = startTime - current
            LogUtil.logInfo("TimingRewardModel","startTime:$startTime current:$current remain:$remainTime")
            return remainTime
        }

    /**
     * 是否到了可领取奖励时间
     */
    val isCanReceiveReward: Boolean
        get() = if (start_time != null && start_time!! > 0) {
            remainingTime <= 0
        } else {
            false
        }
}
