// Stand-in for Anko (org.jetbrains.anko:anko-commons, not on Maven Central): TextView.linkTextColor.
@file:JvmName("TextViewLinkColorKt")
package org.jetbrains.anko

import android.widget.TextView

var TextView.linkTextColor: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(v) = setLinkTextColor(v)
