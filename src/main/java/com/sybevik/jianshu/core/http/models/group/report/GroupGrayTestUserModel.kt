/*
 * Extends ResponseBean with one flag, group, which defaults to false.
 */
package com.sybevik.jianshu.core.http.models.group.report

import com.sybevik.jianshu.core.http.models.ResponseBean

/**
 * 判断用户是否为组文灰度用户
 *
 */
class GroupGrayTestUserModel : ResponseBean() {
    var group: Boolean = false
}
