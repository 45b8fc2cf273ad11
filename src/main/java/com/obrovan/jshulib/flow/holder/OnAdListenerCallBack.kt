/*
 * Callback contract for feed ads: click, exposure and close, each with the item position.
 */
package com.obrovan.jshulib.flow.holder

import com.sybevik.jianshu.core.http.models.ad.IADEntity

interface OnAdListenerCallBack {

    fun onAdClick(position: Int, nativeAd: IADEntity)
    fun onAdExpose(position: Int, nativeAd: IADEntity)

    fun onAdClose(position: Int, nativeAd: IADEntity)

}
