package com.welvodor.overseas.ad.impl.bradsdk.report

/**
 * Result of one report request.
 */
class HttpResponseResult {
    var success: Boolean = false
    var responseCode: Int? = null
    var responseMsg: String? = null
}
