/*
 * Keeps a single process-wide, nullable BRNativeAdBloc reference, null until a caller assigns it.
 */
package com.welvodor.overseas.ad.impl.bradsdk.provider

import com.welvodor.overseas.ad.impl.bradsdk.bloc.BRNativeAdBloc

object BRDownloadHelper {
    var mBRNativeAdBloc: BRNativeAdBloc? = null
}
