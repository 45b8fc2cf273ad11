/*
 * Request success, granted reward code and nullable error of a reward video.
 */
package com.obrovan.jshulib.ad.util

interface OnRewardVideoAdRequestListener {
    fun onSuccess()
    fun onReward(rewardCode: String?)
    fun onError(errorCode: Int?, errorMsg: String?)
}
