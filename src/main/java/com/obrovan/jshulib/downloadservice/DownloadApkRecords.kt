package com.obrovan.jshulib.downloadservice

import com.sybevik.jianshu.core.http.models.ad.ADApkInfo

/**
 * Records of the ad apps downloaded here, looked up by the package that was installed.
 */
object DownloadApkRecords {

    @JvmStatic
    fun getApkInfo(packageName: String): ADApkInfo? = ApkInfoCache.findByPackageName(packageName)
}
