// Stand-in for Anko (org.jetbrains.anko:anko-commons, not on Maven Central): the view properties the code sets.
@file:JvmName("CustomViewPropertiesKt")
package org.jetbrains.anko

import android.widget.ImageView
import android.widget.TextView

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

var ImageView.imageResource: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(v) = setImageResource(v)

var android.view.View.backgroundDrawable: android.graphics.drawable.Drawable?
    get() = background
    set(v) = setBackground(v)

var android.view.View.backgroundResource: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(v) = setBackgroundResource(v)
