/*
 * Serializable pair of a nullable checkpoint and its list of URLs.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

class YoudaoPercentage(
        var checkpoint: Double?,
        var urls: List<String>?
) : Serializable
