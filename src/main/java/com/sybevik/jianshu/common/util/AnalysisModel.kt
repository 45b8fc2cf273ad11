/*
 * Holds one traced page: a fixed activity name plus mutable data, previous-page and origin fields.
 */
package com.sybevik.jianshu.common.util

data class AnalysisModel constructor(val activityName: String, var data: Any?, var preActivityName: String?, var origin: String?) {

    constructor(activityName: String) : this(activityName, null, null, null)
}
