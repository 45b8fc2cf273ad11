/*
 * Holds a withdrawal fee, a disable flag and a minimum amount, which default to zero, false and
 * zero.
 */
package com.sybevik.jianshu.core.http.models

class RewardShellResp {
    // 体现手续费
    var handling_fee: Int = 0
    // 是否禁用提现
    var disable: Boolean = false
    // 最小提现金额
    var min_amount: Double = 0.0
}
