package com.obrovan.jshulib.ad.util

/**
 * Sends an ad's tracking URLs (see VendorAdUtils.trackBeiye).
 */
object AdTrackUtil {

    @JvmStatic
    fun track(urls: List<String>?) = VendorAdUtils.trackBeiye(urls)
}
