/*
 * Cover entry extending ResponseBean, built from a type plus either a url or a local resource id.
 */
package com.sybevik.jianshu.core.http.models

class ShareArticleCoverModel : ResponseBean {

    companion object {
        const val MODEL_TYPE_IMAGE_PICKER = 3001
        const val MODEL_TYPE_NET_IMAGE = 3002
        const val MODEL_TYPE_LOCAL_IMAGE = 3003
    }

    var localResId: Int? = -1

    //图片地址
    var url: String? = null
    //model 类型
    var modelType = MODEL_TYPE_NET_IMAGE
    //该model是否选中
    var isSelected: Boolean? = false

    constructor(type: Int, url: String) : this() {
        modelType = type
        this.url = url
    }

    constructor(type: Int, localResId: Int) : this() {
        this.localResId = localResId
        modelType = type
    }

    /**
     * The other constructors call this one first, so any field they leave unset keeps its default:
     * localResId stays -1 or url stays null.
     */
    constructor() : super()
}
