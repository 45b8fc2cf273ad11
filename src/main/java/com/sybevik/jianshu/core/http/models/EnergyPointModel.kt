/*
 * Mutable holder for a point count, a recovery time and an optional cost array.
 */
package com.sybevik.jianshu.core.http.models

class EnergyPointModel {
    // 当前数量
    var current_point: Int = 0

    // 恢复时间
    var recovery_time: Long = 0

    // 价格配置
    var energyCostRule: IntArray? = null
}
