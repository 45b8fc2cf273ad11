/*
 * Ad image size and URL, all nullable and defaulting to null.
 */
package com.sybevik.jianshu.core.http.models.ad

data class AdImage(
        var width: Int? = null,
        var height: Int? = null,
        var imageUrl: String? = null) {
    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it.
     */
    var isValid: Boolean? = null
}
