/*
 * Mutable holder for an ADExt, its DownloadState, package name and file path.
 */
package com.sybevik.jianshu.core.http.models.ad

class ADApkInfo {
    var adExt: ADExt? = null
    /**
     * Starts as IDLE until something else assigns a new state.
     */
    var downloadState = DownloadState.IDLE
    var packageName: String? = null
    var filePath: String? = null
}
