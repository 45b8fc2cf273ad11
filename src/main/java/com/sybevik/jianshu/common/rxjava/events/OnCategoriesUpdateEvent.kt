/*
 * Carries an update type that defaults to CONST_UPDATE_TYPE_NORMAL, with CONST_UPDATE_TYPE_NET as
 * the alternative.
 */
package com.sybevik.jianshu.common.rxjava.events

class OnCategoriesUpdateEvent(var updateType: Int = CONST_UPDATE_TYPE_NORMAL) {

    companion object {
        const val CONST_UPDATE_TYPE_NORMAL = 1001 // 正常更新
        const val CONST_UPDATE_TYPE_NET = 1002
    }

}
