/*
 * Null-tolerant helpers for numbers, collections, strings and view state. Each one falls back to a
 * default or leaves its target unchanged instead of failing on null or empty input.
 */
package com.welvodor.overseas.ad.impl.bradsdk.utils

import android.text.TextUtils
import android.view.View
import android.widget.TextView

fun Int?.getNotEmptyInt(defaultInt: Int = 0) = this ?: defaultInt

fun <T> Collection<T>?.getNotEmptySize(defaultSize: Int = 0) = this?.size ?: defaultSize

fun <T> Collection<T>?.isNotNullAndNotEmpty(): Boolean {
    return !(this == null || this.isEmpty())
}

/**
 * A null or empty value returns the string unchanged, so a placeholder key is kept rather than
 * being replaced by nothing.
 */
fun String.replaceIfNonNull(key: String, value: String?): String {
    return if (TextUtils.isEmpty(value)) {
        this
    } else {
        this.replace(key, value ?: "")
    }
}

/**
 * Any parse failure, such as "12a" or a value beyond the Int range, is swallowed, and defaultInt
 * is returned; null also yields defaultInt.
 */
fun String?.getNotEmptyInt(defaultInt: Int = 0): Int {
    var num = defaultInt
    try {
        if (this != null) {
            num = this.toInt()
        }
    } catch (e: Exception) {
    }
    return num
}

fun TextView.setExtText(text: String?) {
    this.text = if (text.isNullOrEmpty()) "" else text
}

operator fun String.times(t: Int) {
    return StringBuilder().run {
        for (i in 0 until t) {
            append(this@times)
        }
    }

}

/**
 * visible takes precedence: (true, true) gives VISIBLE, (false, true) gives INVISIBLE and (false,
 * false) gives GONE.
 */
fun View.setVisible(visible: Boolean, invisible: Boolean = false) {
    this.visibility = when {
        visible -> {
            View.VISIBLE
        }
        invisible -> {
            View.INVISIBLE
        }
        else -> {
            View.GONE
        }
    }
}
