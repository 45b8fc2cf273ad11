/*
 * Serializable set of tracking fields: nullable strings, a numeric id and a map of string extras.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable
import java.util.HashMap

class TraceEventMessage(
        var source: String? = "未知",
        var luckyPrizeSource: String? = "",
        var url: String? = "",
        var name: String? = "",
        var id: Long = 0L,
        var fromPage: String? = "",
        var placement: String? = "",
        var extraParam:HashMap<String,String>? = HashMap<String,String>()
) : Serializable {

    /**
     * Sets source and the other leading strings to empty and id to 0, so source loses its default;
     * extraParam still gets its own new map.
     */
    constructor(fromPage: String?, placement: String?) : this("", "", "", "", 0L, fromPage, placement)
    /**
     * Delegates with an empty fromPage, so only placement carries a value.
     */
    constructor(placement: String?) : this("", placement)

    companion object {
        const val FROM_HOMEPAGE_MAKE_MONEY = "homepage_make_money"
    }
}
