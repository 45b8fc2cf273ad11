/*
 * Applies a themed attribute as the view's background by setting the resolved resource id.
 */
package com.sybevik.jianshu.common.base.theme2

import android.util.TypedValue
import android.view.View

class BackgroundAttr : ThemeAttr() {

    override fun applyTheme(view: View, typedValue: TypedValue) {
        view.setBackgroundResource(typedValue.resourceId)
    }

}
