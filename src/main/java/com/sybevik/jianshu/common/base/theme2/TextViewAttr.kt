/*
 * Applies a themed text color to a TextView, choosing between a color state list and a single
 * color; other views are skipped.
 */
package com.sybevik.jianshu.common.base.theme2

import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sybevik.jianshu.common.AppContext

/**
 * 支持取色器的类
 */
class TextViewAttr : ThemeAttr() {


    override fun applyTheme(view: View, typedValue: TypedValue) {
        if(view !is TextView)
            return

        val entryName = if (TextUtils.isEmpty(typedValue.string))
            null
        else
            typedValue.string
        if(entryName!=null){
            // The value's string decides the path. Text containing "selector" is loaded as a
            // ColorStateList, while any other text or an empty string reads a single color from
            // the resource id.
            if(entryName.toString().contains("selector")){
                val colorStateList = ContextCompat.getColorStateList(AppContext.getContext(), typedValue.resourceId)
                view.setTextColor(colorStateList)
            }else{
                view.setTextColor(view.context.resources.getColor(typedValue.resourceId))
            }
        }else{
            view.setTextColor(view.context.resources.getColor(typedValue.resourceId))
        }


    }


}
