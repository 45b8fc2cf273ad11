/*
 * Two nullable per-screen display flags, both true by default.
 */
package com.sybevik.jianshu.core.http.models.ad

import java.io.Serializable

class VendorAdSetting(
    var my: Boolean? = true,             /*是否展示在个人界面*/
    var message: Boolean? = true         /*是否展示在消息界面*/
):Serializable
