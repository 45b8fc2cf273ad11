package com.sybevik.jianshu.core.http.apiservices

import com.sybevik.jianshu.core.http.models.homepage.ReceiveTimingRewardModel
import com.sybevik.jianshu.core.http.models.homepage.TimingRewardModel

import io.reactivex.Observable

import retrofit2.http.GET

/**
 * 描述：首页相关
 */

interface HomepageApiService {
    /**
     * 领取计时器奖励
     */
    @GET("v5/login_rewards/receive")
    fun receiveTimingReward(): Observable<ReceiveTimingRewardModel>

    /**
     * 查询计时器奖励
     */
    @GET("v5/login_rewards/show")
    fun queryTimingReward(): Observable<TimingRewardModel>
}
