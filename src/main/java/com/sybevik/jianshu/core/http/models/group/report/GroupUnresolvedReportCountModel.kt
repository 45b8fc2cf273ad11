/*
 * Serializable holder for an unresolved report count, which may be null and starts at zero.
 */
package com.sybevik.jianshu.core.http.models.group.report

import java.io.Serializable

data class GroupUnresolvedReportCountModel(var unresolved_counts: Int? = 0) : Serializable {}
