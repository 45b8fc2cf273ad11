/*
 * Groups string constants: a test and a live base address, origin tag, version.
 */
package com.welvodor.overseas.ad.impl.bradsdk.utils

object BRConfig {
    const val URL_TEST = "http://ads-test.example"
    const val URL = "https://ads.example"
    const val SDK_ORIGIN = "BR_SDK"
    const val SDK_VERSION = "1.00.00"
}
