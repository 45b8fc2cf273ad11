/*
 * Keeps a name-keyed map of operators supplied by the subclass and passes each call on to every
 * operator in it. A register method must run first, since it builds the map through
 * getOperatorMap, initializes the operators and links them to this manager. Until then, dispatch,
 * setData, lookup and unregister do nothing or return null.
 */
package com.sybevik.jianshu.common.widget.operator

import android.content.Intent
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import java.util.HashMap

/**
 * Operator management class.
 */
abstract class BaseOperatorManager<T>(var mActivity: BaseJianShuActivity?) {

    abstract fun getOperatorMap(): HashMap<String, BaseOperator<T>>

    open var mOperatorMap: HashMap<String, BaseOperator<T>>? = null

    // Rebuilds the operator map from the subclass and returns it
    private fun initOperatorMap(): HashMap<String, BaseOperator<T>>? {
        mOperatorMap = getOperatorMap()
        return mOperatorMap
    }

    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mOperatorMap?.values?.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    inline fun <reified A : BaseOperator<T>> getOperator(operatorName: String): A? {
        return mOperatorMap?.get(operatorName) as A?
    }

    /**
     * Calling this again discards the current map and its operators for a fresh one from
     * getOperatorMap.
     */
    fun registerOperators(initialData: Any? = null) {
        initOperatorMap()?.values?.forEach {
            it.initOperator(initialData)
            it.mManager = this
        }
    }

    fun <F : BaseJianShuFragment> registerOperatorsWithFragment(initialData: Any? = null, fragment: F?) {
        initOperatorMap()?.values?.forEach {
            // Other operators stay in the map and still get setData and result dispatch, but are
            // never initialized or linked here.
            if (it is BaseFragmentOperator<T, *>) {
                @Suppress("UNCHECKED_CAST")
                val op = it as BaseFragmentOperator<T, F>
                op.mFragment = fragment
                op.initOperator(initialData)
                op.mManager = this
            }
        }
    }

    fun setData(data: T?) {
        mOperatorMap?.values?.forEach { it ->
            it.mData = data
        }
    }

    fun unregisterOperators() {
        mOperatorMap?.values?.forEach { it ->
            it.clear()
        }
    }
}
