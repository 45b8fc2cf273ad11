/*
 * Serializable avatar widget entry with key, name, image URL, description and two separate
 * selection flags.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

class AvatarWidgetModel : Serializable {
    var key: String? = ""
    var name: String? = ""
    var image_url: String? = ""
    var desc: String? = ""
    var selected: Boolean? = false
    var localSelected: Boolean? = false
}
