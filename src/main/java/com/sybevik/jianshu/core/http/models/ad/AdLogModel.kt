/*
 * Serializable data class for one ad log event. Only name and request_for are non-null. The other
 * fields may be null, and ret_code onward default to null.
 */
package com.sybevik.jianshu.core.http.models.ad

import java.io.Serializable

data class AdLogModel(
    var request_id: String?,
    val name: String,
    var local_time: Long?,
    var event: String?,
    var vendor: String?,
    var vendor_ads_id: String?,
    var request_for: String,
    var ret_code: String? = null,
    var ret_data: String? = null,
    var clientBrand: String? = null,
    var clientModel: String? = null,
    var clientOvs: Int? = null
) : Serializable
