/*
 * Serializable pair of a nullable integer style and nullable text.
 */
package com.sybevik.jianshu.core.http.models.flow

import java.io.Serializable

class FootTag(var style:Int?,var text:String?): Serializable
