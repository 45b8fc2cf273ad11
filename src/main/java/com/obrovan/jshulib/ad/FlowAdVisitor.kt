/*
 * Serves feed ads to a listener from one of three caches: the article native cache, the general
 * flow cache, or the cache keyed by position id. Each request method starts a preload, then reads
 * the cache once. On a hit, the listener gets a one-element list at once, on the caller's thread.
 * On a miss, a coroutine waits 5 seconds and reads the same cache again. onSuccess is the only
 * callback used, so an empty list is how "no ad" is reported.
 */
package com.obrovan.jshulib.ad

import com.obrovan.jshulib.ad.listener.OnRequestFlowAdListener
import com.welvodor.overseas.ad.Trace
import com.welvodor.overseas.ad.cache.CachedAd
import com.welvodor.overseas.adView.AdFlowCache
import com.welvodor.overseas.adView.AdPositionCache
import com.welvodor.overseas.adView.ArticleNativeAdCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FlowAdVisitor {

    /**
     * Only starts a preload for the position. Nothing is read back and the method has no result or
     * callback.
     */
    fun cacheFlowAd(positionId: Int) {
        AdPositionCache.getInstance().preload(positionId)
    }

    // 请求文章信息流广告，无缓存时延迟5秒后再取一次
    fun requestArticleFlowAd(onRequestFlowAdListener: OnRequestFlowAdListener?) {
        // The preload is started before the first read, so a cache that is empty now has the
        // 5-second wait in which to fill for the retry.
        ArticleNativeAdCache.getInstance().preloadAd()
        val ads = mutableListOf<CachedAd>()
        val cachedCardAd = ArticleNativeAdCache.getInstance().cachedAd
        if (cachedCardAd == null) {
            // GlobalScope is not tied to any caller lifecycle, so the listener still fires after 5
            // seconds even if the requester has gone away.
            GlobalScope.launch(Dispatchers.Main) {
                Trace.d("延迟5秒返回结果" + System.currentTimeMillis())
                withContext(Dispatchers.IO) {
                    delay(5000)
                }
                Trace.d("延迟5秒返回结果" + System.currentTimeMillis())
                ArticleNativeAdCache.getInstance().cachedAd?.let {
                    ads.add(it)
                }
                // If the retry also finds nothing, ads is empty, for example size 0 rather than 1,
                // yet onSuccess is still called.
                onRequestFlowAdListener?.onSuccess(ads)
            }
        } else {
            ads.add(cachedCardAd)
            onRequestFlowAdListener?.onSuccess(ads)
        }
    }

    fun requestFlowAd(onRequestFlowAdListener: OnRequestFlowAdListener?) {
        AdFlowCache.getInstance().preload()
        val ads = mutableListOf<CachedAd>()
        val cachedCardAd = AdFlowCache.getInstance().cachedAd
        if (cachedCardAd == null) {
            GlobalScope.launch(Dispatchers.Main) {
                Trace.d("延迟5秒返回结果" + System.currentTimeMillis())
                withContext(Dispatchers.IO) {
                    delay(5000)
                }
                Trace.d("延迟5秒返回结果" + System.currentTimeMillis())
                AdFlowCache.getInstance().cachedAd?.let {
                    ads.add(it)
                }
                onRequestFlowAdListener?.onSuccess(ads)
            }
        } else {
            ads.add(cachedCardAd)
            onRequestFlowAdListener?.onSuccess(ads)
        }
    }

    /**
     * Does the same as the other overloads, but the preload and both reads use the same
     * positionId.
     */
    fun requestFlowAd(positionId: Int, onRequestFlowAdListener: OnRequestFlowAdListener?) {
        AdPositionCache.getInstance().preload(positionId)
        val ads = mutableListOf<CachedAd>()
        val cachedCardAd = AdPositionCache.getInstance().getCachedAd(positionId)
        if (cachedCardAd == null) {
            GlobalScope.launch(Dispatchers.Main) {
                Trace.d("延迟5秒返回结果" + System.currentTimeMillis())
                withContext(Dispatchers.IO) {
                    delay(5000)
                }
                Trace.d("延迟5秒返回结果" + System.currentTimeMillis())
                AdPositionCache.getInstance().getCachedAd(positionId)?.let {
                    ads.add(it)
                }
                onRequestFlowAdListener?.onSuccess(ads)
            }
        } else {
            ads.add(cachedCardAd)
            onRequestFlowAdListener?.onSuccess(ads)
        }
    }
}
