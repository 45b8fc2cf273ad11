package com.sybevik.jianshu.common.base.interfaces

/**
 * 绘制未分组用户视图方法
 */
interface IShowNonGroupGrayTestUserView {
    /**
     * 绘制未分组用户视图方法
     */
    fun onShowNonGroupGrayTestUserView()

}
