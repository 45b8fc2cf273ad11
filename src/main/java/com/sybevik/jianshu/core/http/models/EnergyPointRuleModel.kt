/*
 * Data class holding one nullable cost array, which has no default.
 */
package com.sybevik.jianshu.core.http.models

data class EnergyPointRuleModel(
    // 价格配置
    var energy_point: IntArray?
)
