/*
 * Serializable wrapper that batches AdLogModel entries into one list, which defaults to null.
 */
package com.sybevik.jianshu.core.http.models.ad

import java.io.Serializable

data class AdLogRequestModel(
        var logs: List<AdLogModel>? = null
) : Serializable
