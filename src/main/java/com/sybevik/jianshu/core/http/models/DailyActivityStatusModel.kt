/*
 * Tracks whether the user joined, finished today, and the day count.
 */
package com.sybevik.jianshu.core.http.models

data class DailyActivityStatusModel(
    var joined: Boolean? = false,
    var today_finished: Boolean? = false,
    var days: Int? = 0
)
