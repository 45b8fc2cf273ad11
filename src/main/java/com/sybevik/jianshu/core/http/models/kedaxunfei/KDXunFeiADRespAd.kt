package com.sybevik.jianshu.core.http.models.kedaxunfei

import java.io.Serializable

class KDXunFeiADRespAd : Serializable {

    var title: String? = ""//str 广告标题
    var desc: String? = ""//str 广告描述
    /**
     * Defaults to 1 when absent. KDXunFeiADResponse treats only 2 as a landing ad and 3 as a
     * download ad, so 1 is neither.
     */
    var action_type: Int = 1//int 1:打开deeplink或者landing，2：打开landing，3：app下载
    var deeplink: String? = ""//str 应用跳转URL
    var landing: String? = ""//str 广告落地页
    var app_download_url: String? = ""//str app下载地址
    var app_name: String? = ""//str 应用名称
    var app_intro_url: String? = ""//str 应用说明url
    var app_ver: String? = ""//str 应用版本号
    var app_size: Double = 0.0//double 应用尺寸，单位：Mb
    var img: KDXunFeiADRespImage? = null
    var img1: KDXunFeiADRespImage? = null
    var img2: KDXunFeiADRespImage? = null
    var img3: KDXunFeiADRespImage? = null
    var video: KDXunFeiADRespVideo? = null
    var monitor: KDXunFeiADRespMonitor? = null
}
