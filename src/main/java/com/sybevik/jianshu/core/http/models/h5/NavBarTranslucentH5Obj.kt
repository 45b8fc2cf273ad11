/*
 * Serializable holder of a function name, callback id and nav bar arguments: colour, title bar
 * mode (default 0) and title flag (default false).
 */
package com.sybevik.jianshu.core.http.models.h5

import java.io.Serializable

/**
 *      titleBarShowMode 标题栏的样式
 *      color 页面的主色调
 *      isShowTitle 透明标题栏下的标题显示
 */
data class NavBarTranslucentH5Obj(var func: String?, var callbackId: String = "", var args: NavBarArg?) : Serializable {

    data class NavBarArg(var color: String?, var titleBarShowMode: Int? = 0, var isShowTitle: Boolean? = false) : Serializable
}
