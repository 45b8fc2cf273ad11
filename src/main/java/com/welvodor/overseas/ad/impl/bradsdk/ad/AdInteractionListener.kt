/*
 * Callbacks for ad clicks, errors and shows; overriding scheme handling is optional.
 */
package com.welvodor.overseas.ad.impl.bradsdk.ad

import android.view.View

//广告监听器
interface AdInteractionListener {
    fun onAdClicked(view: View?)
    fun onAdError(code: Int, message: String?)
    fun onAdShow(view: View?)

    fun onHandleAdScheme(scheme: String) {

    }
}
