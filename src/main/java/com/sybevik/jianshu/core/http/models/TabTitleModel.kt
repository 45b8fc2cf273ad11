package com.sybevik.jianshu.core.http.models

import java.io.Serializable

/**
 * @desc {获取栏目页tab列表后本地持久化}
 */
class TabTitleModel(var id: Long?, var title: String?) : Serializable
