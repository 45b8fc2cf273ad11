package com.welvodor.overseas.ad.request

import android.util.Base64

/**
 * Standard Base64 without line breaks, for the AES payloads of CryptoUtil.
 */
object Base64Utils {
    fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)

    fun decode(data: String): ByteArray = Base64.decode(data, Base64.NO_WRAP)
}
