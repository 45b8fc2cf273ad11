/*
 * Carries the tracking URL lists of one ad. toADExt passes on only the download and install lists;
 * the click and impression lists are read directly by KDXunFeiADResponse.
 */
package com.sybevik.jianshu.core.http.models.kedaxunfei

import com.sybevik.jianshu.core.http.models.ad.ADExt

import java.io.Serializable

class KDXunFeiADRespMonitor : Serializable {
    var impress_urls: List<String>? = null // 展示监测
    var click_urls : List<String>? = null // 点击监测
    var download_start_urls: List<String>? = null// 下载开始监测
    var download_complete_urls: List<String>? = null // 下载完成监测
    var install_start_urls: List<String>? = null // 安装开始监测
    var install_complete_urls: List<String>? = null // 安装完成监测

    /**
     * Assigns the same list references to the four ADExt fields, and leaves nulls as nulls.
     */
    fun toADExt(): ADExt {
        val ext = ADExt()
        ext.ds = download_start_urls
        ext.df = download_complete_urls
        ext.`is` = install_start_urls
        ext.inst = install_complete_urls
        return ext
    }
}
