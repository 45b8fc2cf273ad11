/*
 * Loads the resolved drawable and sets it as a LinearLayout's divider; views of other types are
 * ignored.
 */
package com.sybevik.jianshu.common.base.theme2

import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

class DividerAttr : ThemeAttr(){
    override fun applyTheme( view: View,  typedValue: TypedValue) {
        if (view is LinearLayout) {
            view.dividerDrawable = view.context.resources.getDrawable(typedValue.resourceId)
        }
    }
}
