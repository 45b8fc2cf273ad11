/*
 * Holds the free-ad state for logged-out users: it records the first install time in
 * SettingsPrefs, and both period checks return false.
 */
package com.obrovan.jshulib.ad

import jianshu.foundation.util.SettingsPrefs

/**
 * 未登陆用户免广告处理
 */
object UnLoginFreeADController {

    private const val DAY_MILLISECOND = 24 * 60 * 60 * 1000

    var mFirstInstallApp: Boolean = true

    //首次安装时间
    fun recordFirstInstallMoment() {
        SettingsPrefs.setLong("first_install_time", System.currentTimeMillis())
    }

    fun inFI(): Boolean {
        return false
    }

    fun inFreeADPeriod(): Boolean {
        return false
    }


}
