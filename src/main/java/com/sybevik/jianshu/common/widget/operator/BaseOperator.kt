package com.sybevik.jianshu.common.widget.operator

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity

/**
 * Play a role of specified handling for specified feature.
 */
abstract class BaseOperator<T>(var mActivity: BaseJianShuActivity?) : IOperator {
    var mManager: BaseOperatorManager<T>? = null
    var mData: T? = null
        set(value) {
            // Stored before setBaseData runs, so overrides reading mData see the new value.
            field = value
            setBaseData(value)
        }

    open fun setBaseData(data: T?) {

    }
}
