/*
 * Download states for an ad package; ADApkInfo begins in IDLE.
 */
package com.sybevik.jianshu.core.http.models.ad

enum class DownloadState {
    IDLE, DOWNLOADING, SUCCESS, FAILED
}
