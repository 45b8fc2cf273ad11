/*
 * Adds error and reward callbacks to onComplete for a reward flow.
 */
package com.obrovan.jshulib.ad.util

interface OnReWardCompleteListener: OnCompleteListener {

    fun onError(errCode: Int?, errMsg: String?)

    fun onReward(rewardCode: String?)

}
