/*
 * Holds four switches for which parts of a flow item view to show.
 */
package com.obrovan.jshulib.flow.util

data class ItemViewConfig(
    val enableNickName: Boolean, //是否展示昵称
    val enablePublishTime: Boolean, //是否展示时间或者地理位置
    val enableLongClick: Boolean, //是否展示长按功能
    val enableReward: Boolean //是否展示打赏功能
)
