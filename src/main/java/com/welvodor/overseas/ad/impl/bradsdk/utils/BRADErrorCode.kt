/*
 * Holds integer error codes as constants; VIEW_AVAILABLE_ERROR alone is negative.
 */
package com.welvodor.overseas.ad.impl.bradsdk.utils

object BRADErrorCode {

    const val INIT_ERROR = 0

    const val VIEW_AVAILABLE_ERROR = -1

    const val MODEL_AVAILABLE_ERROR = 1

    const val DOWN_LOAD_ERROR = 2

    const val JUMP_ERROR = 3

    const val SPLASH_ERROR = 4

}
