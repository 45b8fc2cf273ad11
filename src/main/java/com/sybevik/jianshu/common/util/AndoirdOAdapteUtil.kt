package com.sybevik.jianshu.common.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.TypedArray

/**
 * Android O 上透明或浮动窗口的 Activity 设置固定方向会崩溃：判断窗口类型并清掉方向设置
 */
class AndoirdOAdapteUtil {
    companion object {
        @JvmStatic
        fun isTranslucentOrFloating(activity: Activity): Boolean {
            return try {
                val a: TypedArray = activity.obtainStyledAttributes(
                    intArrayOf(android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent)
                )
                val result = a.getBoolean(0, false) || a.getBoolean(1, false)
                a.recycle()
                result
            } catch (e: Exception) {
                false
            }
        }

        @JvmStatic
        fun fixOrientation(activity: Activity): Boolean {
            return try {
                val field = Activity::class.java.getDeclaredField("mActivityInfo")
                field.isAccessible = true
                val info = field.get(activity) as ActivityInfo
                info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
