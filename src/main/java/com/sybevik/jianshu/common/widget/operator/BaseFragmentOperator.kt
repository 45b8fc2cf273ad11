/*
 * Adds to BaseOperator a fragment of type F, which
 * BaseOperatorManager.registerOperatorsWithFragment sets before calling initOperator.
 */
package com.sybevik.jianshu.common.widget.operator

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment

/**
 * Operator for fragment.
 *
 * @see BaseOperator
 */
abstract class BaseFragmentOperator<T, F : BaseJianShuFragment>(activity: BaseJianShuActivity?)
    : BaseOperator<T>(activity) {
    var mFragment: F? = null
}
