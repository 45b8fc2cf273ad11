/*
 * Holds an abbreviation, an optional list of cover image URLs and a flow type number.
 */
package com.sybevik.jianshu.core.http.models

class FlowTypeInofModel {
    var abbr: String? = ""

    var cover_image_urls: List<String>? = null
    var flow_type: Int = 0
}
