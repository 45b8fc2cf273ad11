/*
 * Location stored as whole-number coordinates plus a last-located time; getters scale the
 * coordinates down by one million.
 */
package com.sybevik.jianshu.core.http.models

data class UserLocation(
        var longitude:Long?,
        var latitude:Long?,
        var lastLocatedTime:Long?) {
    /**
     * Null reads as 0.0; e.g. 31230416 becomes 31.230416.
     */
    val latDouble:Double
        get() {
            return (latitude?:0L).toDouble() /1000000
        }
    val lonDouble:Double
        get() {
            return (longitude?:0L).toDouble()/1000000
        }
}
