/*
 * Maps each of four SettingsUtil.PAY_METHOD values to a channel name string, and tests a channel
 * string against each name, so a string from channelOfPay matches exactly one is...Channel check.
 */
package com.sybevik.jianshu.jspay.util

import jianshu.foundation.util.SettingsUtil

class PayUtils {
    companion object {
        const val REWARD_NAME_ALIPAY = "alipay"
        const val REWARD_NAME_WX = "wx"
        const val REWARD_NAME_BALANCE = "balance"
        const val REWARD_NAME_JSB_BALANCE = "jsb_balance"

        /**
         * Any PAY_METHOD value other than the four listed falls to the else branch and throws
         * IllegalArgumentException, so callers must pass only these four.
         */
        fun channelOfPay(payMethod: SettingsUtil.PAY_METHOD): String {
            return when (payMethod) {
                SettingsUtil.PAY_METHOD.ALI_PAY -> REWARD_NAME_ALIPAY
                SettingsUtil.PAY_METHOD.WX_WALLET -> REWARD_NAME_WX
                SettingsUtil.PAY_METHOD.JIAN_SHU_BALANCE -> REWARD_NAME_BALANCE
                SettingsUtil.PAY_METHOD.JIAN_SHU_SHELL -> REWARD_NAME_JSB_BALANCE
                else -> throw IllegalArgumentException("no such pay channel")
            }
        }

        /**
         * Exact, case-sensitive string comparison; the other checks work the same way.
         */
        fun isAliPayChannel(channel: String): Boolean = REWARD_NAME_ALIPAY == channel

        fun isWxPayChannel(channel: String): Boolean = REWARD_NAME_WX == channel

        fun isJianShuBalanceChannel(channel: String): Boolean = REWARD_NAME_BALANCE == channel

        fun isJianShuShellChannel(channel: String): Boolean = REWARD_NAME_JSB_BALANCE == channel
    }
}
