/*
 * Sets the resolved resource as an ImageView's image through Anko's imageResource property,
 * returning early for any other view.
 */
package com.sybevik.jianshu.common.base.theme2

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import org.jetbrains.anko.imageResource

class ImageViewAttr : ThemeAttr() {

    override fun applyTheme(view: View, typedValue: TypedValue) {
        if (view !is ImageView)
            return
        view.imageResource = typedValue.resourceId
    }
}
