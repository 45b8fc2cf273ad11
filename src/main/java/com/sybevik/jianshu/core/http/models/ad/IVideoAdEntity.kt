/*
 * Declares the contract for ad models that may carry a video URL.
 */
package com.sybevik.jianshu.core.http.models.ad

interface IVideoAdEntity {
    val aDVideoUrl: String?
}
