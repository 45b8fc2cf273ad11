/*
 * Serializable holder of a function name, callback id and reward arguments: reward code, open type
 * and placement.
 */
package com.sybevik.jianshu.core.http.models.h5

import java.io.Serializable

data class RewardVideoAdH5Obj(var func: String?, var callbackId: String = "", var args: Award?) : Serializable {

    data class Award(var rewardCode: String?, var openType: Int?, var placement: String?) : Serializable

    /**
     * Null args or a null openType compare unequal to 1, so the result is false.
     */
    fun isNormalOpen(): Boolean {
        return args?.openType == 1
    }
}
