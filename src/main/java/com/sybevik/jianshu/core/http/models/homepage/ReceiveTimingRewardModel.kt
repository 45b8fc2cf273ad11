/*
 * Serializable result carrying an amount, a reward code and the next timed reward.
 */
package com.sybevik.jianshu.core.http.models.homepage

import java.io.Serializable

class ReceiveTimingRewardModel(
        var jsb_amount: Int? = 0
        , var reward_code: String?
        , var next_reward: TimingRewardModel?
) : Serializable
