/*
 * Pairs a title with content; both are nullable but default to empty strings.
 */
package com.sybevik.jianshu.core.http.models

data class ProcedureModel(var title: String? = "", var content: String? = "")
