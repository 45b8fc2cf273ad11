/*
 * Mutable holder of a function name, callback id and optional type argument, with four predefined
 * type string constants.
 */
package com.sybevik.jianshu.core.http.models.h5

class JumpToMainPageH5Obj {
    var args: Args? = null
    var callbackId: String? = null
    var func: String? = null

    class Args {
        var type: String? = null
    }

    /**
     * Null args or a null type both give the recommendations constant.
     */
    val type: String
        get() = args?.type ?: CONST_TYPE_RECOMMENDATIONS

    companion object {
        const val CONST_TYPE_RECOMMENDATIONS = "recommendations"
        const val CONST_TYPE_COLLECTIONS = "collections"
        const val CONST_TYPE_RANK = "rank"
        const val CONST_TYPE_SERIAL = "serial"
    }
}
