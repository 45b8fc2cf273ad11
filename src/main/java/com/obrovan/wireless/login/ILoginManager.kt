/*
 * Holds the fixed channel strings that the login code saves as the default channel and compares
 * against in isSocialAccountChannel.
 */
package com.obrovan.wireless.login

interface ILoginManager {
    companion object {

        const val LOGIN_CHANNEL_EMAIL = "邮箱"
        const val LOGIN_CHANNEL_GP = "G+"
        const val LOGIN_CHANNEL_QQ = "QQ"
        const val LOGIN_CHANNEL_WB = "微博"
        const val LOGIN_CHANNEL_PHONE = "手机"
        const val LOGIN_CHANNEL_WX = "微信"
        const val LOGIN_CHANNEL_ONE_LOGIN = "极验一键登陆"
    }
}
