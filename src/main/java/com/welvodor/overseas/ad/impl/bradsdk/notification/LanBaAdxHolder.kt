package com.welvodor.overseas.ad.impl.bradsdk.notification

import android.content.Context

/**
 * Holds the application context the notification downloads run in.
 */
class LanBaAdxHolder private constructor() {
    var context: Context? = null
        private set

    fun init(context: Context?) {
        this.context = context?.applicationContext
    }

    companion object {
        private val INSTANCE = LanBaAdxHolder()

        @JvmStatic
        fun getInstance(): LanBaAdxHolder = INSTANCE
    }
}
