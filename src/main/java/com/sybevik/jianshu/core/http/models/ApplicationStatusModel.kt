/*
 * Carries a state code, condition strings, procedure steps and responsibilities text, all
 * nullable.
 */
package com.sybevik.jianshu.core.http.models

data class ApplicationStatusModel(
    var state: Int? = 0,
    var conditions: MutableList<String>? = arrayListOf(),
    var steps: MutableList<ProcedureModel>? = arrayListOf(),
    var responsibilities: String? = ""
)
