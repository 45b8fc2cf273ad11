/*
 * Uses reflection to set fields of the system InputMethodManager to null when they still point at
 * a View, so that views tied to the given context are no longer held there. The field names and
 * the match rule depend on whether the device runs EMUI. On EMUI, any View in its single field is
 * cleared. On other devices, only Views whose context equals the given one are cleared.
 */
package com.sybevik.jianshu.common.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import jianshu.foundation.util.DeviceRomUtil

object CleanLeakUtils {

    fun cleanInputMethodManagerLeak(destContext: Context?) {
        if (destContext == null)
            return

        // Returns quietly when the context has no input method service.
        val inputMethodManager = destContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                ?: return

        val arr = getApproperateFieldList()

        // Each field name is tried on its own, so a missing field or a reflection failure is
        // printed and the loop goes on to the next name.
        arr.forEach {
            try {
                val f = inputMethodManager.javaClass.getDeclaredField(it)
                if (!f.isAccessible) {
                    f.isAccessible = true
                }

                val obj_get = f.get(inputMethodManager)
                if (obj_get != null) {
                    val assert = assertCondition(obj_get, destContext)
                    if (assert) {
                        f.set(inputMethodManager, null)
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

    }

    private fun assertCondition(any: Any, destContext: Context?): Boolean {
        return if (DeviceRomUtil.HuaweiRom.isEmui()) {
            any is View
        } else {
            any is View && any.context == destContext
        }
    }

    private fun getApproperateFieldList(): MutableList<String> {
        return if (DeviceRomUtil.HuaweiRom.isEmui()) {
            mutableListOf("mLastSrvView")
        } else {
            mutableListOf(
                    "mCurRootView"
                    , "mServedView"
                    , "mNextServedView"
            )
        }
    }
}
