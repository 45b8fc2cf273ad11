/*
 * Serializable image descriptor holding a url, width, height and format, each nullable.
 */
package com.sybevik.jianshu.core.http.models.group

import java.io.Serializable

data class ImageBean (var url:String?, var width:Int?, var height:Int?, var fmt:String?):Serializable
