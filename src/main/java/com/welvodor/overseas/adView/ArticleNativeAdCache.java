package com.welvodor.overseas.adView;

/**
 * The article detail page's ad cache under the name the feed visitor uses: the same cache as
 * Position54AdCache, so both callers fill and read one queue.
 */
public final class ArticleNativeAdCache {

    private ArticleNativeAdCache() {
    }

    public static Position54AdCache getInstance() {
        return Position54AdCache.getInstance();
    }
}
