// Stand-in for Anko (org.jetbrains.anko:anko-commons, not on Maven Central): runOnUiThread on a Context.
@file:JvmName("ContextUtilsKt")
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() == Looper.myLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}
