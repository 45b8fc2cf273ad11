/*
 * Gathers device and network details into one mutable object whose nullable fields stay null until
 * set. Property initializers run first, top to bottom, including formatNet for connectiontype;
 * then the init block adds density, width, height, maker and model. checkAndFill can be called
 * later to refill did, mac and ua if they came back empty.
 */
package com.sybevik.jianshu.core.http.models.ad

import android.os.Build
import android.text.TextUtils

import jianshu.foundation.a_2
import jianshu.foundation.util.d_2
import jianshu.foundation.util.e
import jianshu.foundation.util.s

/**
 * 设备信息
 */
class ADAWDevice {

    var ext: String? = null
    var did: String? = e.a(a_2.a())               //机器ID
    var mac: String? = d_2.n()                //Mac地址
    var ua: String? = d_2.u()
    var carrier: Int? = d_2.h()          //运营商
    var ip: Int? = null
    var w: Int? = null                            //设备屏幕宽度
    var h: Int? = null                            //设备屏幕高度
    var ts: Long? = null
    var make: String? = null                              //设备制造商信息
    var model: String? = null                             //设备型号
    var devicetype: Int? = 1       //手机端: 1
    var os: Int? = 4 //Android: 4
    var osv: String? = null                               //系统版本
    var lan: String? = null                               //设备的语言
    var density: Int? = null                              //屏幕像素密度
    var orientation: Int? = null
    var connectiontype: Int? = formatNet()         //网络链接方式

    init {
        // This local keeps the exact density; the density property gets its whole-number part.
        val density: Float
        density = a_2.a().resources.displayMetrics.density
        // Example: a density of 2.75 is stored here as 2, while a width of 1080 divided by 2.75
        // gives w = 392. If density is 0 or less, the block below is skipped and w and h stay
        // null.
        this.density = density.toInt()
        // Width and height are divided by the exact density, so fractional densities are kept.
        if (density > 0) {
            w = (d_2.s() / density).toInt()
            h = (d_2.r() / density).toInt()
        }
        make = Build.MANUFACTURER
        model = Build.MODEL
    }

    private fun formatNet(): Int {
        val networkType = s.d()
        var connecttype = 4
        // Maps s.d() results 1, 2, 3 and 4 to 2, 4, 5 and 6. Any other result gives 3 when s.i()
        // is true, else 0.
        when (networkType) {
            1 -> connecttype = 2
            2 -> connecttype = 4
            3 -> connecttype = 5
            4 -> connecttype = 6
            else -> connecttype = if (s.i()) 3 else 0
        }
        return connecttype
    }

    fun checkAndFill() {
        // TextUtils.isEmpty treats null and "" alike, so either case refills the value with the
        // same call its initializer used.
        if (TextUtils.isEmpty(did)) {
            did = e.a(a_2.a())
        }

        if (TextUtils.isEmpty(mac)) {
            mac = d_2.n()
        }

        if (TextUtils.isEmpty(ua)) {
            ua = d_2.u()
        }
    }

}
