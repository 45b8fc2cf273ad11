/*
 * Serializable data class holding nullable URL lists for each player event, plus YoudaoPercentage
 * checkpoints.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

data class YoudaoTracker(
        var mute: List<String>?,
        var unmute: List<String>?,
        var videoclose: List<String>?,
        var playpercentage: List<YoudaoPercentage>?
) : Serializable
