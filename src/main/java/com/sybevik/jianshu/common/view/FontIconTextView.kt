/*
 * Displays text in the iconfont.ttf typeface loaded from the app assets, so characters render as
 * glyphs of that font.
 */
package com.sybevik.jianshu.common.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import kotlin.jvm.JvmOverloads

class FontIconTextView @JvmOverloads constructor(var mContext: Context,
                                                 attributes: AttributeSet? = null,
                                                 defStyleAttr: Int = 0) : TextView(mContext, attributes, defStyleAttr) {
    init {
        // A new Typeface is created for each instance; nothing is cached.
        val fromAsset = Typeface.createFromAsset(mContext.assets, "iconfont.ttf")
        typeface = fromAsset
    }
}
