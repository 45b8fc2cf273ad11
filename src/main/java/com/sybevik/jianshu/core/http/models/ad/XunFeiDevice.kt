package com.sybevik.jianshu.core.http.models.ad

import android.text.TextUtils

import jianshu.foundation.a_2
import jianshu.foundation.util.d_2
import jianshu.foundation.util.e
import jianshu.foundation.util.s

class XunFeiDevice {

    var device_type: Int? = 0// 设备类型。取值： 0：未知类型 1：手机 2：平板 3：联网电视 4：联网设备 条件必填：联网电视底价媒体必填
    var os: Int? = 0// 操作系统类型。取值： 0：未知系统 1：iOS 2：Android 3：WP
    var adid: String? = e.a(a_2.a()) // Android advertising id, 必填：安卓设备必填(两者必填其一, 两者都填优先使用imei)
    var imei: String? = e.b(a_2.a()) // IMEI码(需 md5 传输), 必填：IOS设备必填
    var mac: String? = d_2.n()// mac地址信息，xx:xx:xx:xx:xx:xx 的形式（全部大写，md5传输), 必填：广东联通和浙江电信必填
    var ip: Int? = null // 设备 ip 地址, 必填：广东联通和浙江电信必填
    var orientation: Int? = null // 设备方向
    var density: Int? = null // 屏幕像素密度：PPI 
    var carrier: Int? = d_2.h()// 运营商（具体定义参考第三部分 运营商码)
    var net: Int? = formatNet()// 当前网络联网类型。取值：2：2G，3：3G，4：4G，5：WiFi，6：固定网络，0：未知类型
    var ua: String? = d_2.u()// user agent信息
    var lan: String? = null// 语言类型，定义见第三部分
    var geo: XunFeiGeo? = null // 地理位置信息
    var ts: Long? = null// 唯一，标记此device 参数的时间戳，若时间戳和id 为空，则以geo 为主键
    var dvw: Int? = null// 设备宽，像素
    var dvh: Int? = null// 设备高，像素
    var ext: String? = null // 其他扩展字段
    var make: String? = null // 供应商
    var model: String? = null // 机型 机型 型号

    /**
     * The pixel sizes are divided by the full density. For example, at 2.75 a d_2.s() value of 1080
     * gives dvw 392.
     */
    init {
        var density1 = a_2.a().resources.displayMetrics.density

        var density2 = density1.toInt()

        // The guard prevents division by zero. When it fails, dvw and dvh stay null.
        if (density1 > 0) {
            dvw = (d_2.s() / density1).toInt()
            dvh = (d_2.r() / density1).toInt()
        }

        make = android.os.Build.MANUFACTURER
        model = android.os.Build.MODEL
    }

    /**
     * s.d() codes 1, 2, 3 and 4 map to net values 2, 4, 5 and 6. Any other code gives 3 when s.i()
     * is true, otherwise 0 (unknown).
     */
    private fun formatNet(): Int {
        var result: Int = 0
        result = when (s.d()) {
            1 -> {
                2
            }
            2 -> {
                4
            }
            3 -> {
                5
            }
            4 -> {
                6
            }
            else -> {
                if (s.i()) 3 else 0
            }
        }
        return result
    }

    /**
     * Refills only null or empty fields, from the same sources as their initializers. Non-empty
     * values are kept.
     */
    fun checkAndFill() {
        if (TextUtils.isEmpty(adid)) {
            adid = e.a(a_2.a())
        }
        if (TextUtils.isEmpty(imei)) {
            imei = e.b(a_2.a())
        }
        if (TextUtils.isEmpty(mac)) {
            mac = d_2.n()
        }
        if (TextUtils.isEmpty(ua)) {
            ua = d_2.u()
        }
    }
}
