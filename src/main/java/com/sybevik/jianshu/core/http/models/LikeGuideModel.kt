/*
 * Reads a like-guide state code and timestamp: type 0 means not clicked, 1 and 2 mean one click
 * (hidden or shown), and 3 means two clicks.
 */
package com.sybevik.jianshu.core.http.models

class LikeGuideModel constructor(var type: Int?, var time: Long?) {

    fun isNotClick(): Boolean {
        return type != null && type == 0
    }

    fun isClickOneTimeAndHide(): Boolean {
        return type != null && type == 1
    }

    fun isClickOneTimeAndShow(): Boolean {
        return type != null && type == 2
    }

    fun isClickTwoTimes(): Boolean {
        return type != null && type == 3
    }

    fun isClickOneTime(): Boolean {
        return (type != null && (type == 1 || type == 2))
    }

    fun isExceedTimeLimit(): Boolean {
        // True when time is more than seven days (604,800,000 ms) before now, and a null time
        // never counts as expired.
        return if (time != null) {
            (System.currentTimeMillis() - 7 * 24 * 60 * 1000 * 60) > time!!
        } else {
            false
        }
    }
}
