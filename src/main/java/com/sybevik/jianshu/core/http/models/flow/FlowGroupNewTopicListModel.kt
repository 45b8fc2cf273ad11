/*
 * Topic entries whose title, image and url default to empty, not null; data classes compare field
 * by field.
 */
package com.sybevik.jianshu.core.http.models.flow

data class FlowGroupNewTopicListModel(
    var items: List<FlowGroupNewTopicModel>? = emptyList()
) {
    data class FlowGroupNewTopicModel(
        var title: String? = "",
        var image: String? = "",
        var url: String? = ""
    )
}
