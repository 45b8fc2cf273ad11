/*
 * Contract for requesting message-page and my-page banner ads, each reporting through an optional
 * listener.
 */
package com.obrovan.jshulib.ad.base

import com.obrovan.jshulib.ad.util.OnRequestBannerAdListener

interface IBannerAd {

    fun requestMessageBannerAd(listener: OnRequestBannerAdListener?)
    fun requestMyBannerAd(listener: OnRequestBannerAdListener?)
}
