package com.sybevik.jianshu.core.http.models.ad

/**
 * 激励视频广告配置
 * @param jumpEnable 激励广告是否可跳过
 */
data class RewardVideoAdConfig(var jumpEnable: Boolean)
