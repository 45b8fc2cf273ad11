package com.welvodor.overseas.ad.impl.bradsdk.utils

import android.view.View

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
