/*
 * A serializable data holder for a notice's image URL, content and link.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

class GroupSquareNotice(var image_url: String?, var content: String?, var url: String?) : Serializable
