/*
 * Serializable data class whose fields are all non-null, with empty or zero defaults.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

data class RecyclerNoteRsp(var id: String = "", var slug:String = "", var title: String = "", var days_before_destroy: Int = 0) : Serializable
