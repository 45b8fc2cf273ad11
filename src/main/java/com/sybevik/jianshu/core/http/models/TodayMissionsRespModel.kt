/*
 * Counts total and unfinished missions; both start at zero until set.
 */
package com.sybevik.jianshu.core.http.models

class TodayMissionsRespModel {
    var total_count: Int = 0
    var unfinished_count: Int = 0
}
