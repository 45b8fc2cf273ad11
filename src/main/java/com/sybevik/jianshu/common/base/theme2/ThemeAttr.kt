/*
 * Base type for theme handlers: each subclass takes a view and its resolved TypedValue and applies
 * the value's resource to that view.
 */
package com.sybevik.jianshu.common.base.theme2

import android.util.TypedValue
import android.view.View

/**
 * 关于换肤相关的属性的抽象类
 */
abstract class ThemeAttr{

    protected var view: View? = null
    protected var resId: Int = 0

    /**
     * 将值填充到view中的逻辑。
     * @param view
     * @param typedValue
     */
    abstract fun applyTheme( view: View, typedValue:TypedValue)

}
