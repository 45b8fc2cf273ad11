/*
 * Applies the resolved resource id as the content label of a CommonSettingItemView; any other view
 * type is left unchanged.
 */
package com.sybevik.jianshu.common.base.theme2

import android.util.TypedValue
import android.view.View
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView

class CommonSettingItemViewArrt : ThemeAttr() {

    override fun applyTheme(view: View, typedValue: TypedValue) {

        if (view is CommonSettingItemView) {

            view.setContentLabelRes(typedValue.resourceId)

        }

    }

}
