/*
 * Holds three nullable banner strings, Serializable so Java serialization can carry instances.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

class GroupCenterTopicBannerModel(
        var image_url: String?,
        var content: String?,
        var url: String?
) : Serializable {
}
