package com.obrovan.jshulib.widget.floatview

import com.obrovan.jshulib.R
import com.obrovan.wireless.tracker.EventTracker

/**
 * 新人礼包入口：入口图片与曝光/点击打点
 */
object NewUserGiftABTesting {

    @JvmStatic
    fun getNewUserGiftSmallImage(): Int {
        return R.drawable.ic_new_user_gift_small
    }

    /**
     * @param from 入口所在页面，例如"我的"、"首页"
     */
    @JvmStatic
    fun traceEvent(event: String, from: String) {
        EventTracker.newAnalysisParams(event).from(from).send()
    }
}
