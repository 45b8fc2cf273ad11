/*
 * Callback an ad card uses to report a click on its cached native ad, or a close.
 */
package com.welvodor.overseas.adView;

import com.welvodor.overseas.ad.cache.CachedNativeAd;

interface AdCardListener {
    void onClick(CachedNativeAd nativeAd);

    void onClose();

}
