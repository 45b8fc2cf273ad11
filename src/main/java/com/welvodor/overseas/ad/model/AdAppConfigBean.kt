/*
 * Mutable holder of interstitial ad settings: an interval plus show counts for app start, return
 * from background and switch toggles, each defaulting to zero until set.
 */
package com.welvodor.overseas.ad.model

class AdAppConfigBean {
    /**
     * 插屏广告间隔时长
     */
    var inScrInterval: Int = 0

    /**
     * 启动APP展示插屏广告次数
     */
    var insScrShowsByStartUp: Int = 0

    /**
     * 切后台到前台展示插屏广告次数
     */
    var inScrShowsByBack: Int = 0
    /**
     * 广告开关切换展示插屏广告次数
     */
    var inScrShowsBySwitch: Int = 0

    override fun toString(): String {
        return "AdAppConfigBean(inScrInterval=$inScrInterval, insScrShowsByStartUp=$insScrShowsByStartUp, inScrShowsByBack=$inScrShowsByBack, inScrShowsBySwitch=$inScrShowsBySwitch)"
    }


}
