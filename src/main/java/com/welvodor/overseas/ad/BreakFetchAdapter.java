/*
 * Bridges a break-fetch notification back into the fetcher. The constructor captures everything
 * about one sub-level request: the counter, slot index, sub price level, timeout, status and
 * result callback. onBreakFetch passes those values, plus the ad it receives, to
 * fetcher.onSubLevelFetched. The counter and status are held by reference, so adapters built with
 * the same instances hand the fetcher the same shared objects.
 */
package com.welvodor.overseas.ad;

import com.welvodor.overseas.ad.model.AdInfoBean;

import java.util.concurrent.atomic.AtomicLong;

public final class BreakFetchAdapter implements AdRealTimeFetch.BreakFetchListener {

    private final AdRealTimeFetch fetcher;

    private final AtomicLong counter;

    private final int index;

    private final AdInfoBean.SubPriceLevel subPriceLevel;

    private final long timeoutMillis;

    private final AdRealTimeFetch.FetchStatus status;

    private final AdRealTimeFetch.FetchAdResultCallback callback;

    public BreakFetchAdapter(AdRealTimeFetch fetcher, AtomicLong counter, int index,
                             AdInfoBean.SubPriceLevel subPriceLevel, long timeoutMillis,
                             AdRealTimeFetch.FetchStatus status, AdRealTimeFetch.FetchAdResultCallback callback) {
        this.fetcher = fetcher;
        this.counter = counter;
        this.index = index;
        this.subPriceLevel = subPriceLevel;
        this.timeoutMillis = timeoutMillis;
        this.status = status;
        this.callback = callback;
    }

    @Override
    public final void onBreakFetch(AdInfoBean.SubPriceLevel withPriceAd) {
        // The captured values go through unchanged beside withPriceAd, so the fetcher gets back
        // the index and level of the request that produced this result.
        fetcher.onSubLevelFetched(counter, index, subPriceLevel,
                timeoutMillis, status, callback, withPriceAd);
    }
}
