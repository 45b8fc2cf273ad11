/*
 * Themes a TabLayout's tab text. The resolved color is used for unselected tabs, while selected
 * tabs always use the fixed color_14171A resource.
 */
package com.sybevik.jianshu.common.base.theme2

import android.util.TypedValue
import android.view.View
import com.sybevik.jianshu.common.R
import com.google.android.material.tabs.TabLayout

class TabLayoutAttr : ThemeAttr(){

    override fun applyTheme(view: View, typedValue: TypedValue) {
        if (view is TabLayout) {
            view.setTabTextColors(
                    view.context.resources.getColor(typedValue.resourceId),
                    view.context.resources.getColor(R.color.color_14171A)
            )
        }
    }

}
