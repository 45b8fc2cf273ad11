package com.sybevik.jianshu.common.widget.operator

import android.content.Intent

/**
 * Basic operators.
 */
interface IOperator {
    /**
     * Initialize operator.
     *
     * @param argInput Initializing arguments.
     */
    fun initOperator(argInput: Any? = null)

    /**
     * Clear operator.
     */
    fun clear()

    /**
     * Handle [Activity.onActivityResult]
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
